// Stands in for the base SDK's permission.PermissionsManager: a request for permissions that the app
// doesn't hold asks the system for them and keeps the action, which the page's
// onRequestPermissionsResult answers through notifyPermissionsChange.
package com.ss.android.common.app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class PermissionsManager {
    /** Bits 8-15 zero: the pages hand such results on to notifyPermissionsChange. */
    private static final int REQUEST_CODE = 1;
    private static final PermissionsManager INSTANCE = new PermissionsManager();

    /** The requests whose actions wait for the system's answer. */
    private final List<Request> mPending = new ArrayList<>();

    private static final class Request {
        final Activity activity;
        final List<String> permissions;
        final PermissionsResultAction action;

        Request(Activity activity, List<String> permissions, PermissionsResultAction action) {
            this.activity = activity;
            this.permissions = permissions;
            this.action = action;
        }
    }

    private PermissionsManager() {
    }

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** onGranted at once when every permission is held; else asks the system for those that are not. */
    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
            PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        mPending.add(new Request(activity, missing, action));
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void requestPermissionsIfNecessaryForResult(Fragment fragment, String[] permissions,
            PermissionsResultAction action) {
        requestPermissionsIfNecessaryForResult(fragment.getActivity(), permissions, action);
    }

    /**
     * Answers each action waiting on the activity whose permissions the result covers: onGranted when all were
     * granted, else onDenied for each one refused.
     */
    public void notifyPermissionsChange(Activity activity, String[] permissions, int[] grantResults) {
        List<String> answered = Arrays.asList(permissions);
        List<Request> done = new ArrayList<>();
        synchronized (this) {
            for (Iterator<Request> it = mPending.iterator(); it.hasNext(); ) {
                Request request = it.next();
                if (request.activity == activity && answered.containsAll(request.permissions)) {
                    it.remove();
                    done.add(request);
                }
            }
        }
        for (Request request : done) {
            boolean granted = true;
            for (String permission : request.permissions) {
                int at = answered.indexOf(permission);
                if (at >= grantResults.length || grantResults[at] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    request.action.onDenied(permission);
                }
            }
            if (granted) {
                request.action.onGranted();
            }
        }
    }
}
