/*
 * Holds one lazily created instance with a client list. The first registration registers a
 * connectivity broadcast receiver on the application context, and removing the last client
 * unregisters it. Each broadcast reads the current network type once and hands it to every client.
 */
package com.ss.android.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bytedance.common.utility.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its registered clients the new network type each time connectivity changes. It listens
 * to the system only while it has clients.
 */
public class NetworkStatusSingletonMonitor {
    private static volatile NetworkStatusSingletonMonitor sInstance;
    private final Context mContext;
    private final List<NetworkStatusClient> mClients = new ArrayList<>();
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(mContext);
            // Iterates a copy, so a client may register or unregister inside its callback without
            // a ConcurrentModificationException.
            for (NetworkStatusClient client : new ArrayList<>(mClients)) {
                client.onNetworkStatusChanged(type);
            }
        }
    };

    public interface NetworkStatusClient {
        void onNetworkStatusChanged(NetworkUtils.NetworkType type);
    }

    private NetworkStatusSingletonMonitor(Context context) {
        mContext = context.getApplicationContext();
    }

    public static NetworkStatusSingletonMonitor getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NetworkStatusSingletonMonitor.class) {
                if (sInstance == null) {
                    sInstance = new NetworkStatusSingletonMonitor(context);
                }
            }
        }
        return sInstance;
    }

    public void registerClient(NetworkStatusClient client) {
        // Null and duplicate clients are ignored, so a client hears each change once and the
        // receiver is never registered twice.
        if (client == null || mClients.contains(client)) {
            return;
        }
        if (mClients.isEmpty()) {
            mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        mClients.add(client);
    }

    public void unregisterClient(NetworkStatusClient client) {
        // remove is false for an unknown client, so removing one never added leaves the receiver
        // registered.
        if (mClients.remove(client) && mClients.isEmpty()) {
            mContext.unregisterReceiver(mReceiver);
        }
    }
}
