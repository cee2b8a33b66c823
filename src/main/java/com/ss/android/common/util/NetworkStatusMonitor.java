/*
 * Holds one lazily created instance that asks the utility NetworkUtils for type, availability and
 * Wi-Fi state on every call, with no caching or listening.
 */
package com.ss.android.common.util;

import android.content.Context;

import com.bytedance.common.utility.NetworkUtils;

/**
 * Answers the state of the active network, read from the system at each call.
 */
public class NetworkStatusMonitor {
    private static volatile NetworkStatusMonitor sInstance;
    private final Context mContext;

    private NetworkStatusMonitor(Context context) {
        // Keeps only the application context, so the singleton holds no activity.
        mContext = context.getApplicationContext();
    }

    public static NetworkStatusMonitor getIns(Context context) {
        // Double-checked locking on the volatile field creates the instance once; later contexts
        // are ignored.
        if (sInstance == null) {
            synchronized (NetworkStatusMonitor.class) {
                if (sInstance == null) {
                    sInstance = new NetworkStatusMonitor(context);
                }
            }
        }
        return sInstance;
    }

    public NetworkUtils.NetworkType getNetworkType() {
        return NetworkUtils.getNetworkType(mContext);
    }

    public boolean isNetworkOn() {
        return NetworkUtils.isNetworkAvailable(mContext);
    }

    public boolean isWifiOn() {
        return NetworkUtils.isWifi(mContext);
    }
}
