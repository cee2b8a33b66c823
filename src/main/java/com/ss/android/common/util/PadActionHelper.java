package com.ss.android.common.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * On a pad the pages follow the device's rotation; on a phone they keep their own orientation.
 */
public class PadActionHelper {
    public static boolean isPad() {
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void setOrientation(Activity activity) {
        if (isPad()) {
            updateRotation(activity);
        }
    }

    public static void updateRotation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
}
