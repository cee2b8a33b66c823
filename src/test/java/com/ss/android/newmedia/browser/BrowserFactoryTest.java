/*
 * Checks BrowserFactory. Once the package manager resolves UC's load-URL action, the UC browser
 * starts an intent aimed at its package with the URL under "UC_LOADURL" and reports the event
 * label "open_uc". An ftp URL is refused, the QQ browser, with nothing registered, opens nothing,
 * and the unknown type 3 gives no browser.
 */
package com.ss.android.newmedia.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserFactoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void opensTheUrlInTheBrowserFoundOrAnswersNone() {
        ResolveInfo uc = new ResolveInfo();
        uc.activityInfo = new ActivityInfo();
        uc.activityInfo.packageName = "com.UCMobile";
        uc.activityInfo.name = "com.UCMobile.main";
        // This registration is what makes the package manager resolve UC's load-URL action for the
        // rest of the test.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.UCMobile.intent.action.LOADURL"), uc);

        BaseBrowser browser = BrowserFactory.createBrowser(BrowserFactory.UC_BROWSER_TYPE);
        assertTrue(browser.openUrl(app, "https://example.com/a"));
        // Takes the UC start off the queue, so the later null check only sees starts made after
        // it.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.UCMobile", started.getPackage());
        assertEquals("https://example.com/a", started.getStringExtra("UC_LOADURL"));
        assertEquals("open_uc", browser.getEventLable());

        assertFalse(browser.openUrl(app, "ftp://example.com/a"));
        assertFalse(BrowserFactory.createBrowser(BrowserFactory.QQ_BROWSER_TYPE).openUrl(app, "https://example.com/a"));
        // Neither refused call started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Type 3 matches no browser type, and the factory gives null.
        assertNull(BrowserFactory.createBrowser(3));
    }
}
