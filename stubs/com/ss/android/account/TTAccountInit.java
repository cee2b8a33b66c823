// Stands in for the account SDK's TTAccountInit: keeps the app's account config. Sign-in is not
// rebuilt here (see BDAccountDelegate).
package com.ss.android.account;

import com.ss.android.TTAccountConfig;

public final class TTAccountInit {
    private static volatile TTAccountConfig sConfig;

    private TTAccountInit() {
    }

    public static void init(TTAccountConfig config) {
        sConfig = config;
    }

    public static TTAccountConfig getConfig() {
        return sConfig;
    }
}
