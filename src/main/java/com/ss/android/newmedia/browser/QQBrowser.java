/*
 * Launches a network URL in an installed Tencent browser. openUrl calls getBrowserInfo, which
 * probes package names in a fixed order to find a browser kind and version code. It then picks an
 * explicit activity by kind and version range, or lets chooseClassName resolve one for the custom
 * view action. Unusable input, no suitable install or a failed launch make openUrl return false.
 */
package com.ss.android.newmedia.browser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.util.Iterator;
import java.util.List;

public class QQBrowser extends BaseBrowser {

    public QQBrowser() {

    }

    public static final String KEY_PID = "KEY_PID";
    public static final String PID_ARTICLE_NEWS = "21272";
    public static final String MTT_ACTION = "com.tencent.QQBrowser.action.VIEW";
    /**
     * Lowest version accepted for the MTT kind; openUrl rejects older or unknown (-1) versions.
     */
    private static final int SUPPORT_3RD_PARTY_CALL_VERSION = 33;
    private static final String MTT_PACKAGE_QBX = "com.tencent.qbx";
    private static final String MTT_PACKAGE_QBX5 = "com.tencent.qbx5";
    private static final String MTT_PACKAGE_MTT = "com.tencent.mtt";
    private static final String MTT_PACKAGE_MTT_X86 = "com.tencent.mtt.x86";
    /**
     * BROWSER_MTT equals BrowserFactory.QQ_BROWSER_TYPE (both 2), which getBrowserInfo sets on its
     * first probe.
     */
    private static final int BROWSER_NONE = -1;
    private static final int BROWSER_QBX = 0;
    private static final int BROWSER_QBX5 = 1;
    private static final int BROWSER_MTT = 2;
    private static final int VERSION_420 = 420000;

    /**
     * Kind and version code found by getBrowserInfo, each -1 when nothing is found.
     */
    public static class BrowserInfo {
        public int browserType = BROWSER_NONE;
        public int ver = -1;
    }

    ;

