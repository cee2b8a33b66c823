/*
 * Hosts the Flutter UI, but on a first launch it only forwards the incoming data URI to
 * SplashActivity and finishes. Otherwise it runs the app-wide init and registers plugins, then
 * waits for the first Flutter frame. That frame's listener clears fullscreen, ends the splash
 * state, can persist that the first launch is over, and schedules initConfig. Lifecycle callbacks
 * are copied into a LifecycleRegistry so the activity serves as a LifecycleOwner. checkLogCmd
 * reports at most once per minute, and only after splashing ends.
 */
package com.android.et.english;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.android.et.english.help.AccountHelper;
import com.android.et.english.help.VESDKHelper;
import com.android.et.english.plugins.ETPluginsRegistrant;
import com.android.et.english.plugins.login.LoginPlugin;
import com.android.et.english.plugins.network.NetworkStatusPlugin;
import com.android.et.english.plugins.push.PushSdkHelper;
import com.android.et.english.plugins.share.DeepLinkPlugin;
import com.android.et.english.plugins.volumn.VolumePlugin;
import com.android.et.english.utils.ETAudioRecorder.AudioRecorderManager;
import com.android.et.english.video.ETDataSourceFactory;
import com.android.et.english.video.ETVideoEngineFactory;
import com.android.et.english.video.VideoPreLoaderManager;
import com.android.et.english.wxapi.WXEntryActivity;
import com.bytedance.apm.ApmContext;
import com.bytedance.flutter.plugin.videoplayer.VideoPlayerPlugin;
import com.bytedance.framwork.core.monitor.MonitorUtils;
import com.bytedance.sso.lark.LarkSSOHelper;
import com.bytedance.ug.sdk.share.ShareSdk;
import com.ss.android.agilelogger.ALog;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.sys.ces.out.StcSDKFactory;

