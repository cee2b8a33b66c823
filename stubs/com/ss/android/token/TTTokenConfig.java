// Stands in for the account SDK's TTTokenConfig: the token refresh interval, signing and hosts.
// Sign-in is not rebuilt here, so no token is ever held and the settings steer nothing.
package com.ss.android.token;

import java.util.List;

public class TTTokenConfig {
    public TTTokenConfig setUpdateInterval(long interval) {
        return this;
    }

    public TTTokenConfig setTokenSign(boolean sign) {
        return this;
    }

    public TTTokenConfig addHostList(List<String> hosts) {
        return this;
    }
}
