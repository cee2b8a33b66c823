// Stands in for the router SDK's SmartRouter: an activity's intent is converted once into the
// router's form, a copy that carries the router's mark.
package com.bytedance.router;

import android.content.Intent;

public final class SmartRouter {
    private static final String KEY_SMART = "smart_router_intent";

    private SmartRouter() {
    }

    public static boolean isSmartIntent(Intent intent) {
        return intent == null || intent.getBooleanExtra(KEY_SMART, false);
    }

    public static Intent smartIntent(Intent intent) {
        return new Intent(intent).putExtra(KEY_SMART, true);
    }
}
