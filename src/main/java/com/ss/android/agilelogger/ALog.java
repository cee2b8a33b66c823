/*
 * Every logging call funnels into println, which formats its argument once and hands each
 * registered logger its own pooled item. A logcat logger is registered when the class loads, so
 * lines reach logcat even before init. init adds at most one file logger and pushes the config's
 * level to every logger. The file logger opens a file lazily on the first line after a start or
 * shard, and prunes the oldest files before each open. It closes the file when the bytes written
 * reach the per-file size, after a write error, or on forceLogSharding, and getALogFiles reads
 * start times back from the file names.
 */
package com.ss.android.agilelogger;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ss.android.agilelogger.interceptor.Interceptor;
import com.ss.android.agilelogger.logger.BaseLogger;
import com.ss.android.agilelogger.utils.FormatUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static logging front. Every line goes to android.util.Log and, once init ran, to files named
 * "<start millis>.alog" in the config's directory. Levels are android.util.Log priorities; lines
 * below the level and lines of black-listed tags are dropped by the loggers' interceptors.
 */
public class ALog {
    private static final String TAG = "ALog";
    private static final String SUFFIX = ".alog";
    /**
     * Passed to every logger as its per-line character limit.
     */
    private static final int MAX_CHARS_PER_LINE = 4000;

    /**
     * Set by init before the directory check, so it stays set even when init returns without a
     * file logger; changeLevel writes the new level into it.
     */
    public static ALogConfig sConfig;

    private static volatile Set<String> sBlackTagSet;
    /**
     * Keeps an item unless its tag is in the current black set, and a null set keeps everything.
     * The set is read on each call, so setBlackTagSet takes effect at once.
     */
    private static final Interceptor sBlackTagInterceptor =
            item -> sBlackTagSet == null || !sBlackTagSet.contains(item.mTag);
    /**
     * Copy-on-write, so println can iterate over the loggers while init adds the file logger on
     * another thread.
     */
    private static final List<BaseLogger> sLoggers = new CopyOnWriteArrayList<>();
    private static volatile FileLogger sFileLogger;

    static {
        addLogger(new LogcatLogger());
    }

