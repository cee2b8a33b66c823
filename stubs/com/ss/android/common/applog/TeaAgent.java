// Stands in for the analytics SDK's TeaAgent: the same ids as AppLog.
package com.ss.android.common.applog;

public final class TeaAgent {
    private TeaAgent() {
    }

    public static String getServerDeviceId() {
        return AppLog.getServerDeviceId();
    }
}
