// Stands in for the base utility library's NetworkUtils: the kind of the active network, read from
// ConnectivityManager.
package com.bytedance.common.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public final class NetworkUtils {

    public enum NetworkType {
        NONE, MOBILE, WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G;

        public int getValue() {
            return ordinal();
        }

        public boolean isAvailable() {
            return this != NONE;
        }
    }

    public enum CompressType {
        GZIP, DEFLATER
    }

    private NetworkUtils() {
    }

    public static NetworkType getNetworkTypeFast(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkTypeFast(context) != NetworkType.NONE;
    }

    public static boolean isWifi(Context context) {
        return getNetworkTypeFast(context) == NetworkType.WIFI;
    }

    public static boolean isWifiFast(Context context) {
        return isWifi(context);
    }

    public static boolean is2G(Context context) {
        return getNetworkType(context) == NetworkType.MOBILE_2G;
    }

    /** As getNetworkTypeFast, with a mobile network told apart by its generation. */
    public static NetworkType getNetworkType(Context context) {
        NetworkType type = getNetworkTypeFast(context);
        if (type != NetworkType.MOBILE) {
            return type;
        }
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        switch (manager.getActiveNetworkInfo().getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.MOBILE_4G;
            default:
                return NetworkType.MOBILE;
        }
    }

    public static String getNetworkAccessType(Context context) {
        return getNetworkAccessType(getNetworkType(context));
    }

    /** "wifi", "2g", "3g", "4g", "mobile", or "" with no network. */
    public static String getNetworkAccessType(NetworkType type) {
        switch (type) {
            case WIFI:
                return "wifi";
            case MOBILE_2G:
                return "2g";
            case MOBILE_3G:
                return "3g";
            case MOBILE_4G:
                return "4g";
            case MOBILE:
                return "mobile";
            default:
                return "";
        }
    }

    /** The Wi-Fi MAC address, or null when it can't be read. */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Throwable t) {
            return null;
        }
    }
}
