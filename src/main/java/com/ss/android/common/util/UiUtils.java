package com.ss.android.common.util;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * UI helpers of the night mode.
 */
public class UiUtils {
    private static final ColorFilter NIGHT_COLOR_FILTER = new PorterDuffColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);

    /** Darkens what it is applied to by half. */
    public static ColorFilter getNightColorFilter() {
        return NIGHT_COLOR_FILTER;
    }
}
