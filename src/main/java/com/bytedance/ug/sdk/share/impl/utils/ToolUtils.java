package com.bytedance.ug.sdk.share.impl.utils;

import android.content.Context;

public class ToolUtils {

    /**
     * The app's label, as the launcher shows it.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
