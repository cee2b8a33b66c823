package com.a.b;

import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Checks that the app's manifest is set up for a keep-alive SDK.
 */
public class ManifestChecker {

    /** True when the manifest declares an activity, service or receiver in the package sdkName. */
    public static boolean checkConfig(Context context, String sdkName) throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS);
        for (ComponentInfo[] components : new ComponentInfo[][]{info.activities, info.services, info.receivers}) {
            if (components == null) {
                continue;
            }
            for (ComponentInfo component : components) {
                if (component.name.startsWith(sdkName + ".")) {
                    return true;
                }
            }
        }
        return false;
    }
}
