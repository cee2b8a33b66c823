package com.ss.android.agilelogger.interceptor;

import com.ss.android.agilelogger.LogItem;

/** Returns false to keep the item from being written. */
public interface Interceptor {
    boolean intercept(LogItem item);
}
