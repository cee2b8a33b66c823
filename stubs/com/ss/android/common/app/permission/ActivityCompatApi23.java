// Stands in for the base SDK's permission.ActivityCompatApi23: the marker of a page that checks
// its own permission request codes.
package com.ss.android.common.app.permission;

public final class ActivityCompatApi23 {
    private ActivityCompatApi23() {
    }

    public interface RequestPermissionsRequestCodeValidator {
    }
}
