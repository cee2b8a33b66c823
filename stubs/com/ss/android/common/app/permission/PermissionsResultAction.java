// Stands in for the base SDK's permission.PermissionsResultAction: told how a permission request
// ended.
package com.ss.android.common.app.permission;

public abstract class PermissionsResultAction {
    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
