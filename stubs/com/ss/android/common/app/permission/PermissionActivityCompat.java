// Stands in for the base SDK's permission.PermissionActivityCompat: a page told of permission
// results.
package com.ss.android.common.app.permission;

public final class PermissionActivityCompat {
    private PermissionActivityCompat() {
    }

    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
