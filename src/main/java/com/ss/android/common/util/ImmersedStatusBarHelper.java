package com.ss.android.common.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.ss.android.night.NightModeManager;

/**
 * Colours a page's status bar from its config, dimmed in night mode. Before Lollipop the bar is
 * made translucent and a fake status bar view, set above the content, carries the colour.
 */
public class ImmersedStatusBarHelper {
    private final Activity mActivity;
    private final ImmersedStatusBarConfig mConfig;
    private View mFakeStatusBar;

    public ImmersedStatusBarHelper(Activity activity, ImmersedStatusBarConfig config) {
        mActivity = activity;
        mConfig = config;
    }

    public void setup() {
        if (mConfig.mStatusBarColor == 0) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            mFakeStatusBar = new View(mActivity);
        }
        onNightModeChanged(NightModeManager.isNightMode());
    }

    public View getFakeStatusBar() {
        return mFakeStatusBar;
    }

    /**
     * Without a fake status bar the content wrapper keeps clear of the system bars.
     */
    public void onContentChanged(int contentWrapperId) {
        View wrapper = mActivity.findViewById(contentWrapperId);
        if (wrapper != null && mConfig.mStatusBarColor != 0) {
            wrapper.setFitsSystemWindows(mFakeStatusBar == null);
        }
    }

    public void onNightModeChanged(boolean night) {
        if (mConfig.mStatusBarColor == 0) {
            return;
        }
        int color = mActivity.getResources().getColor(mConfig.mStatusBarColor);
        if (night) {
            color = (color & 0xFF000000) | ((color >> 1) & 0x7F7F7F);
        }
        if (mFakeStatusBar != null) {
            mFakeStatusBar.setBackgroundColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActivity.getWindow().setStatusBarColor(color);
        }
    }

    public int getStatusBarHeight() {
        int id = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? mActivity.getResources().getDimensionPixelSize(id) : 0;
    }

    public void setFitsSystemWindows(boolean fits) {
        View content = mActivity.findViewById(android.R.id.content);
        if (content != null) {
            content.setFitsSystemWindows(fits);
        }
    }

    public void setStatusBarColor(int colorResId) {
        mConfig.setStatusBarColor(colorResId);
        onNightModeChanged(NightModeManager.isNightMode());
    }

    /**
     * Dark status bar icons on a light bar when true.
     */
    public void setUseLightStatusBarInternal(boolean light) {
        View decor = mActivity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static class ImmersedStatusBarConfig {
        int mStatusBarColor;

        /**
         * A colour resource; 0, the default, leaves the status bar as the theme has it.
         */
        public ImmersedStatusBarConfig setStatusBarColor(int colorResId) {
            mStatusBarColor = colorResId;
            return this;
        }
    }
}
