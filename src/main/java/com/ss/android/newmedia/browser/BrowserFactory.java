/*
 * Maps a numeric browser type to a new browser object: 1 gives a UcBrowser, 2 a QQBrowser, and any
 * other value returns null.
 */
package com.ss.android.newmedia.browser;

public class BrowserFactory {
    public static final int UC_BROWSER_TYPE = 1;
    public static final int QQ_BROWSER_TYPE = 2;

    public static BaseBrowser createBrowser(int type) {
        BaseBrowser browser = null;
        switch (type) {
            case UC_BROWSER_TYPE:
                browser = new UcBrowser();
                break;
            case QQ_BROWSER_TYPE:
                browser = new QQBrowser();
                break;
        }
        return browser;
    }
}
