// Stands in for the APM SDK's Apm: performance monitoring that uploads to the monitor server, an
// analytics upload service that is not rebuilt. It keeps the context and the start config, and
// starts no collection.
package com.bytedance.apm;

import android.content.Context;
import android.util.Log;

import com.bytedance.apm.config.ApmStartConfig;

public final class Apm {
    private static final Apm INSTANCE = new Apm();

    private Context mContext;
    private ApmStartConfig mConfig;

    private Apm() {
    }

    public static Apm getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public void start(ApmStartConfig config) {
        mConfig = config;
        Log.i("Apm", "APM not started: its upload service is not rebuilt");
    }
}
