/*
 * Sets up the analytics logging library, and only in the main process. An AppLogContext is built
 * from package meta-data and PackageInfo, and its version name is copied into a static field. A
 * default network client is installed, then the context, channel and A/B version are passed to
 * AppLog, with AppLog.init called last. AppLogContext then answers the library's queries, mostly
 * from fields filled once in its constructor. In other processes appLogContext and versionName
 * stay null.
 */
package com.android.et.english.help;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.et.english.AppConstants;
import com.android.et.english.MainApplication;
import com.android.et.english.R;
import com.android.et.english.utils.ProcessUtil;
import com.bytedance.article.common.network.SSNetworkClient;
import com.bytedance.common.utility.NetworkClient;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.agilelogger.ALog;
import com.ss.android.common.AppContext;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.UrlConfig;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class AppLogHelper {

    static final String TAG = "AppLogHelper";
    public static AppLogContext appLogContext;
    public static String versionName;

    public static void init(Context context) {
        if (!ProcessUtil.isMainProcess(context)) {
            return;
        }
        // Built first because both versionName and the A/B version below are read from it.
        appLogContext = new AppLogContext(context);
        versionName = appLogContext.mVersionName;

        NetworkClient.setDefault(new SSNetworkClient());

        AppLog.setAppContext(appLogContext);
        AppLog.setChannel(AppInfoHelper.getChannel());
        AppLog.setAbSDKVersion(appLogContext.getAbVersion());

        AppLog.init(context, true, UrlConfig.CHINA);
    }


    public static class AppLogContext implements AppContext {
        private int mVersionCode;
        private int mUpdateVersionCode;
        private String mDeviceId;
        private String mVersionName;
        private Context context;
        private int mManifestVersionCode;
        private String mManifestVersion;
        private String mAbVersion;

        public AppLogContext(@NotNull Context context) {
            this.context = context;
            initDeviceIdAndVersionInfo();
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public String getStringAppName() {
            return context.getString(R.string.app_name);
        }

        @Override
        public String getVersion() {
            return mVersionName;
        }

        @Override
        public String getChannel() {
            return AppInfoHelper.getChannel();
        }

        @Override
        public String getTweakedChannel() {
            return AppInfoHelper.getChannel();
        }

        @Override
        public int getVersionCode() {
            return mVersionCode;
        }

        @Override
        public String getDeviceId_2() {
            return mDeviceId;
        }

        @Override
        public int getUpdateVersionCode() {
            return mUpdateVersionCode;
        }

        @Override
        public int getManifestVersionCode() {
            return mManifestVersionCode;
        }

        @Override
        public String getManifestVersion() {
            return mManifestVersion;
        }

        /**
         * Returns the cached value if there is one; otherwise it parses the JSON stored under
         * flutter.et_settings in FlutterSharedPreferences and caches its ab_version. optString
         * gives an empty string when that field is absent, and the empty string is cached too. A
         * missing key, a null string or JSON that does not parse returns null without caching, so
         * the file is read again on the next call.
         */
        @Override
        public String getAbVersion() {
            // AB版本号
            if (mAbVersion != null) return mAbVersion;
            SharedPreferences sharedPreferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
            if (sharedPreferences.contains("flutter.et_settings")) {
                String json = sharedPreferences.getString("flutter.et_settings", null);
                if (json != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        mAbVersion = jsonObject.optString("ab_version");
                        return mAbVersion;
                    } catch (Exception e) {
                        ALog.e(TAG, "getAbVersion error:", e);
                        return null;
                    }
                }
            }
            return null;
        }

        @Override
        public String getAbClient() {
            return null;
        }

        @Override
        public String getAbFeature() {
            return null;
        }

        @Override
        public long getAbFlag() {
            return 0;
        }

        @Override
        public String getAbGroup() {
            return null;
        }

        @Override
        public int getAid() {
            return AppConstants.APP_ID;
        }

        @Override
        public String getAppName() {
            return "tangyuan";
        }

        @Override
        public String getFeedbackAppKey() {
            return null;
        }


        /**
         * Each lookup has its own try, so a failure only leaves that field at its default.
         * Meta-data wins for version name and code, with PackageInfo as the fallback.
         */
        private void initDeviceIdAndVersionInfo() {
            PackageInfo packageInfo = null;
            try {
                packageInfo = MainApplication.getInstance().getPackageManager().getPackageInfo(MainApplication.getInstance().getPackageName(), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bundle bundle = null;
            try {
                bundle = MainApplication.getInstance().getPackageManager().getApplicationInfo(MainApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (Exception ignored) {
            }
            try {
                // A missing bundle or key gives null, which lets the PackageInfo fallback below
                // apply.
                mVersionName = (String) getObject(bundle, "SS_VERSION_NAME");
            } catch (Exception ignored) {
            }
            if (StringUtils.isEmpty(mVersionName) && packageInfo != null) {
                mVersionName = packageInfo.versionName;
            }
            try {
                // A missing key gives null, and unboxing it throws NullPointerException; that is
                // swallowed and leaves the code at 0, so the fallback below takes over.
                mVersionCode = (Integer) getObject(bundle, "SS_VERSION_CODE");
            } catch (Exception ignored) {
            }
            // 0 and -1 both count as unset; with no SS_VERSION_CODE entry and no PackageInfo, for
            // example, the code becomes 1.
            if (mVersionCode == -1 || mVersionCode == 0) {
                if (packageInfo != null) {
                    mVersionCode = packageInfo.versionCode;
                } else {
                    mVersionCode = 1;
                }
            }
            try {
                // There is no fallback here, so a missing UPDATE_VERSION_CODE leaves this at 0.
                mUpdateVersionCode = (Integer) getObject(bundle, "UPDATE_VERSION_CODE");
            } catch (Exception ignored) {
            }

            if (packageInfo != null) {
                mManifestVersionCode = packageInfo.versionCode;
                mManifestVersion = packageInfo.versionName;
            }

            // No other line in this class assigns the device id, so getDeviceId_2 returns an empty
            // string rather than null.
            if (mDeviceId == null) {
                mDeviceId = "";
            }
            // This is the last resort when neither source gave a name, so getVersion never returns
            // null.
            if (mVersionName == null) {
                mVersionName = "-1";
            }
        }

        /**
         * Returns null when the bundle could not be loaded, so callers only handle a null value
         * and never a null bundle.
         */
        public static Object getObject(Bundle bundle, String key) {
            if (bundle != null) {
                return bundle.get(key);
            }
            return null;
        }
    }


}
