/*
 * Static logging facade that forwards each call to ALog after one shared gate: when force-close is
 * on and debug mode is off, the call returns without logging, so debug mode overrides force-close.
 * Both flags are set from outside; TLogInitHelper sets them at startup and persists force-close.
 * isDebug lazily reads and caches ALog's configured level. Besides plain string overloads it
 * offers fixed-level warning overloads and two builders, JsonFormat and BundleFormat, which
 * collect key-value pairs for ALog's json or bundle output. The builders swallow errors, so a bad
 * key or value does not throw out of them.
 */
package com.bytedance.article.common.monitor;

import android.content.Intent;
import android.os.Bundle;

import com.ss.android.agilelogger.ALog;
import com.ss.android.agilelogger.utils.FormatUtils;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class TLog {

    private static final String TAG = "TLog";

    private static boolean sDebugMode = false;
    private static boolean sForceClose = false;
    /**
     * Cached ALog level, where -1 means not read yet; once filled it is never re-read, so a later
     * changeLevel does not alter what isDebug returns.
     */
    private static int sShowDebugLogs = -1;

    public static void setDebugMode(boolean flag) {
        // This is logged before the flag is assigned, so the gate uses the previous debug value:
        // with force-close on and debug still off, this message is dropped.
        i(TAG, "[setDebugMode] Tlog debug mode = " + flag);
        TLog.sDebugMode = flag;
    }

    /**
     * Answers from the cached level when there is one; otherwise it reads the level from ALog's
     * config once ALog has initialised. A level of 3 or lower counts as debug, so 2 gives true and
     * 4 gives false.
     */
    public static boolean isDebug() {
        if (sShowDebugLogs != -1) {
            return sShowDebugLogs <= 3;
        }

        if (ALog.isInitSuccess()) {
            sShowDebugLogs = ALog.sConfig.getLevel();
            w(TAG, "[isDebug] init debug by alog config:" + sShowDebugLogs);
            return sShowDebugLogs <= 3;
        }

        // Before ALog initialises nothing is cached, so a later call tries again instead of
        // staying false.
        return false;
    }

    public static void setForceClose(boolean flag) {
        i(TAG, "[setForceClose] Tlog force close = " + flag);
        TLog.sForceClose = flag;
    }

    /**
     * This and changeLevel act only after ALog has initialised; earlier calls just log a warning
     * and change nothing.
     */
    public static void setBlackTagSet(Set<String> sets) {
        if (ALog.isInitSuccess()) {
            i(TAG, "[setBlackTagSet] set Alog blackTagSet = " + sets);
            ALog.setBlackTagSet(sets);
        } else {
            w(TAG, "[setBlackTagSet] Alog is not init !");
        }
    }

    public static void changeLevel(int mode) {
        if (ALog.isInitSuccess()) {
            i(TAG, "[changeLevel] change Alog level to: " + mode);
            ALog.changeLevel(mode);
        } else {
            w(TAG, "[changeLevel] Alog is not init !");
        }
    }

    public static void v(String tag, String content) {
        // Logging is skipped only when force-close is set and debug mode is off; every output
        // method below repeats this same gate.
        if (!sDebugMode && sForceClose) {
            return;
        }
        ALog.v(tag, content);
    }

    public static void d(String tag, String content) {
        if (!sDebugMode && sForceClose) {
            return;
        }
        ALog.d(tag, content);
    }

    public static void i(String tag, String content) {
        if (!sDebugMode && sForceClose) {
            return;
        }
        ALog.i(tag, content);
    }

    public static void w(String tag, String content) {
        if (!sDebugMode && sForceClose) {
            return;
        }
        ALog.w(tag, content);
    }

    public static void w(String tag, String content, Throwable tr) {
        if (!sDebugMode && sForceClose) {
            return;
        }
        ALog.w(tag, content, tr);
    }

    public static void w(String tag, Throwable tr) {
        if (!sDebugMode && sForceClose) {
            return;
        }
        ALog.w(tag, tr);
    }

    public static void e(String tag, String content) {
        if (!sDebugMode && sForceClose) {
            return;
        }
        ALog.e(tag, content);
    }

    public static void e(String tag, String content, Throwable tr) {
        if (!sDebugMode && sForceClose) {
            return;
        }
        ALog.e(tag, content, tr);
    }

    public static void e(String tag, Throwable tr) {
        if (!sDebugMode && sForceClose) {
            return;
        }
        ALog.e(tag, tr);
    }
    /**
     * These level-taking variants pass the caller's level straight to ALog; only the gate decides
     * whether they run.
     */
    public static void header(int level, String tag, String content) {
        if (!sDebugMode && sForceClose) {
            return;
        }
        ALog.header(level, tag, content);
    }

    public static void json(int level, String tag, String content) {
        if (!sDebugMode && sForceClose) {
            return;
        }
        ALog.json(level, tag, content);
    }

    public static void bundle(int level, String tag, Bundle bundle) {
        if (!sDebugMode && sForceClose) {
            return;
        }
        ALog.bundle(level, tag, bundle);
    }

    public static void intent(int level, String tag, Intent intent) {
        if (!sDebugMode && sForceClose) {
            return;
        }
        ALog.intent(level, tag, intent);
    }

    public static void throwable(int level, String tag, Throwable tr) {
        if (!sDebugMode && sForceClose) {
            return;
        }
        ALog.throwable(level, tag, tr);
    }

    public static void thread(int level, String tag, Thread thread) {
        if (!sDebugMode && sForceClose) {
            return;
        }
        ALog.thread(level, tag, thread);
    }

    public static void statcktrace(int level, String tag, StackTraceElement[] traceElement) {
        if (!sDebugMode && sForceClose) {
            return;
        }
        ALog.statcktrace(level, tag, traceElement);
    }

    public static void println(int level, String tag, String content) {
        if (!sDebugMode && sForceClose) {
            return;
        }
        ALog.println(level, tag, content, FormatUtils.TYPE.MSG);
    }


    /**
     * The builder is serialised only after the gate passes, so a closed logger does no JSON work;
     * a null builder logs nothing, and exceptions during building or writing are swallowed.
     */
    public static void json(int level, String tag, JsonFormat jsonFormat) {
        if (!sDebugMode && sForceClose) {
            return;
        }
        try {
            if (jsonFormat != null) {
                ALog.json(level, tag, jsonFormat.build());
            }
        } catch (Exception e) {
        }
    }

    public static void bundle(int level, String tag, BundleFormat bundleFormat) {
        if (!sDebugMode && sForceClose) {
            return;
        }
        try {
            if (bundleFormat != null) {
                ALog.bundle(level, tag, bundleFormat.get());
            }
        } catch (Exception e) {
        }
    }

    /**
     * The warning overloads for structured payloads pass a fixed level of 5 to ALog's json or
     * bundle output instead of taking a level argument.
     */
    public static void w(String tag, JsonFormat jsonFormat) {
        if (!sDebugMode && sForceClose) {
            return;
        }
        try {
            if (jsonFormat != null) {
                ALog.json(5, tag, jsonFormat.build());
            }
        } catch (Exception e) {
        }
    }

    public static void w(String tag, JSONObject jsonObject) {
        if (!sDebugMode && sForceClose) {
            return;
        }
        try {
            if (jsonObject != null) {
                ALog.json(5, tag, jsonObject.toString());
            }
        } catch (Exception e) {
        }
    }

    public static void w(String tag, Bundle bundle) {
        if (!sDebugMode && sForceClose) {
            return;
        }
        ALog.bundle(5, tag, bundle);
    }

    public static void w(String tag, BundleFormat bundleFormat) {
        if (!sDebugMode && sForceClose) {
            return;
        }
        if (bundleFormat != null) {
            ALog.bundle(5, tag, bundleFormat.get());
        }
    }

    /**
     * Factory helpers returning fresh builders; json(JSONObject) wraps the given object rather
     * than starting empty.
     */
    public static JsonFormat json() {
        return new JsonFormat();
    }

    public static JsonFormat json(JSONObject jsonObject) {
        return new JsonFormat(jsonObject);
    }

    public static BundleFormat bundle() {
        return new BundleFormat();
    }

    /**
     * Fluent wrapper around one Bundle: each put stores the value with the matching typed Bundle
     * setter and returns this for chaining, and putting an existing key replaces its value.
     */
    public static class BundleFormat {
        private Bundle bundle;

        public BundleFormat () {
            bundle = new Bundle();
        }

        public BundleFormat put(String key, int value) {
            bundle.putInt(key, value);
            return this;
        }

        public BundleFormat put(String key, long value) {
            bundle.putLong(key, value);
            return this;
        }

        public BundleFormat put(String key, double value) {
            bundle.putDouble(key, value);
            return this;
        }

        public BundleFormat put(String key, float value) {
            bundle.putFloat(key, value);
            return this;
        }

        public BundleFormat put(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public BundleFormat put(String key, char value) {
            bundle.putChar(key, value);
            return this;
        }

        public BundleFormat put(String key, short value) {
            bundle.putShort(key, value);
            return this;
        }

        public BundleFormat put(String key, boolean value) {
            bundle.putBoolean(key, value);
            return this;
        }

        public BundleFormat put(String key, byte value) {
            bundle.putByte(key, value);
            return this;
        }

        /**
         * Returns the builder's own Bundle, not a copy, so puts made after this call still show in
         * it.
         */
        public Bundle get() {
            return bundle;
        }
    }

    /**
     * Fluent wrapper around one JSONObject whose put and fill methods swallow exceptions and
     * always return this, so chains keep going past a rejected entry.
     */
    public static class JsonFormat {
        private final JSONObject js;

        public JsonFormat() {
            js = new JSONObject();
        }

        /**
         * Uses the passed object itself, so entries added through this builder also appear in the
         * caller's JSONObject; null falls back to an empty object.
         */
        public JsonFormat(JSONObject object) {
            if (object != null) {
                js = object;
            } else {
                js = new JSONObject();
            }
        }

        /**
         * org.json rejects a null key or a non-finite number with an exception, which is dropped
         * here and leaves the object unchanged; a null value removes the key.
         */
        public JsonFormat put(String key, Object value) {
            try {
                js.put(key, value);
            } catch (Exception e) {
            }
            return this;
        }

        public JsonFormat put(String key, JSONObject value) {
            try {
                js.put(key, value);
            } catch (Exception e) {
            }

            return this;
        }

        /**
         * Nests the other builder's JSONObject by reference, so later puts on that builder change
         * this output too; a null builder is ignored.
         */
        public JsonFormat put(String key, JsonFormat value) {
            if (value != null) {
                try {
                    js.put(key, value.js);
                } catch (Exception e) {
                }
            }
            return this;
        }

        public JsonFormat put(String key, boolean value) {
            try {
                js.put(key, value);
            } catch (Exception e) {
            }
            return this;
        }

        public JsonFormat put(String key, int value) {
            try {
                js.put(key, value);
            } catch (Exception e) {
            }
            return this;
        }

        public JsonFormat put(String key, double value) {
            try {
                js.put(key, value);
            } catch (Exception e) {
            }
            return this;
        }

        public JsonFormat put(String key, long value) {
            try {
                js.put(key, value);
            } catch (Exception e) {
            }
            return this;
        }

        public JsonFormat fill(JsonFormat jsonFormat) {
            if (jsonFormat != null) {
                fill(jsonFormat.js);
            }
            return this;
        }

        /**
         * Copies every key of jsonObject into this object, overwriting keys both share; if a put
         * throws partway, keys already copied stay and the rest are skipped.
         */
        public JsonFormat fill(JSONObject jsonObject) {
            if (jsonObject != null) {
                try {
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (key != null) {
                            js.put(key, jsonObject.get(key));
                        }
                    }
                } catch (Exception e) {
                }
            }
            return this;
        }

        public JsonFormat put(String key, String value) {
            try {
                js.put(key, value);
            } catch (Exception e) {
            }
            return this;
        }

        /**
         * Returns null instead of throwing if serialisation fails.
         */
        public String build() {
            String buildJson = null;
            try {
                buildJson = js.toString();
            } catch (Exception e) {
            }
            return buildJson;
        }
    }
}
