// Stands in for the analytics SDK's DeviceRegisterManager: the device id that AppLog keeps.
package com.ss.android.deviceregister;

import com.ss.android.common.applog.AppLog;

public final class DeviceRegisterManager {
    private DeviceRegisterManager() {
    }

    public static String getDeviceId() {
        return AppLog.getServerDeviceId();
    }
}
