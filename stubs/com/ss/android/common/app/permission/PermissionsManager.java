// Stands in for the base SDK's permission.PermissionsManager: answers a request at once from the
// permissions that the app holds, without asking the user.
package com.ss.android.common.app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public final class PermissionsManager {
    private static final PermissionsManager INSTANCE = new PermissionsManager();

    private PermissionsManager() {
    }

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** onGranted when every permission is held, else onDenied for each one that is not. */
    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
            PermissionsResultAction action) {
        boolean granted = true;
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                granted = false;
                action.onDenied(permission);
            }
        }
        if (granted) {
            action.onGranted();
        }
    }

    public void requestPermissionsIfNecessaryForResult(Fragment fragment, String[] permissions,
            PermissionsResultAction action) {
        requestPermissionsIfNecessaryForResult(fragment.getActivity(), permissions, action);
    }

    /** Requests are answered at once, so no action waits for the system's answer. */
    public void notifyPermissionsChange(Activity activity, String[] permissions, int[] grantResults) {
    }
}
