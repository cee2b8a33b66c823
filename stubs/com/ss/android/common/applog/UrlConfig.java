// Stands in for the analytics SDK's UrlConfig: the report region handed to AppLog.init. Nothing is
// reported to a server, so a region carries only its name.
package com.ss.android.common.applog;

public final class UrlConfig {
    public static final UrlConfig CHINA = new UrlConfig("china");

    public final String name;

    private UrlConfig(String name) {
        this.name = name;
    }
}
