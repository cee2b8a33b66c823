/*
 * Application object that splits start-up by process. Every process initializes push first; the
 * main process then only starts Flutter loading, while any other process runs the full SDK init at
 * once. In the main process the full init waits for MainActivity, which calls it through the
 * static instance. The class also tracks a current activity and a badge count, and answers the
 * AbsApplication getters with fixed values, mostly null or 0.
 */
package com.android.et.english;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.android.et.english.help.ALogHelper;
import com.android.et.english.help.AccountHelper;
import com.android.et.english.help.AppDownloaderHelper;
import com.android.et.english.help.AppInfoHelper;
import com.android.et.english.help.AppLogHelper;
import com.android.et.english.help.ImageHelper;
import com.android.et.english.help.LarkHelper;
import com.android.et.english.help.MonitorHelper;
import com.android.et.english.help.ShareHelper;
import com.android.et.english.help.TTNetworkHelper;
import com.android.et.english.plugins.ab.AbSdkHelper;
import com.android.et.english.plugins.im.IMClientHelper;
import com.android.et.english.plugins.push.PushInitializer;
import com.android.et.english.video.VideoPreLoaderManager;
import com.android.et.english.wxapi.WXEntryActivity;
import com.ss.android.agilelogger.ALog;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.newmedia.redbadge.RedBadgerManager;

import io.flutter.view.FlutterMain;

import java.util.List;

public class MainApplication extends AbsApplication {
    /**
     * A process whose name differs from this, or has no name found, counts as non-main.
     */
    static final String MAIN_PROCESS = "com.android.et.english";
    private static MainApplication instance;

    /**
     * Taken when the class loads, in milliseconds, and stored as a double.
     */
    public static double launchStartTime = System.currentTimeMillis();

    boolean isMainProcess = true;

    /**
     * Set before the helpers run, so a repeat init call returns at once; it stays true even if a
     * helper throws.
     */
    boolean isInited = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else runs, so getInstance works during push and helper init.
        instance = this;
        PushInitializer.init(this);
        // getProcessName can return null; equals then gives false and the process takes the
        // non-main path.
        isMainProcess = MAIN_PROCESS.equals(getProcessName(this));
        if (isMainProcess) {
            // Only starts Flutter loading; the SDK helpers are set up later, when MainActivity
            // calls init.
            FlutterMain.startInitialization(this);
        } else {
            init();
        }
    }

    public void init() {
        if (isInited) {
            return;
        }
        isInited = true;
        ALogHelper.initALog(this);
        AppInfoHelper.initConfigs(this);
        AppLogHelper.init(this);
        TTNetworkHelper.init(this);
        ImageHelper.init(this);
        MonitorHelper.init(this);
        VideoPreLoaderManager.getInstance().init();
        AppDownloaderHelper.init(this);
        WXEntryActivity.registerApp(this);
        AbSdkHelper.init(this);
        AccountHelper.init(this);
        ShareHelper.init(this);
        LarkHelper.initLarkSSO(this);
        IMClientHelper.init(this);
        ALog.i("DeviceInfo", "device:" + Build.MODEL + "," + Build.VERSION.SDK_INT + "," + Build.BRAND);
    }

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Null until setCurrentActivity is called; nothing in this class changes it otherwise.
     */
    private Activity mCurrentActivity = null;

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    /**
     * These AbsApplication getters return fixed values: null, 0, or the channel string local_test;
     * getContext also returns null rather than the application.
     */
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
    public String getAbVersion() {
        return null;
    }

    @Override
    public int getAid() {
        return 0;
    }

    @Override
    public String getAppName() {
        return null;
    }

    @Override
    public String getChannel() {
        return "local_test";
    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public String getDeviceId_2() {
        return null;
    }

    @Override
    public String getFeedbackAppKey() {
        return null;
    }

    @Override
    public String getManifestVersion() {
        return null;
    }

    @Override
    public int getManifestVersionCode() {
        return 0;
    }

    @Override
    public String getSdkAppId() {
        return null;
    }

    @Override
    public String getStringAppName() {
        return null;
    }

    @Override
    public String getTweakedChannel() {
        return null;
    }

    @Override
    public int getUpdateVersionCode() {
        return 0;
    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public int getVersionCode() {
        return 0;
    }

    /**
     * Finds the name by matching this process's pid in the running-process list; returns null if
     * the list is null or no entry with a name matches.
     */
    private String getProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid && procInfo.processName != null) {
                return procInfo.processName;
            }
        }
        return null;
    }

    private int redDotCount = 0;

    /**
     * Replaces the stored count and pushes it to the launcher badge.
     */
    public void setRedDotCount(int count) {
        redDotCount = count;
        RedBadgerManager.inst().applyCount(this, redDotCount);
    }

    /**
     * Pre-increment applies the new value, so a count of 2 makes the badge show 3.
     */
    public void addRedDotCount() {
        RedBadgerManager.inst().applyCount(this, ++redDotCount);
    }
}
