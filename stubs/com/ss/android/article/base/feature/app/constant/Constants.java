// Stands in for the article base module's app constants: the activity-count API address (a
// placeholder host, as the app's other service addresses are).
package com.ss.android.article.base.feature.app.constant;

public final class Constants {
    public static final String APP_ACTIVITY_URL = "https://api.example/app_activity/count/";

    private Constants() {
    }
}
