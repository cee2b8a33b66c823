/*
 * Resolves clickable backgrounds and drawables through an implementation chosen once by API level.
 * Below 21, the base implementation passes the given style id through or loads the drawable
 * directly. From 21, the Lollipop implementation first reads the background from the library's
 * clickable styles via ThemeUtils, and falls back to the base behavior when nothing is found. The
 * public static helpers delegate to that shared IMPL and apply the results to views through
 * UIUtils.setViewBackgroundWithPadding. setCommonClickableBackground uses IThemeView's status to
 * avoid reapplying a background already set for the same night-mode state.
 */
package com.ss.android.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.theme.R;

public class ThemeCompat {

    /**
     * Passed as the style id by the borderless helpers. Since 0 is never a valid resource id, the
     * base fallback yields 0, or a null drawable via getDrawable's id > 0 check.
     */
    public static final int NONE = 0;
    /**
     * Strategy for one API range. styleId is the fallback resource that is returned or loaded when
     * the themed lookup gives nothing.
     */
    interface ThemeImpl {
        int adjustTheme(int origin);
        int getClickableBorderless(Context context, int styleId,
                                   boolean nightMode);

        Drawable getClickableBorderlessDrawable(Context context, int styleId, boolean nightMode);

        int getClickableResource(Context context, int styleId, boolean nightMode);

        Drawable getClickableDrawable(Context context, int styleId, boolean nightMode);

        Drawable getDrawable(Context context, int drawableId);
    }


    /**
     * Used below API 21. It does no theme remapping and passes ids through unchanged.
     */
    static class BaseThemeImpl implements ThemeImpl {

        @Override
        public int adjustTheme(int origin) {
            return origin;
        }

        @Override
        public int getClickableBorderless(Context context, int styleId,
                                          boolean nightMode) {
            return styleId;
        }

        @Override
        public Drawable getClickableBorderlessDrawable(Context context, int styleId, boolean nightMode) {
            return getDrawable(context, styleId);
        }

        @Override
        public int getClickableResource(Context context, int styleId, boolean nightMode) {
            return styleId;
        }

        @Override
        public Drawable getClickableDrawable(Context context, int styleId, boolean nightMode) {
            // Unlike getDrawable, this method does not check that styleId is positive, so an
            // invalid id reaches Resources.getDrawable, which throws Resources.NotFoundException.
            // Only a null context yields null.
            if (context == null) {
                return null;
            }
            return context.getResources().getDrawable(styleId);
        }

        @Override
        public Drawable getDrawable(Context context, int drawableId) {
            // A null context or a non-positive id, including NONE, gives null rather than an
            // exception.
            if (context != null && drawableId > 0) {
                return context.getResources().getDrawable(drawableId);
            }
            return null;
        }
    }

    /**
     * Prefers the background declared in the library's Clickable styles. It falls back to the base
     * result when the style yields no resource id (<= 0) or no drawable.
     */
    static class LollipopThemeImpl extends BaseThemeImpl {

        @Override
        public int adjustTheme(int origin) {
            // Swaps in the mapped night theme only while ThemeConfig's legacy flag is on.
            return ThemeUtils.adjustTheme(origin);
        }

        @Override
        public int getClickableBorderless(Context context, int styleId,
                                          boolean nightMode) {
            int resId = ThemeUtils.getClickableBorderless(context);
            if (resId <= 0) {
                return super.getClickableBorderless(context, styleId, nightMode);
            }
            return resId;
        }

        @Override
        public Drawable getClickableBorderlessDrawable(Context context, int styleId, boolean nightMode) {
            Drawable drawable = ThemeUtils.getClickableBorderlessDrawable(context);
            if (drawable == null) {
                drawable = super.getClickableBorderlessDrawable(context, styleId, nightMode);
            }
            return drawable;
        }

        @Override
        public int getClickableResource(Context context, int styleId, boolean nightMode) {
            int resId = ThemeUtils.getClickableResource(context);
            if (resId <= 0) {
                return super.getClickableResource(context, styleId, nightMode);
            }
            return resId;
        }

