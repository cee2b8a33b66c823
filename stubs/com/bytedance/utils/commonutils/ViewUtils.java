// Stands in for the common utilities' ViewUtils: sets a view's background.
package com.bytedance.utils.commonutils;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewUtils {
    private ViewUtils() {
    }

    public static void setViewBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
