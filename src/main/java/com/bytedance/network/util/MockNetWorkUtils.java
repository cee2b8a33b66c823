/*
 * Reports the current network type, preferring a mock value kept in local settings over the
 * device's real state. The mock is stored as an enum constant name and converted back on each
 * read. getNetworkType falls back to NetworkUtils with the application context from
 * ServiceManager, and isMobileNetwork is built on getNetworkType.
 */
package com.bytedance.network.util;

import android.text.TextUtils;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.services.app.common.context.api.AppCommonContext;

public class MockNetWorkUtils {

    public static NetworkUtils.NetworkType getMockNetworkType() {
        String networkType = SettingsManager.obtain(MockNetWorkLocalSettings.class).getMockNetworkType();
        if (!TextUtils.isEmpty(networkType)) {
            // valueOf throws IllegalArgumentException if the stored text is not exactly a constant
            // name.
            return NetworkUtils.NetworkType.valueOf(networkType);
        }
        return NetworkUtils.NetworkType.NONE;
    }

    public static void setMockNetworkType(NetworkUtils.NetworkType networkType) {
        // Stores name(), the form valueOf reads back; for example, WIFI is saved as "WIFI".
        SettingsManager.obtain(MockNetWorkLocalSettings.class).setMockNetworkType(networkType.name());
    }

    public static NetworkUtils.NetworkType getNetworkType() {
        NetworkUtils.NetworkType mockNetworkType = getMockNetworkType();
        // NONE doubles as "no mock", so a stored mock of NONE still falls through to the real
        // lookup.
        if (mockNetworkType != NetworkUtils.NetworkType.NONE) {
            return mockNetworkType;
        } else {
            return NetworkUtils.getNetworkTypeFast(ServiceManager.getService(AppCommonContext.class).getContext());
        }
    }

    public static boolean isMobileNetwork() {
        NetworkUtils.NetworkType networkType = getNetworkType();
        // Any type other than NONE and WIFI counts as mobile, whether it is mocked or real.
        return networkType != NetworkUtils.NetworkType.NONE && networkType != NetworkUtils.NetworkType.WIFI;
    }
}
