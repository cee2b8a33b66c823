// Stands in for the APM SDK's MonitorCommon: the ALog upload goes to the analytics upload service,
// which is not rebuilt, so the request is only logged and nothing is sent.
package com.bytedance.framwork.core.monitor;

import android.util.Log;

import com.bytedance.crash.IUploadCallback;

public final class MonitorCommon {
    private MonitorCommon() {
    }

    /**
     * beginTime and endTime are in seconds. A callback is told the upload did not happen.
     */
    public static void activeUploadAlog(String alogDir, long beginTime, long endTime, String scene,
                                        IUploadCallback callback) {
        Log.i("MonitorCommon", "ALog upload not sent: " + alogDir + " " + beginTime + "-" + endTime + " " + scene);
        if (callback != null) {
            callback.afterUpload(false);
        }
    }
}
