/*
 * Hears that the permissions were granted, or which one was denied.
 */
package com.bytedance.ug.sdk.share.api.callback;

public interface RequestPermissionsCallback {
    void onGranted();

    void onDenied(String permission);
}
