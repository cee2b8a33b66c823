// Stands in for the launcher badge SDK's RedBadgerManager: launcher badges are not rebuilt, so
// applying a count does nothing.
package com.ss.android.newmedia.redbadge;

import android.content.Context;

public final class RedBadgerManager {
    private static final RedBadgerManager INSTANCE = new RedBadgerManager();

    private RedBadgerManager() {
    }

    public static RedBadgerManager inst() {
        return INSTANCE;
    }

    public void applyCount(Context context, int count) {
    }
}
