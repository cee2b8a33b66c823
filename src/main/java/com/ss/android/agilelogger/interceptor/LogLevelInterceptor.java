package com.ss.android.agilelogger.interceptor;

import android.util.Log;

import com.ss.android.agilelogger.LogItem;

/** Lets through items whose level (an android.util.Log priority) is at least the set one. */
public class LogLevelInterceptor implements Interceptor {
    private volatile int mLevel = Log.VERBOSE;

    public void setLevel(int level) {
        mLevel = level;
    }

    @Override
    public boolean intercept(LogItem item) {
        return item.mLevel >= mLevel;
    }
}
