package com.alvabex.common.videocore.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.PowerManager;
import android.os.Process;
import android.view.View;

import java.util.List;

public class VideoCommonUtils {

    /**
     * The activity whose context the view was made with, or null.
     */
    public static Activity getViewAttachedActivity(View view) {
        Context context = view != null ? view.getContext() : null;
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Whether this process runs in the foreground.
     */
    public static boolean isAppForeground(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static boolean isScreenInteractive(Context context) {
        PowerManager pm = context != null ? (PowerManager) context.getSystemService(Context.POWER_SERVICE) : null;
        return pm != null && pm.isInteractive();
    }

    /**
     * The object as a T, or null when it is not one.
     */
    public static <T> T safeCast(Object object, Class<T> clazz) {
        return clazz.isInstance(object) ? clazz.cast(object) : null;
    }

    /**
     * The position as a whole percent of the duration; 0 when the duration is unknown.
     */
    public static int timeToPercent(long current, long duration) {
        return duration > 0 ? (int) (current * 100 / duration) : 0;
    }
}
