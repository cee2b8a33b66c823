// Stands in for the push SDK's AliveKeeper: keep-alive is not rebuilt, so keeping alive does nothing.
package com.bytedance.push.alive;

import android.content.Context;

public final class AliveKeeper {
    private static final AliveKeeper INSTANCE = new AliveKeeper();

    private AliveKeeper() {
    }

    public static AliveKeeper inst(Context context) {
        return INSTANCE;
    }

    public void doKeepAlive() {
    }
}