    /**
     * Returns true once startActivity succeeds; null arguments, a non-http(s) URL, a parse failure
     * or no usable browser give false.
     */
    @Override
    public boolean openUrl(Context context, String url) {
        if (null == context || null == url) {
            return false;
        }
        if (!URLUtil.isNetworkUrl(url)) {
            return false;
        }

        Uri oldUrl = null;
        try {
            oldUrl = Uri.parse(url);
        } catch (Exception e) {
            return false;
        }

        BrowserInfo info = getBrowserInfo(context);
        if (info.browserType == BROWSER_NONE) {
            return false;
        }

        if (info.browserType == BROWSER_MTT
                && info.ver < SUPPORT_3RD_PARTY_CALL_VERSION) {
            return false;
        }

        // MTT by version: 33 to 39 opens MainActivity, 40 to 45 opens SplashActivity, and 46 and
        // up switches to MTT_ACTION; e.g. version 421000 from the first probe takes the last
        // branch.
        Intent intent = null;
        intent = new Intent(Intent.ACTION_VIEW);
        if (info.browserType == BROWSER_MTT) {
            if (info.ver >= 33 && info.ver <= 39) {
                intent.setClassName("com.tencent.mtt",
                        "com.tencent.mtt.MainActivity");
            } else if (info.ver >= 40 && info.ver <= 45) {
                intent.setClassName("com.tencent.mtt",
                        "com.tencent.mtt.SplashActivity");
            } else if (info.ver >= 46) {
                // If chooseClassName finds no class, this intent stays implicit and the system
                // resolves MTT_ACTION itself.
                intent = new Intent(MTT_ACTION);
                BrowserPackageInfo packageInfo = this.chooseClassName(context);
                if (packageInfo != null && !TextUtils.isEmpty(packageInfo.classname)) {
                    intent.setClassName(packageInfo.packagename, packageInfo.classname);
                }
            }
        } else if (info.browserType == BROWSER_QBX5) {
            // Only version codes 1 and 2 get a component; other versions keep a plain ACTION_VIEW
            // that any URL handler may take.
            if (info.ver == 1) {
                intent.setClassName("com.tencent.qbx5",
                        "com.tencent.qbx5.MainActivity");
            } else if (info.ver == 2) {
                intent.setClassName("com.tencent.qbx5",
                        "com.tencent.qbx5.SplashActivity");
            }
        } else if (info.browserType == BROWSER_QBX) {
            // Versions 4 to 6 open SplashActivity and versions above 6 use MTT_ACTION; below 4 the
            // intent stays a plain ACTION_VIEW.
            if (info.ver >= 4 && info.ver <= 6) {
                intent.setClassName("com.tencent.qbx",
                        "com.tencent.qbx.SplashActivity");
            } else if (info.ver > 6) {
                intent = new Intent(MTT_ACTION);
                BrowserPackageInfo packageInfo = chooseClassName(context);
                if (packageInfo != null && !TextUtils.isEmpty(packageInfo.classname)) {
                    intent.setClassName(packageInfo.packagename, packageInfo.classname);
                }
            }
        } else {
            intent = new Intent(MTT_ACTION);
            BrowserPackageInfo packageInfo = chooseClassName(context);
            if (packageInfo != null && !TextUtils.isEmpty(packageInfo.classname)) {
                intent.setClassName(packageInfo.packagename, packageInfo.classname);
            }
        }
        // Set after the branches so that replaced intents also carry the URL and the KEY_PID
        // extra.
        intent.setData(oldUrl);
        intent.putExtra(KEY_PID, PID_ARTICLE_NEWS);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException activityEx) {
            return false;
        }
        return true;
    }

    /**
     * Never returns null; the kind and version stay -1 when no probe succeeds or when an
     * unexpected exception is caught and printed.
     */
    public BrowserInfo getBrowserInfo(Context context) {
        BrowserInfo info = new BrowserInfo();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = null;
            // A QQ Browser newer than VERSION_420 is taken right away
            try {
                packageInfo = pm.getPackageInfo(MTT_PACKAGE_MTT, 0);
                info.browserType = BrowserFactory.QQ_BROWSER_TYPE;
                // At or below VERSION_420 the method goes on: the probes below run, an installed
                // qbx or qbx5 overrides the kind, and otherwise com.tencent.mtt is found again as
                // BROWSER_MTT.
                if (packageInfo != null && packageInfo.versionCode > VERSION_420) {
                    info.ver = packageInfo.versionCode;
                    return info;
                }
            } catch (PackageManager.NameNotFoundException e) {

            }
            // Otherwise try the known packages in order
            try {
                // Each probe runs only after the previous one throws NameNotFoundException, so the
                // first installed of qbx, qbx5, mtt and mtt.x86 wins.
                packageInfo = pm.getPackageInfo(MTT_PACKAGE_QBX, 0);
                info.browserType = BROWSER_QBX;
            } catch (PackageManager.NameNotFoundException e) {
                try {
                    packageInfo = pm.getPackageInfo(MTT_PACKAGE_QBX5, 0);
                    info.browserType = BROWSER_QBX5;
                } catch (PackageManager.NameNotFoundException e1) {
                    try {
                        packageInfo = pm.getPackageInfo(MTT_PACKAGE_MTT, 0);
                        info.browserType = BROWSER_MTT;
                    } catch (PackageManager.NameNotFoundException e2) {
                        try {
                            packageInfo = pm.getPackageInfo(
                                    MTT_PACKAGE_MTT_X86, 0);
                            info.browserType = BROWSER_MTT;
                        } catch (Exception e3) {

                            try {
                                // Last resort: any package resolved for MTT_ACTION counts as the
                                // MTT kind.
                                BrowserPackageInfo chosen = this.chooseClassName(context);
                                if (chosen != null && !TextUtils.isEmpty(chosen.packagename)) {
                                    packageInfo = pm.getPackageInfo(chosen.packagename, 0);
                                    info.browserType = BROWSER_MTT;
                                }
                            } catch (Exception e5) {

                            }
                        }
                    }
                }
            }
            // ver comes from the last lookup that returned a package.
            if (packageInfo != null) {
                info.ver = packageInfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    ;


    /**
     * Empty strings mean nothing was chosen; callers test classname or packagename with
     * TextUtils.isEmpty.
     */
    private static class BrowserPackageInfo {
        public String classname = "";
        public String packagename = "";
    }

    ;

    /**
     * Returns null only when nothing resolves MTT_ACTION. A package containing com.tencent.mtt (so
     * also the x86 one) is returned at once. Otherwise the last package containing com.tencent.qbx
     * (qbx5 too) is kept, or the empty-string instance comes back.
     */
    private BrowserPackageInfo chooseClassName(Context context) {
        Intent intent = new Intent(MTT_ACTION);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        if (activities.size() <= 0) {
            return null;
        }
        BrowserPackageInfo packageinfo = new BrowserPackageInfo();
        Iterator<ResolveInfo> iter = activities.iterator();
        while (iter.hasNext()) {
            ResolveInfo info = iter.next();
            String packname = info.activityInfo.packageName;
            if (packname.contains(MTT_PACKAGE_MTT)) {
                packageinfo.classname = info.activityInfo.name;
                packageinfo.packagename = info.activityInfo.packageName;
                return packageinfo;
            } else if (packname.contains(MTT_PACKAGE_QBX)) {
                packageinfo.classname = info.activityInfo.name;
                packageinfo.packagename = info.activityInfo.packageName;
            }
        }

        return packageinfo;
    }

    ;


    @Override
    public String getEventLable() {
        return "open_qq";
    }
}
