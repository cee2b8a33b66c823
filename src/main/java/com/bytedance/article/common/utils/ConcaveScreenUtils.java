package com.bytedance.article.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowInsets;

/**
 * Tells whether the screen has a cutout (notch) at its top.
 */
public class ConcaveScreenUtils {
    /**
     * @return 1 when the activity's window reports a display cutout, else 0.
     */
    public static int isConcaveDevice(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !(context instanceof Activity)) {
            return 0;
        }
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null ? 1 : 0;
    }
}
