/*
 * Contract for a log sink: items are appended to it, and it can be flushed and released.
 */
package com.ss.android.agilelogger.logger;

import com.ss.android.agilelogger.LogItem;

public interface ILogger {
    void append(LogItem item);

    void flush();

    void release();
}
