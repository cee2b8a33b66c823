/*
 * Base of a logger that passes each LogItem through a chain of interceptors and, if none rejects
 * it, hands the message to a subclass's appendMsg, split into fixed-size chunks when a line limit
 * is set. The level interceptor is registered in the constructor, so it runs first, and setLevel
 * adjusts it in place. Every item is recycled at the end of append, whether it was printed or not.
 */
package com.ss.android.agilelogger.logger;

import com.ss.android.agilelogger.LogItem;
import com.ss.android.agilelogger.interceptor.Interceptor;
import com.ss.android.agilelogger.interceptor.LogLevelInterceptor;
import com.ss.android.agilelogger.utils.Lists;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class BaseLogger implements ILogger {
    protected List<Interceptor> mInterceptorList = new LinkedList<>();
    protected LogLevelInterceptor mLevelInterceptor = new LogLevelInterceptor();
    /**
     * Zero or negative means no splitting; the field starts at zero.
     */
    protected int mMaxCharsPerLine;
    /**
     * getPattern is called here, while the base part is being built, so an override must not read
     * subclass fields, which are not yet set.
     */
    protected SimpleDateFormat mSimpleDateFormat
            = new SimpleDateFormat(getPattern(), Locale.ENGLISH);

    public BaseLogger() {
        mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        addInterceptor(mLevelInterceptor);
    }

    public void addInterceptors(List<Interceptor> list) {
        if (!Lists.isEmpty(list)) {
            mInterceptorList.addAll(list);
        }
    }

    public void addInterceptor(Interceptor interceptor) {
        mInterceptorList.add(interceptor);
    }

    public void setLevel(int level) {
        mLevelInterceptor.setLevel(level);
    }

    public void setmMaxCharsPerLine(int mMaxCharsPerLine) {
        this.mMaxCharsPerLine = mMaxCharsPerLine;
    }

    @Override
    public void release() {
    }

    @Override
    public void append(LogItem item) {
        boolean allowPrint = true;
        // Every interceptor runs even after one has rejected the item, so each one sees every
        // item.
        for (Interceptor interceptor : mInterceptorList) {
            if (!interceptor.intercept(item)) {
                allowPrint = false;
            }
        }
        if (allowPrint) {
            handleMsg(item);
        }
        item.recycle();
    }

    @Override
    public void flush() {
    }

    // If mMaxCharsPerLine is positive, longer messages are written out in chunks of that size.
    private void handleMsg(LogItem item) {
        if (item == null || item.mMsg == null) {
            return;
        }
        String msg = item.mMsg;
        if (mMaxCharsPerLine <= 0 || msg.length() <= mMaxCharsPerLine) {
            appendMsg(item);
        } else {
            // Example: 25 chars with a limit of 10 gives chunks [0,10), [10,20), [20,25); end is
            // clamped to len so the last substring stays in range.
            int len = msg.length();
            int start = 0;
            int end = start + mMaxCharsPerLine;
            while( start < len ) {
                item.mMsg = msg.substring(start, end);
                appendMsg(item);

                start = end;
                end = Math.min(end + mMaxCharsPerLine, len);
            }
        }
    }

    protected abstract void appendMsg(LogItem item);

    protected String getPattern() {
        return "yyyy-MM-dd z HH:mm:ss.SSS";
    }
}
