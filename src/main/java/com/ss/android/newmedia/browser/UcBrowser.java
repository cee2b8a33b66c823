/*
 * Hands a network URL to an installed UC browser through two custom LOADURL actions, trying the
 * com.UCMobile action before the com.uc.browser one. In each pass the first resolved activity
 * whose package name contains "uc", in any case, gets an intent bound to that package. The intent
 * carries the URL, a pd extra naming the calling package and FLAG_ACTIVITY_NEW_TASK, which a
 * non-activity context needs. Exceptions in a pass are swallowed, so the next pass, or false,
 * follows.
 */
package com.ss.android.newmedia.browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.webkit.URLUtil;

import java.util.List;

public class UcBrowser extends BaseBrowser {

    public UcBrowser() {

    }

    @Override
    public boolean openUrl(Context context, String url) {
        if (null == context || null == url) {
            return false;
        }
        if (!URLUtil.isNetworkUrl(url)) {
            return false;
        }
        PackageManager defaultpm = context.getPackageManager();

        String sourcePackageName = context.getPackageName();
        try {
            // MATCH_DEFAULT_ONLY keeps only activities that accept implicit intents for this
            // action.
            List<ResolveInfo> infos = defaultpm.queryIntentActivities(new Intent("com.UCMobile.intent.action.LOADURL"), PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
            for (ResolveInfo info : infos) {
                String packageName = null;
                if (info != null && info.activityInfo != null) {
                    packageName = info.activityInfo.packageName;
                }

                // The first package that matches wins, and the method returns right away, skipping
                // the second action.
                if (packageName != null && packageName.length() != 0
                        && packageName.toLowerCase().contains("uc")) {
                    Intent resIntent = new Intent("com.UCMobile.intent.action.LOADURL");
                    resIntent.putExtra("UC_LOADURL", url);
                    resIntent.putExtra("pd", "addon:" + sourcePackageName);
                    resIntent.setPackage(packageName);
                    resIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // If startActivity throws, the catch below ends this pass and the second
                    // action is tried.
                    context.startActivity(resIntent);
                    return true;
                }
            }
        } catch (Exception e) {
        }

        try {
            List<ResolveInfo> infos = defaultpm.queryIntentActivities(new Intent("com.uc.browser.intent.action.LOADURL"), PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
            for (ResolveInfo info : infos) {
                String packageName = null;
                if (info != null && info.activityInfo != null) {
                    packageName = info.activityInfo.packageName;
                }
                if (packageName != null && packageName.length() != 0
                        && packageName.toLowerCase().contains("uc")) {

                    PackageInfo pi = defaultpm.getPackageInfo(packageName, 0);
                    int versionCode = 0;
                    if (pi != null) {
                        versionCode = pi.versionCode;
                    }
                    // From version code 30 on the URL is passed with the ext:cm_page/ prefix
                    Intent resIntent = new Intent("com.uc.browser.intent.action.LOADURL");
                    // A missing PackageInfo leaves version 0, so the bare URL goes out; from
                    // version 30 on, the URL is sent as ext:cm_page/ followed by the URL.
                    if (versionCode < 30) {
                        resIntent.putExtra("UC_LOADURL", url);
                    } else {
                        resIntent.putExtra("UC_LOADURL", "ext:cm_page/" + url);
                    }
                    resIntent.putExtra("time_stamp", System.currentTimeMillis());
                    resIntent.putExtra("pd", "addon:" + sourcePackageName);
                    resIntent.setPackage(packageName);
                    resIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(resIntent);
                    return true;
                }
            }
        } catch (Exception e) {
        }

        // Reached when no matching package resolves for either action or when both passes threw.
        return false;
    }

    @Override
    public String getEventLable() {
        return "open_uc";
    }
}
