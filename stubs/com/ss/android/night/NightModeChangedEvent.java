// Stands in for the night-mode library's NightModeChangedEvent: the message bus event that tells
// whether night mode is now on.
package com.ss.android.night;

public class NightModeChangedEvent {
    public final boolean isNightMode;

    public NightModeChangedEvent(boolean isNightMode) {
        this.isNightMode = isNightMode;
    }
}
