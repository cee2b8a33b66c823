/*
 * Maps activity themes to night variants and reads clickable backgrounds from the library's
 * styles. From API 21, a static table pairs three day themes with night themes. adjustTheme swaps
 * in the night theme only when ThemeConfig's legacy flag is on and the theme is in the table, and
 * returns the input otherwise. setTheme applies this to activities that implement ITheme. The
 * background helpers resolve android:background from a style as either a resource id or a
 * drawable, returning 0 or null when nothing is found.
 */
package com.ss.android.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;

import com.bytedance.theme.R;

public class ThemeUtils {

    /**
     * Read by ThemeCompat to skip background changes below API 21.
     */
    final static boolean sAboveLollipop = Build.VERSION.SDK_INT >= 21;

    public interface ITheme {
        int getOriginTheme();

        void setTheme(int resId);
    }

    /**
     * Null below API 21, which adjustTheme treats as no remapping.
     */
    private static SparseArray<Integer> sThemeMap;

    static {
        if (sAboveLollipop) {
            sThemeMap = new SparseArray<Integer>();
            sThemeMap.put(R.style.Theme_Light_NoActionBar,
                    R.style.Theme_Night_NoActionBar);
            sThemeMap.put(R.style.Theme_Transparent,
                    R.style.Theme_Night_Transparent);
            sThemeMap.put(R.style.Theme_Video, R.style.Theme_Night_Video);
        } else {
            sThemeMap = null;
        }
    }


    public static boolean needAdjustTheme() {
        return sAboveLollipop;
    }

    static int adjustTheme(int origin) {
        if (sThemeMap == null) {
            return origin;
        }
        // Checks only the legacy flag. In the new night mode this flag is false, so themes stay
        // unchanged.
        if (!ThemeConfig.isNightModeToggled()) {
            return origin;
        }
        Integer theme = sThemeMap.get(origin);
        // Example: with night mode on, Theme_Video maps to Theme_Night_Video, while any id not in
        // the table comes back as-is.
        return theme != null ? theme.intValue() : origin;
    }

    public static void setTheme(Activity activity) {
        if (activity == null) {
            return;
        }
        if (activity instanceof ITheme) {
            ITheme iTheme = (ITheme) activity;
            int originTheme = iTheme.getOriginTheme();
            // A negative origin means there is no theme to set, so setTheme is skipped. Zero
            // passes the check and is adjusted, returning unchanged unless it is mapped.
            if (originTheme >= 0)
                iTheme.setTheme(adjustTheme(originTheme));
        }
    }


    private static int getBackgroundResource(Context context, int styleId) {
        int resId = 0;
        if (context != null && styleId > 0) {
            // Only one attribute is requested, so index 0 below is android:background. recycle
            // must come after the read.
            TypedArray typedArray = context.obtainStyledAttributes(styleId,
                    new int[]{android.R.attr.background});
            if (typedArray != null) {
                // The default 0 means the style defines no background resource, which ThemeCompat
                // treats as the signal to fall back.
                resId = typedArray.getResourceId(0, 0);
                typedArray.recycle();
            }
            return resId;
        }
        return 0;
    }

    private static Drawable getBackgroundDrawable(Context context, int styleId) {
        Drawable drawable = null;
        if (context != null && styleId > 0) {
            TypedArray typedArray = context.obtainStyledAttributes(styleId,
                    new int[]{android.R.attr.background});
            if (typedArray != null) {
                drawable = typedArray.getDrawable(0);
                typedArray.recycle();
            }
            return drawable;
        }
        return null;
    }


    public static Drawable getClickableDrawable(Context context) {
        return getBackgroundDrawable(context, R.style.Clickable);
    }

    public static int getClickableResource(Context context) {
        return getBackgroundResource(context, R.style.Clickable);
    }

    public static int getClickableBorderless(Context context) {
        return getBackgroundResource(context, R.style.ClickableBorderless);
    }

    public static Drawable getClickableBorderlessDrawable(Context context) {
        return getBackgroundDrawable(context, R.style.ClickableBorderless);
    }

    public static Drawable getClickableOnlyRippleEffectBackground(Context context){
        return getBackgroundDrawable(context, R.style.Clickable_OnlyRippleEffect);
    }
}