    public static synchronized void init(ALogConfig config) {
        // Once a file logger exists, later init calls are ignored, even with a different config.
        if (sFileLogger != null) {
            return;
        }
        sConfig = config;
        File dir = new File(config.mLogDirPath);
        // When the path is not a directory and mkdirs cannot make it, no file logger is added and
        // isInitSuccess stays false.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create log dir " + dir);
            return;
        }
        sFileLogger = new FileLogger(config);
        addLogger(sFileLogger);
        // This also sets the logcat logger's level, since changeLevel goes over every registered
        // logger.
        changeLevel(config.mLevel);
    }

    public static boolean isInitSuccess() {
        return sFileLogger != null;
    }

    private static void addLogger(BaseLogger logger) {
        // Every logger, logcat and file alike, gets the same line limit and the black-tag
        // interceptor.
        logger.setmMaxCharsPerLine(MAX_CHARS_PER_LINE);
        logger.addInterceptor(sBlackTagInterceptor);
        sLoggers.add(logger);
    }

    public static void changeLevel(int level) {
        for (BaseLogger logger : sLoggers) {
            logger.setLevel(level);
        }
        if (sConfig != null) {
            sConfig.mLevel = level;
        }
    }

    public static void setBlackTagSet(Set<String> set) {
        sBlackTagSet = set;
    }

    public static void v(String tag, String msg) {
        println(Log.VERBOSE, tag, msg, FormatUtils.TYPE.MSG);
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg, FormatUtils.TYPE.MSG);
    }

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg, FormatUtils.TYPE.MSG);
    }

    public static void w(String tag, String msg) {
        println(Log.WARN, tag, msg, FormatUtils.TYPE.MSG);
    }

    public static void w(String tag, String msg, Throwable tr) {
        // The stack trace follows the message on a new line, all within one item.
        println(Log.WARN, tag, msg + '\n' + Log.getStackTraceString(tr), FormatUtils.TYPE.MSG);
    }

    public static void w(String tag, Throwable tr) {
        println(Log.WARN, tag, tr, FormatUtils.TYPE.THROWABLE);
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg, FormatUtils.TYPE.MSG);
    }

    public static void e(String tag, String msg, Throwable tr) {
        println(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(tr), FormatUtils.TYPE.MSG);
    }

    public static void e(String tag, Throwable tr) {
        println(Log.ERROR, tag, tr, FormatUtils.TYPE.THROWABLE);
    }

    public static void header(int level, String tag, String header) {
        println(level, tag, header, FormatUtils.TYPE.HEADER);
    }

    public static void json(int level, String tag, String json) {
        println(level, tag, json, FormatUtils.TYPE.JSON);
    }

    public static void bundle(int level, String tag, Bundle bundle) {
        println(level, tag, bundle, FormatUtils.TYPE.BUNDLE);
    }

    public static void intent(int level, String tag, Intent intent) {
        println(level, tag, intent, FormatUtils.TYPE.INTENT);
    }

    public static void throwable(int level, String tag, Throwable tr) {
        println(level, tag, tr, FormatUtils.TYPE.THROWABLE);
    }

    public static void thread(int level, String tag, Thread thread) {
        println(level, tag, thread, FormatUtils.TYPE.THREAD);
    }

    public static void statcktrace(int level, String tag, StackTraceElement[] stackTrace) {
        println(level, tag, stackTrace, FormatUtils.TYPE.STACKTRACE);
    }

    public static void println(int level, String tag, Object obj, FormatUtils.TYPE type) {
        // Formatted once, so every logger receives the same text.
        String msg = FormatUtils.format(type, obj);
        // Each logger recycles the item it is handed, so each gets its own.
        for (BaseLogger logger : sLoggers) {
            logger.append(LogItem.obtain(level, tag, msg));
        }
    }

    /** Writes the buffered lines out to the current file. */
    public static void flush() {
        if (sFileLogger != null) {
            sFileLogger.flush();
        }
    }

    /** Closes the current file; the next line starts a new one. */
    public static void forceLogSharding() {
        if (sFileLogger != null) {
            sFileLogger.shard();
        }
    }

    /**
     * The paths of the log files whose span (from the start time in the name to the last write)
     * overlaps [begin, end], both in seconds, oldest first.
     */
    public static List<String> getALogFiles(long begin, long end) {
        List<String> paths = new ArrayList<>();
        if (sConfig == null) {
            return paths;
        }
        for (File file : listLogFiles(new File(sConfig.mLogDirPath))) {
            // The span starts at the time in the name and ends at the last-modified time, both cut
            // to seconds. With begin 10 and end 20, "15000.alog" modified at 30000 ms spans 15 to
            // 30 and is kept, while "25000.alog" starts at 25 and is left out.
            if (startOf(file) / 1000 <= end && file.lastModified() / 1000 >= begin) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    private static List<File> listLogFiles(File dir) {
        // Only names made of digits followed by ".alog" match, so startOf can parse the prefix. A
        // missing directory gives null, which becomes an empty list.
        File[] files = dir.listFiles((d, name) -> name.matches("\\d+\\" + SUFFIX));
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        // Sorting by start time puts the oldest file first; getALogFiles returns that order, and
        // open deletes from the front of it.
        list.sort(Comparator.comparingLong(ALog::startOf));
        return list;
    }

    private static long startOf(File file) {
        String name = file.getName();
        return Long.parseLong(name.substring(0, name.length() - SUFFIX.length()));
    }

    private static class LogcatLogger extends BaseLogger {
        @Override
        protected void appendMsg(LogItem item) {
            Log.println(item.mLevel, item.mTag, item.mMsg);
        }
    }

    private static class FileLogger extends BaseLogger {
        private final ALogConfig mConfig;
        private Writer mWriter;
        private long mSize;

        FileLogger(ALogConfig config) {
            mConfig = config;
        }

        /**
         * Synchronized on this logger, the same monitor flush and shard use, so neither runs while
         * an append holds the lock.
         */
        @Override
        public synchronized void append(LogItem item) {
            super.append(item);
        }

        @Override
        protected void appendMsg(LogItem item) {
            // Maps the Log priorities 2 to 7 onto one letter each: WARN is 5, and 5 minus VERBOSE
            // (2) gives index 3, which is 'W'; any other value prints '?'.
            char level = item.mLevel >= Log.VERBOSE && item.mLevel <= Log.ASSERT
                    ? "VDIWEA".charAt(item.mLevel - Log.VERBOSE) : '?';
            String line = mSimpleDateFormat.format(new Date(item.mTime)) + " " + level + "/" + item.mTag
                    + ": " + item.mMsg + "\n";
            try {
                if (mWriter == null) {
                    // The file is named after the time of the first line written to it.
                    open(item.mTime);
                }
                mWriter.write(line);
                // Counts UTF-8 bytes, the same encoding the writer uses, so mSize follows the
                // file's size rather than its character count.
                mSize += line.getBytes(StandardCharsets.UTF_8).length;
                // The file is closed after the line that reaches the per-file size, so a file can
                // exceed mPerSize by up to one line.
                if (mSize >= mConfig.mPerSize) {
                    shard();
                }
            } catch (IOException e) {
                Log.w(TAG, "write log failed", e);
                // Closing after a failure makes the next line open a fresh writer.
                shard();
            }
        }

        private void open(long time) throws IOException {
            File dir = new File(mConfig.mLogDirPath);
            // Drops the oldest files so that the directory stays within maxDirSize with the new one.
            List<File> files = listLogFiles(dir);
            long total = 0;
            for (File file : files) {
                total += file.length();
            }
            // Deletes oldest first until the remaining files leave room for one more full file:
            // with a 20 MB maximum and 2 MB per file, 19 MB of files loses its oldest ones until
            // at most 18 MB remain.
            for (int i = 0; i < files.size() && total > mConfig.mMaxDirSize - mConfig.mPerSize; i++) {
                total -= files.get(i).length();
                files.get(i).delete();
            }
            File file = new File(dir, time + SUFFIX);
            // If a file with this name already exists, it is appended to and the count starts from
            // its current length.
            mSize = file.length();
            mWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8));
        }

        @Override
        public synchronized void flush() {
            try {
                if (mWriter != null) {
                    mWriter.flush();
                }
            } catch (IOException e) {
                Log.w(TAG, "flush log failed", e);
            }
        }

        synchronized void shard() {
            // Does nothing when no file is open.
            if (mWriter == null) {
                return;
            }
            try {
                mWriter.close();
            } catch (IOException e) {
                Log.w(TAG, "close log failed", e);
            }
            // Cleared even when close failed, so the next line always opens a new file.
            mWriter = null;
        }
    }
}
