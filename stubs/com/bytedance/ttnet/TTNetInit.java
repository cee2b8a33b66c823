// Stands in for TTNet's TTNetInit: keeps the app's depend and hands the hooks to NetworkParams.
// Requests go through okhttp (see RetrofitUtils), so there is no native stack to start.
package com.bytedance.ttnet;

import android.app.Application;
import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.NetworkParams;

public final class TTNetInit {
    private static volatile ITTNetDepend sDepend;

    private TTNetInit() {
    }

    public static void setTTNetDepend(ITTNetDepend depend) {
        sDepend = depend;
    }

    public static void tryInitTTNet(Context context, Application application,
            NetworkParams.ApiProcessHook apiProcessHook, NetworkParams.MonitorProcessHook monitorHook,
            NetworkParams.ApiRequestInterceptor requestInterceptor, boolean isMainProcess) {
        if (apiProcessHook != null) {
            NetworkParams.setApiProcessHook(apiProcessHook);
        }
        if (monitorHook != null) {
            NetworkParams.setMonitorProcessHook(monitorHook);
        }
        if (requestInterceptor != null) {
            NetworkParams.setApiRequestInterceptor(requestInterceptor);
        }
    }
}
