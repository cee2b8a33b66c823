/*
 * Answers the share SDK's permission checks and requests by delegating to the app's
 * PermissionsManager singleton. requestPermissions wraps the SDK's RequestPermissionsCallback in a
 * PermissionsResultAction. That way each grant or denial reported by the manager flows back to the
 * SDK, and the ShareContent argument is not used.
 */
package com.android.et.english.plugins.share.config;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ug.sdk.share.api.callback.RequestPermissionsCallback;
import com.bytedance.ug.sdk.share.api.depend.ISharePermissionConfig;
import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.app.permission.PermissionsResultAction;

public class SharePermissionConfigImpl implements ISharePermissionConfig {
    @Override
    public boolean hasPermission(Context context, String permission) {
        return PermissionsManager.getInstance().hasPermission(context, permission);
    }

    @Override
    public void requestPermissions(Activity activity, String[] strings, ShareContent shareContent, final RequestPermissionsCallback callback) {
        // The string array is passed straight through as the list of permission names to request.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, strings, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                // A null callback is allowed; the outcome is then simply not reported.
                if (callback != null) {
                    callback.onGranted();
                }
            }

            @Override
            public void onDenied(String permission) {
                // Each denial carries one permission name, passed on as-is.
                if (callback != null) {
                    callback.onDenied(permission);
                }
            }
        });
    }
}
