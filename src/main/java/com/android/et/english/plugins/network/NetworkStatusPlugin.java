/*
 * Reports connectivity to Flutter over two channels. A method call answers the current state once,
 * and an event stream pushes a fresh state whenever the activity receives a connectivity
 * broadcast. registerWith wires both channels to one instance and registers the static receiver on
 * the registrar's activity; cancelReceiver has to be given that activity to undo the registration.
 * The sink set by onListen is static and shared with the receiver, which sends nothing while no
 * Dart listener is attached. Both paths map the active network to 0, 1 or 2 through
 * checkNetworkStatus.
 */
package com.android.et.english.plugins.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.et.english.MainApplication;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * 网络状态监测插件
 */
public class NetworkStatusPlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    private static final String NETWORK_STATUS_METHOD_CHANNEL = "com.et.tangyuan/reachability_method";
    private static final String NETWORK_STATUS_EVENT_CHANNEL = "com.et.tangyuan/reachability_event";
    /**
     * These are the values sent to Dart, and they are the only results checkNetworkStatus can
     * return.
     */
    public static final int NETWORK_DISABLE = 0;
    public static final int NETWORK_WIFI    = 1;
    public static final int NETWORK_MOBILE  = 2;

    public static String PLUGIN_KEY = NetworkStatusPlugin.class.getCanonicalName();

    private static PluginRegistry.Registrar mRegistrar;
    private static EventChannel.EventSink   mEventSink;

    private NetworkStatusPlugin(PluginRegistry.Registrar registrar) {
        mRegistrar = registrar;
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        NetworkStatusPlugin networkStatusPlugin = new NetworkStatusPlugin(registrar);

        MethodChannel methodChannel = new MethodChannel(registrar.messenger(), NETWORK_STATUS_METHOD_CHANNEL);
        methodChannel.setMethodCallHandler(networkStatusPlugin);

        EventChannel eventChannel = new EventChannel(registrar.messenger(), NETWORK_STATUS_EVENT_CHANNEL);
        eventChannel.setStreamHandler(networkStatusPlugin);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered at runtime for CONNECTIVITY_ACTION and stays registered until
        // cancelReceiver is called with this same activity.
        registrar.activity().registerReceiver(mNetworkStatusReceiver, filter);
    }

    private static BroadcastReceiver mNetworkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state is recomputed from ConnectivityManager rather than read from the intent
            // extras, so each event matches what currentReachabilityStatus would answer at that
            // moment.
            int networkStatus = checkNetworkStatus();
            if (mEventSink != null) {
                mEventSink.success(networkStatus);
            }
        }
    };

    public static void cancelReceiver(Activity context) {
        if (context != null) {
            context.unregisterReceiver(mNetworkStatusReceiver);
        }
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (methodCall.method) {
            case "currentReachabilityStatus":
                int networkStatus = checkNetworkStatus();
                result.success(networkStatus);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        // Only one sink is held. A new listen replaces the previous sink, and onCancel clears it
        // so that later broadcasts are dropped.
        mEventSink = eventSink;
    }

    @Override
    public void onCancel(Object o) {
        mEventSink = null;
    }

    public static int checkNetworkStatus() {
        Context context = MainApplication.getInstance().getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean innerHavaNet = false;
        if (info != null && info.isConnected()) {
            innerHavaNet = true;
        }


        // Any connected type other than mobile (Wi-Fi, Ethernet, VPN and so on) is reported as
        // NETWORK_WIFI. For example, no active network or a network that is not yet connected
        // gives 0, and a connected cellular network gives 2.
        if (innerHavaNet == false) {
            return NETWORK_DISABLE;
        } else {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_MOBILE;
            } else {
                return NETWORK_WIFI;
            }
        }
    }
}
