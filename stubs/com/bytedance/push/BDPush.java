// Stands in for the push SDK's BDPush. Push is a server service that is not rebuilt: the service
// keeps the configuration, starts and takes settings without doing anything, and hands a simulated
// notification click to the configured click listener.
package com.bytedance.push;

import android.content.Context;

import org.json.JSONObject;

public final class BDPush {
    private static final PushService SERVICE = new PushService();

    private BDPush() {
    }

    public static PushService getPushService() {
        return SERVICE;
    }

    public static final class PushService {
        private Configuration configuration;

        public void initOnApplication(Configuration configuration) {
            this.configuration = configuration;
        }

        public void start(String deviceId, String installId, String clientId) {
        }

        public void updateSettings(Context context, JSONObject settings) {
        }

        /** Simulates a click on the notification of body. */
        public void onNotificationClick(PushBody body) {
            if (configuration != null && configuration.clickListener != null) {
                configuration.clickListener.onClickPush(configuration.application, 0, body);
            }
        }
    }
}
