package com.ss.android.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts of the app.
 */
public class ToastUtils {

    /** Shows text for durationMs milliseconds. */
    public static void showToastWithDuration(Context context, String text, int durationMs) {
        final Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(toast::cancel, durationMs);
    }
}
