// Stands in for the night-mode library's NightModeManager: the app's night mode, its listeners,
// and the night bits of a context's configuration.
package com.ss.android.night;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.bytedance.common.utility.collection.WeakContainer;

public final class NightModeManager {
    private static final WeakContainer<Listener> sListeners = new WeakContainer<>();
    private static volatile boolean sNightMode;

    private NightModeManager() {
    }

    public interface Listener {
        void onNightModeChanged(boolean night);
    }

    public static void registerListener(Listener listener) {
        sListeners.add(listener);
    }

    public static void unregisterListener(Listener listener) {
        sListeners.remove(listener);
    }

    public static boolean isNightMode() {
        return sNightMode;
    }

    /** Tells the listeners when the mode changes. */
    public static void setNightMode(boolean night) {
        if (sNightMode != night) {
            sNightMode = night;
            for (Listener listener : sListeners) {
                listener.onNightModeChanged(night);
            }
        }
    }

    /** Sets the context's configuration to the current mode. */
    public static void updateConfiguration(Context context) {
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                | (sNightMode ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
