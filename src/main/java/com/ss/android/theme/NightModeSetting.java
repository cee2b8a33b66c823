/*
 * Implements the overlay night mode. One shared instance holds a toggle flag, and the brightness
 * methods dim an activity by adding a half-transparent black view on top of its decor view, or
 * remove that view. Both public brightness methods route into changeScreenBrightnessSafely. That
 * method finds the overlay by a fixed view id, so repeated calls neither stack nor double-remove
 * it, and it only logs any exception. ThemeConfig forwards toggles here when isNewNightModeOpen is
 * set. The flag is not tied to the overlay, so callers must apply brightness separately.
 */
package com.ss.android.theme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.bytedance.article.common.monitor.TLog;

/**
 * 新夜间模式  singleTon
 */
public class NightModeSetting {
    /**
     * ARGB with alpha 0x80 (about half opacity) over black, so the overlay darkens content without
     * hiding it.
     */
    private static final int COLOR_NIGHT = 0x80000000;
    private final static NightModeSetting INSTANCE = new NightModeSetting();
    /**
     * Static although read through the singleton, so every caller of getInstance sees the same
     * value.
     */
    private static boolean sNightModeToggled = false;
    /**
     * The overlay is found again only by this id, so the id must stay unique within the activity's
     * decor view.
     */
    private static int ID_COVER_BG_VIEW = 1000;
    private static final String TAG = "NightModeSetting";
    /**
     * When true, ThemeConfig hands night-mode toggles to this class instead of keeping its own
     * flag.
     */
    public static boolean isNewNightModeOpen = false;

    private NightModeSetting() {

    }

    public static NightModeSetting getInstance() {
        return INSTANCE;
    }

    /**
     * Only stores the flag. Unlike ThemeConfig's legacy path, it notifies no listeners and changes
     * no views.
     */
    public void setNightModeToggled(boolean pNightMode) {
        if (sNightModeToggled != pNightMode) {
            sNightModeToggled = pNightMode;
            return;
        }
        return;
    }

    public boolean isNightModeToggled() {
        return sNightModeToggled;
    }

    @SuppressLint("ResourceType")
    public void changeScreenBrightnessInternal(boolean pNightMode , Activity activity) {
        changeScreenBrightnessSafely(pNightMode , activity , false);
    }

    @SuppressLint("ResourceType")
    public void changeScreenBrightnessWithAnimation(boolean pNightMode , Activity activity) {
        changeScreenBrightnessSafely(pNightMode , activity , true);
    }

    private void changeScreenBrightnessSafely(boolean pNightMode , Activity activity , boolean pAnimation) {
        try {

            ViewGroup decorView = ((ViewGroup)activity.getWindow().getDecorView());
            // A non-null result means the overlay is already attached, which makes turning night
            // mode on again a no-op.
            View nightModeFrame = decorView.findViewById(ID_COVER_BG_VIEW);
            if (pNightMode) {
                if (nightModeFrame == null) {
                    TLog.i(TAG, " start new nightmode ");
                    nightModeFrame = new View(activity);
                    nightModeFrame.setBackgroundColor(COLOR_NIGHT);
                    nightModeFrame.setId(ID_COVER_BG_VIEW);
                    // -1 is MATCH_PARENT for both dimensions, so the overlay covers the whole
                    // window.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                    params.gravity = Gravity.TOP;
                    nightModeFrame.setLayoutParams(params);

                    // With animation, the overlay fades in over 200 ms. Without it, the navigation
                    // bar is set to gray instead.
                    if (pAnimation) {
                        final AlphaAnimation animation = new AlphaAnimation(0.0f , 1.0f);
                        animation.setDuration(200);
                        nightModeFrame.startAnimation(animation);
                    } else {
                        setWindowStatusBarColor(activity, Color.GRAY);
                    }
                    decorView.addView(nightModeFrame);
                    // Keeps the overlay above the decor view's other children, which were added
                    // earlier.
                    nightModeFrame.bringToFront();
                }

            } else {
                if (nightModeFrame != null) {
                    TLog.i(TAG, " stop new nightmode ");
                    if (pAnimation) {
                        final AlphaAnimation animation = new AlphaAnimation(1.0f , 0.0f);
                        animation.setDuration(200);
                        nightModeFrame.startAnimation(animation);
                    }
                    // The navigation bar is reset to white on both the animated and the plain
                    // path, before the overlay is detached.
                    setWindowStatusBarColor(activity, Color.WHITE);
                    decorView.removeView(nightModeFrame);
                }
            }
        } catch (Exception pException) {
            // Failures such as a missing window are only logged, so a brightness change never
            // propagates an exception to the caller.
            TLog.e(TAG, pException.toString());
        }

    }

    /**
     * Despite its name, this method colors the navigation bar and expects a color value rather
     * than a resource id. Below API 21 it does nothing, because setNavigationBarColor needs
     * Lollipop.
     */
    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = activity.getWindow();
                window.setNavigationBarColor(colorResId);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // Looks up the framework dimension by name. The method returns 0 when the dimension is
            // missing or the lookup throws, so callers must treat 0 as unknown.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            TLog.e(TAG, "get status bar height error :" + e.toString());
        }
        return statusBarHeight;
    }
}
