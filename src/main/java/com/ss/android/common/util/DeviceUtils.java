/*
 * Answers facts about the device. Status bar height is delegated to NightModeSetting, and the
 * vendor checks compare Build fields ignoring case.
 */
package com.ss.android.common.util;

import android.content.Context;
import android.os.Build;

import com.ss.android.theme.NightModeSetting;

/**
 * What the device is, from its build.
 */
public class DeviceUtils {
    public static int getStatusBarHeight(Context context) {
        return NightModeSetting.getStatusBarHeight(context);
    }

    public static boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHuawei() {
        // True when either the manufacturer or the brand field reads HUAWEI.
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HUAWEI".equalsIgnoreCase(Build.BRAND);
    }
}
