package com.bytedance.article.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DebugUtils {

    /**
     * True when the app is built debuggable.
     */
    public static boolean isDebugMode(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
