// Stands in for the account SDK's TTTokenManager. Sign-in is not rebuilt here: no token is ever
// fetched or refreshed, so the token hosts and config are not kept.
package com.ss.android.token;

import android.content.Context;

import java.util.List;

public final class TTTokenManager {
    private TTTokenManager() {
    }

    public static void addConfigHost(List<String> hosts) {
    }

    public static void initialize(Context context, TTTokenConfig config) {
    }
}
