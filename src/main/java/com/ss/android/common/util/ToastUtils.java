/*
 * Shows toasts built on the application context, plain or with an icon above the text, and
 * remembers the last one shown so cancel can hide it. Every show goes through show, which records
 * the toast in sToast before showing it; the timed variants also post their own cancel to the main
 * thread after the given delay.
 */
package com.ss.android.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts of the app.
 */
public class ToastUtils {
    /**
     * The last toast passed to show; cancel clears it, and the next show replaces it.
     */
    private static Toast sToast;

    /** Shows text for durationMs milliseconds. */
    public static void showToastWithDuration(Context context, String text, int durationMs) {
        // LENGTH_LONG is the upper bound: the posted cancel can cut the toast short, but a
        // durationMs beyond the long duration does not keep it up any longer.
        final Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
        show(toast);
        // Posted to the main looper so the cancel runs on the UI thread; it cancels this toast
        // even if a later show has since replaced sToast.
        new Handler(Looper.getMainLooper()).postDelayed(toast::cancel, durationMs);
    }

    public static void showToast(Context context, int textId) {
        show(Toast.makeText(context.getApplicationContext(), textId, Toast.LENGTH_SHORT));
    }

    public static void showToast(Context context, String text) {
        show(Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT));
    }

    public static void showLongToast(Context context, String text) {
        show(Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG));
    }

    /** Shows text with the icon above it. */
    public static void showToast(Context context, String text, Drawable icon) {
        show(iconToast(context, text, icon, Toast.LENGTH_SHORT));
    }

    /** Shows text with the icon above it for durationMs milliseconds. */
    public static void showToastWithDuration(Context context, String text, Drawable icon, int durationMs) {
        final Toast toast = iconToast(context, text, icon, Toast.LENGTH_LONG);
        show(toast);
        new Handler(Looper.getMainLooper()).postDelayed(toast::cancel, durationMs);
    }

    /** Hides the toast last shown here. */
    public static void cancel() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }

    private static Toast iconToast(Context context, String text, Drawable icon, int duration) {
        TextView view = new TextView(context.getApplicationContext());
        view.setText(text);
        view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }

    private static void show(Toast toast) {
        sToast = toast;
        toast.show();
    }
}
