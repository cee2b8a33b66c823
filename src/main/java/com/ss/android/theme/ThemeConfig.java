/*
 * Front for the app's night-mode flag and its themed dialogs. When
 * NightModeSetting.isNewNightModeOpen is set, setNightModeToggled forwards the value there and
 * forces the local flag off. As a result, isNightModeToggled, ThemeUtils.adjustTheme and the
 * no-argument progress dialog all behave as day. Otherwise the local flag is kept, and real
 * changes are announced on CallbackCenter. isNightModeToggledNew reads whichever flag is active.
 */
package com.ss.android.theme;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

import com.ss.android.common.callback.CallbackCenter;
import com.ss.android.common.dialog.AlertDialog;

/**
 * 注 ： 新夜间模式接在了ThemeConfig里面 会根据条件走到ThemeConfig的逻辑 兼容了
 * 老的更暗的夜间模式 和 新夜间模式
 */
public class ThemeConfig {
    public static final CallbackCenter.TYPE TYPE_THEME_CHANGED = new CallbackCenter.TYPE("TYPE_THEME_CHANGED");
    public static final CallbackCenter.TYPE TYPE_NIGHT_MODE_CHANGED = new CallbackCenter.TYPE("TYPE_NIGHT_MODE_CHANGED");

    private static boolean sNightModeToggled = false;

    public static void setNightModeToggled(boolean pNightMode) {
        if (NightModeSetting.isNewNightModeOpen) {
            NightModeSetting.getInstance().setNightModeToggled(pNightMode);
            // Clearing the legacy flag stops ThemeUtils.adjustTheme from switching activities to
            // night themes while the overlay mode is in use.
            sNightModeToggled = false;
            return;
        }
        // Notifies only on an actual change, sending TYPE_THEME_CHANGED with the new value.
        // Setting the same value twice sends nothing.
        if (sNightModeToggled != pNightMode) {
            sNightModeToggled = pNightMode;
            final CallbackCenter.TYPE type = TYPE_THEME_CHANGED;
            CallbackCenter.notifyCallback(type, pNightMode);
        }
    }

    /**
     * Same as setNightModeToggled but never notifies. In new mode it also leaves the legacy flag
     * as it was instead of clearing it.
     */
    public static void setNightModeToggledWithoutNotify(boolean pNightMode) {
        if (NightModeSetting.isNewNightModeOpen) {
            NightModeSetting.getInstance().setNightModeToggled(pNightMode);
        } else {
            if (sNightModeToggled != pNightMode) {
                sNightModeToggled = pNightMode;
            }
        }
    }

    /**
     * Returns only the legacy flag. Use isNightModeToggledNew to respect the overlay mode.
     */
    public static boolean isNightModeToggled() {
        return sNightModeToggled;
    }

    public static boolean isNightModeToggledNew() {
        return NightModeSetting.isNewNightModeOpen ? NightModeSetting.getInstance().isNightModeToggled() : sNightModeToggled;
    }

    @TargetApi(11)
    static class HoloProgressDialogBuilder {
        // 2: holo dark, 3: holo light
        public static ProgressDialog buildProgressDialog(Context context, boolean nightMode) {
            return new ProgressDialog(context, nightMode ? 2 : 3);
        }
    }

    public static AlertDialog.Builder getThemedAlertDlgBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    @TargetApi(11)
    static class DayNightAlertDlgBuilder extends AlertDialog.Builder {
        public DayNightAlertDlgBuilder(Context context, boolean nightMode) {
            super(context, nightMode ? 2 : 1);
        }
    }

    public static ProgressDialog getThemedProgressDialog(Context context, boolean nightMode) {
        ProgressDialog dlg;
        // The themed constructor needs API 11. Older versions get the default dialog with no night
        // styling.
        if (Build.VERSION.SDK_INT >= 11) {
            dlg = HoloProgressDialogBuilder.buildProgressDialog(context, nightMode);
        } else {
            dlg = new ProgressDialog(context);
        }
        return dlg;
    }

    public static ProgressDialog getThemedProgressDialog(Context context) {
        // Uses only the legacy flag, so in the new night mode this yields the day dialog.
        return getThemedProgressDialog(context, sNightModeToggled);
    }
}