        @Override
        public Drawable getClickableDrawable(Context context, int styleId, boolean nightMode) {
            Drawable drawable = ThemeUtils.getClickableDrawable(context);
            if (drawable == null) {
                drawable = super.getClickableDrawable(context, styleId, nightMode);
            }
            return drawable;
        }

        /**
         * Context.getDrawable exists only from API 21, and this implementation is created only on
         * those versions.
         */
        @SuppressLint("NewApi")
        @Override
        public Drawable getDrawable(Context context, int drawableId) {
            if (context != null && drawableId > 0) {
                return context.getDrawable(drawableId);
            }
            return null;
        }

    }

    /**
     * Chosen once in the static block below. It is package-visible and not final, so code in this
     * package can replace it.
     */
    static ThemeImpl IMPL;

    static {
        if (Build.VERSION.SDK_INT < 21) {
            IMPL = new BaseThemeImpl();
        } else {
            IMPL = new LollipopThemeImpl();
        }
    }

    public static int getCommonClickableResource(Context context,
                                                 boolean nightMode) {
        // R.drawable.clickable_background is used only when the Clickable style defines no
        // background resource.
        return IMPL.getClickableResource(context, R.drawable.clickable_background,
                nightMode);
    }

    public static Drawable getCommonClickableDrawable(Context context, boolean nightMode){
        return IMPL.getClickableDrawable(context, R.drawable.clickable_background,
                nightMode);
    }

    public static int adjustTheme(int origin) {
        return IMPL.adjustTheme(origin);
    }

    public static int getClickableBorderless(Context context, boolean nightMode) {
        return IMPL.getClickableBorderless(context, NONE, nightMode);
    }

    public static Drawable getClickableBorderlessDrawable(Context context, boolean nightMode){
        return IMPL.getClickableBorderlessDrawable(context, NONE, nightMode);
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        return IMPL.getDrawable(context, drawableId);
    }

    public static void setBorderlessBackground(View view) {
        if (view == null) {
            return;
        }
        // Acts only from API 21. Below that, the view's current background is left unchanged.
        if (ThemeUtils.sAboveLollipop) {
            Drawable drawable = ThemeCompat.getClickableBorderlessDrawable(view.getContext(), false);
            UIUtils.setViewBackgroundWithPadding(view, drawable);
        }
    }

    public static void setRectRippleBackground(View view){
        if (view == null) {
            return;
        }
        if (ThemeUtils.sAboveLollipop) {
            Drawable drawable = ThemeUtils.getClickableOnlyRippleEffectBackground(view.getContext());
            UIUtils.setViewBackgroundWithPadding(view, drawable);
        }
    }


    public static void setCommonClickableBackground(View view, boolean nightMode) {
        if (view == null) {
            return;
        }
        if (view instanceof IThemeView) {
            // Example: a view whose status is 297 (night), called with nightMode true, compares
            // 297 with 297 and is skipped. Called with nightMode false, it compares 298 with 297,
            // so the background is reloaded and 298 is recorded.
            @IThemeView.NightModeStatus int nightModeStatus = nightMode ?
                    IThemeView.STATUS_NIGHT_MODE_YES :
                    IThemeView.STATUS_NIGHT_MODE_NO;
            if (nightModeStatus != ((IThemeView)view).getNightModeStatus()) {
                final Drawable background = ThemeCompat.getCommonClickableDrawable(view.getContext(), nightMode);
                UIUtils.setViewBackgroundWithPadding(view, background);
                ((IThemeView)view).setNightModeStatus(nightModeStatus);
            }
        } else {
            // Plain views have no recorded status, so their background is reloaded on every call.
            final Drawable background = ThemeCompat.getCommonClickableDrawable(view.getContext(), nightMode);
            UIUtils.setViewBackgroundWithPadding(view, background);
        }
    }

    public static void setBackgroundResource(View view, int resId) {
        if (view == null) {
            return;
        }
        // A resId of 0 or less yields a null drawable, and that null is still passed on to
        // UIUtils.
        Drawable background = getDrawable(view.getContext(), resId);
        UIUtils.setViewBackgroundWithPadding(view, background);
    }

}
