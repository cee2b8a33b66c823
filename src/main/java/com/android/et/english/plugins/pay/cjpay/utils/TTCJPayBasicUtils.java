/*
 * Gathers client facts for the pay requests: local IPv4 address, device and Android ids, network
 * access type, user agent and app label. It also shows short toasts. getIp, getDeviceId and getUA
 * never read their context argument, so their result does not depend on it.
 */
package com.android.et.english.plugins.pay.cjpay.utils;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.common.utility.NetworkUtils;
import com.ss.android.common.applog.AppLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device, network and toast helpers of the pay requests. Every method accepts a null context.
 */
public class TTCJPayBasicUtils {

    // The first IPv4 address of this device that is not a loopback one, or "".
    public static String getIp(Context context) {
        try {
            // Interfaces and addresses are visited in the order the system lists them, so with
            // several networks up the chosen address depends on that order; IPv6 addresses are
            // skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while listing interfaces falls through to the empty string.
            e.printStackTrace();
        }
        return "";
    }

    public static String getDeviceId(Context context) {
        // Taken from AppLog's server device id; the context is not used.
        return AppLog.getServerDeviceId();
    }

    public static String getAndroidId(Context context) {
        return context == null ? "" : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // The "ac" value: "wifi", "4g", "mobile" ..., or "" without a network.
    public static String getNetworkState(Context context) {
        return context == null ? "" : NetworkUtils.getNetworkAccessType(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return context != null && NetworkUtils.isNetworkAvailable(context);
    }

    public static String getUA(Context context) {
        // Reads the runtime's http.agent system property, its default HTTP user agent, or "" when
        // it is unset.
        return System.getProperty("http.agent", "");
    }

    public static String getAppName(Context context) {
        return context == null ? "" : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static void displayToast(Context context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    // Ids that are not string resources (TTCJPayException(1)) show nothing.
    public static void displayToast(Context context, int resId) {
        try {
            // With a null context, null is passed on, and the string overload then shows nothing.
            displayToast(context, context == null ? null : context.getString(resId));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
}
