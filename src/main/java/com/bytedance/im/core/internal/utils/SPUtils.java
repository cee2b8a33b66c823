package com.bytedance.im.core.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.im.core.client.IMClient;

/**
 * The SDK's stored state, one preferences file per signed-in user.
 */
public final class SPUtils {

    private static final String KEY_IM_INIT = "im_init_";
    private static final String KEY_RESET_TIME = "reset_time";
    private static final String KEY_RESET_COUNT = "reset_count";
    private static final String KEY_CURSOR = "cursor_";

    private static final SPUtils sInstance = new SPUtils();

    private SPUtils() {
    }

    public static SPUtils get() {
        return sInstance;
    }

    private SharedPreferences sp() {
        return IMClient.inst().getContext().getSharedPreferences(
                "im_sdk_" + IMClient.inst().getBridge().getUid(), Context.MODE_PRIVATE);
    }

    public boolean isImInit(int inbox) {
        return sp().getBoolean(KEY_IM_INIT + inbox, false);
    }

    public void setImInit(int inbox, boolean init) {
        sp().edit().putBoolean(KEY_IM_INIT + inbox, init).apply();
    }

    /**
     * Where the next pull by user of the inbox starts.
     */
    public long getCursor(int inbox) {
        return sp().getLong(KEY_CURSOR + inbox, 0);
    }

    public void setCursor(int inbox, long cursor) {
        sp().edit().putLong(KEY_CURSOR + inbox, cursor).apply();
    }

    public long getResetTime() {
        return sp().getLong(KEY_RESET_TIME, 0);
    }

    public int getResetCount() {
        return sp().getInt(KEY_RESET_COUNT, 0);
    }

    /**
     * Forgets everything stored for the user, so the next login starts over; the reset itself is
     * counted and timed.
     */
    public void reset() {
        int count = getResetCount();
        sp().edit().clear()
                .putLong(KEY_RESET_TIME, System.currentTimeMillis())
                .putInt(KEY_RESET_COUNT, count + 1)
                .apply();
    }
}
