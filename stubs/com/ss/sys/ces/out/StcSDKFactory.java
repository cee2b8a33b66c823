// Stands in for the security SDK's StcSDKFactory. The security service is not rebuilt here: the
// SDK takes the region, session and ids and reports nothing.
package com.ss.sys.ces.out;

import android.content.Context;

public final class StcSDKFactory {
    private static final ISdk SDK = new ISdk() {
        @Override
        public void SetRegionType(int type) {
        }

        @Override
        public void setSession(String session) {
        }

        @Override
        public void setParams(String deviceId, String installId) {
        }

        @Override
        public void reportNow(String scene) {
        }
    };

    private StcSDKFactory() {
    }

    public static ISdk getSDK(Context context, long appId) {
        return SDK;
    }
}