import io.flutter.app.FlutterActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends FlutterActivity implements LifecycleOwner {

    static final String TAG = "MainActivity";
    /**
     * Main-thread handler; it stays null on the first-launch redirect path, which is how onDestroy
     * tells the two paths apart.
     */
    Handler mHandler;
    /**
     * While this is true, checkLogCmd returns without reporting. The first frame clears it.
     */
    volatile boolean isSplashing = true;

    private LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);

    /**
     * Taken from the rewrite_tag intent extra; while true, the first frame writes
     * first_launch=false and then clears this flag.
     */
    boolean needRewriteTag = false;
    /**
     * Minimum gap in milliseconds between checkLogCmd reports; lastRequestServer starts at 0, so
     * the first call after splashing passes.
     */
    static final long REQUEST_INTERVAL = 60000;
    long lastRequestServer = 0;
    /**
     * Guards the first-frame work so it runs once even if the listener fires again.
     */
    boolean isFullScreenRestore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing key counts as a first launch, so a fresh install takes the redirect.
        SharedPreferences preferences = getSharedPreferences("et_first_launch", Activity.MODE_PRIVATE);
        boolean firstLaunch = preferences.getBoolean("first_launch", true);
        if (firstLaunch) {
            // super.onCreate must still run before finish, as Activity requires; nothing else is
            // set up on this path.
            super.onCreate(savedInstanceState);
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setData(getIntent().getData());
            startActivity(intent);
            finish();
            return;
        }
        // App-wide init has to come before plugin registration; a repeat call returns at once, so
        // recreating the activity does not redo it.
        MainApplication.getInstance().init();
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        mHandler = new Handler(Looper.getMainLooper());
        needRewriteTag = getIntent().getBooleanExtra("rewrite_tag", false);
        delayInit();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        registerPlugins();
        PushSdkHelper.trackClick(getIntent());
        // An SSO failure is logged and swallowed so it cannot abort activity creation.
        try {
            LarkSSOHelper.getInstance().sso(this);
        } catch (Exception ex) {
            ALog.e(TAG, "Lark SSO Error:", ex);
        }
    }

    @Override
    protected void onResume() {
        MobClickCombiner.onResume(this);
        super.onResume();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);

        checkLogCmd();
        // The flag is cleared before replying, so a later resume does not send a second failure
        // for the same login.
        if (WXEntryActivity.waitingWxLogin && LoginPlugin.wxLoginMethodResult != null) {
            // 兼容用户点击微信授权后，点击返回按钮取消授权的情况
            WXEntryActivity.waitingWxLogin = false;
            HashMap<String, Object> wxErrorResp = new HashMap<>();
            wxErrorResp.put("errorMsg", "微信授权失败");
            LoginPlugin.wxLoginMethodResult.success(wxErrorResp);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onPause() {
        MobClickCombiner.onPause(this);
        super.onPause();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        // Zero for both animations turns off the transition when pausing.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Override
    protected void onDestroy() {
        if (mHandler == null) {
            // The first-launch redirect set nothing up, and the SplashActivity it started goes on.
            super.onDestroy();
            return;
        }
        // The receiver and account state are torn down before super.onDestroy; the registry gets
        // ON_DESTROY after it.
        NetworkStatusPlugin.cancelReceiver(this);
        AccountHelper.doOnDestroy(this.getApplicationContext());
        super.onDestroy();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        VESDKHelper.getInstance().release();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Ends the whole process, so every other component in it stops too, and the next launch
        // starts again from MainApplication.onCreate.
        System.exit(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch with a new intent forwards its data URI and push click, as onCreate and
        // initConfig do for the first intent.
        DeepLinkPlugin.receiveDeepLink(intent.getData());
        PushSdkHelper.trackClick(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareSdk.handleShareResultOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards only when bits 8 to 15 of the request code are zero: requestCode 5 gives 0 and
        // is forwarded, while 0x105 gives 1 and is not.
        if (((requestCode >> 8) & 0xff) == 0) {
            PermissionsManager.getInstance().notifyPermissionsChange(this, permissions, grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //音量键被拦截时，交给 VolumePlugin 调整音量
        final VolumePlugin instance = VolumePlugin.getInstance();
        // When not intercepting, VOLUME_UP falls through into VOLUME_DOWN, where the same check
        // fails again, so the key reaches super unchanged.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (instance != null && instance.isInterceptVolume()) {
                    instance.adjustStreamVolume(AudioManager.ADJUST_RAISE);
                    return true;
                }
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (instance != null && instance.isInterceptVolume()) {
                    instance.adjustStreamVolume(AudioManager.ADJUST_LOWER);
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void registerPlugins() {
        ETPluginsRegistrant.registerWith(this);
        // The preloader singleton was already initialized by MainApplication.init, which onCreate
        // runs first.
        VideoPlayerPlugin.init(new ETVideoEngineFactory(), new ETDataSourceFactory(), VideoPreLoaderManager.getInstance(), null);
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    void checkLogCmd() {
        // Example: a call 30000 ms after the last report returns early, while one 60000 ms or more
        // after it goes on.
        if (System.currentTimeMillis() - lastRequestServer < REQUEST_INTERVAL || isSplashing) {
            return;
        }
        // The timestamp is set before the work, so a report that throws still starts a new
        // interval.
        lastRequestServer = System.currentTimeMillis();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("from", "alog_request");
            MonitorUtils.monitorCommonLog("image_monitor", jsonObject);
            StcSDKFactory.getSDK(this, AppConstants.APP_ID).reportNow("checkLog");
            Log.d("AlogUpload", "request sladar.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void delayInit() {
        MainActivity activity = this;
        // Runs on the first frame Flutter draws; the work that should wait until the UI shows is
        // placed here.
        super.getFlutterView().addFirstFrameListener(() -> {
            if (!activity.isFullScreenRestore) {
                activity.isFullScreenRestore = true;
                activity.isSplashing = false;
                //首帧绘制后清除全屏标志
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                String deviceId = TeaAgent.getServerDeviceId();
                // When no server device id is available yet, initConfig waits 3000 ms; otherwise
                // it is posted with no delay to the main looper.
                activity.mHandler.postDelayed(() -> activity.initConfig(), TextUtils.isEmpty(deviceId) ? 3000 : 0);
                if (activity.needRewriteTag) {
                    activity.needRewriteTag = false;
                    // commit writes synchronously and returns whether it succeeded, which is
                    // logged; afterwards a cold start no longer takes the SplashActivity redirect.
                    boolean set = activity.getSharedPreferences("et_first_launch", Activity.MODE_PRIVATE).edit().putBoolean("first_launch", false).commit();
                    ALog.i(TAG, "rewrite tag result:" + set);
                }
            }
        });
    }

    void initConfig() {
        // isSplashing is already false here, so a report can go out without waiting for another
        // resume.
        checkLogCmd();
        DeepLinkPlugin.receiveDeepLink(getIntent().getData());
        // The VESDK set up here is released in onDestroy.
        VESDKHelper.initVESDK(this);
        VESDKHelper.getInstance().initEffectSDK(this);
        StcSDKFactory.getSDK(this, AppConstants.APP_ID).setParams(AppLog.getServerDeviceId(), AppLog.getInstallId());
        AudioRecorderManager.getInstance().init(this);
        ApmContext.extendHeader("device_id", AppLog.getServerDeviceId());
    }

}
