// Stands in for TTNet's config.AppConfig. The stand-in reads no server config and never uses
// Cronet (requests go through okhttp).
package com.bytedance.ttnet.config;

import android.content.Context;

public final class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    private AppConfig() {
    }

    public static AppConfig getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isChromiumOpen() {
        return false;
    }

    // Request errors trigger no config refresh: there are no config servers to ask.
    public void onRequestErr(String api) {
    }
}
