package com.android.et.english.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * The name of the process this code runs in, and whether it is the app's main process (the one
 * named after the package).
 */
public class ProcessUtil {

    /** Returns null when the system gives no process list or no entry matches this pid. */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getCurProcessName(context));
    }
}
