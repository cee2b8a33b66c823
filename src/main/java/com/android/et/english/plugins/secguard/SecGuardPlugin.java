/*
 * Shows a verification dialog when Flutter asks for one and returns whether it passed.
 * registerWith binds a handler to one method channel. The first showVerificationView call builds
 * and keeps a BdTuring client from the AppLog context. Every call then updates that client's
 * device id, install id and challenge code before showing the dialog on the registrar's activity.
 */
package com.android.et.english.plugins.secguard;

import com.android.et.english.help.AppLogHelper;
import com.bytedance.bdturing.BdTuring;
import com.bytedance.bdturing.BdTuringCallback;
import com.bytedance.bdturing.BdTuringConfig;
import com.ss.android.agilelogger.ALog;
import com.ss.android.common.applog.AppLog;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Locale;

import org.json.JSONObject;

public class SecGuardPlugin implements MethodChannel.MethodCallHandler {
  public static String PLUGIN_KEY = "com.android.et.english.plugins.secguard.SecGuardPlugin";
  private static final String TAG = "sec_guard_plugin";
  private static final String SEC_GUARD_METHOD_CHANNEL = "com.edu.et.tangyuan/sec_guard_plugin";

  private PluginRegistry.Registrar mRegistrar;
  /**
   * The client is created lazily on first use and reused for later calls on this handler instance.
   */
  private BdTuring mBdTuringApi;

  private SecGuardPlugin(PluginRegistry.Registrar registrar) {
    this.mRegistrar = registrar;
  }

  public static void registerWith(PluginRegistry.Registrar registrar) {
    SecGuardPlugin instance = new SecGuardPlugin(registrar);
    MethodChannel channel = new MethodChannel(registrar.messenger(), SEC_GUARD_METHOD_CHANNEL);
    channel.setMethodCallHandler(instance);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if ("showVerificationView".equals(call.method)) {
      // errorCode must be present and an Integer, otherwise Flutter gets an error instead of a
      // dialog.
      if (call.hasArgument("errorCode") && call.argument("errorCode") instanceof Integer) {
        Integer errorCode = call.argument("errorCode");
        if (mBdTuringApi == null) {
          BdTuringConfig config = new BdTuringConfig.Builder()
              .appId("YOUR_APP_ID")
              .appName(AppLogHelper.appLogContext.getAppName())
              .appVersion(AppLogHelper.appLogContext.getVersion())
              .language(Locale.getDefault().getLanguage())
              .channel(AppLogHelper.appLogContext.getChannel())
              .build(mRegistrar.context().getApplicationContext());
          mBdTuringApi = BdTuring.getInstance().init(config);
        }
        // These ids and the challenge code are set again on every call, so a reused client always
        // uses the current AppLog ids and this call's error code.
        mBdTuringApi.getConfig()
            .setDeviceId(AppLog.getServerDeviceId())
            .setInstallId(AppLog.getInstallId())
            .setChallengeCode(errorCode);

        mBdTuringApi.showVerifyDialog(mRegistrar.activity(), 2,
            new BdTuringCallback() {
              @Override
              public void onFail(int iCode, JSONObject jsonObject) {
                ALog.i(TAG, "onFail: " + iCode + " json:" + jsonObject);
                // Flutter's Result must be answered on the platform main thread, so both outcomes
                // are posted to the UI thread: false on failure, true on success.
                mRegistrar.activity().runOnUiThread(() -> result.success(false));
              }

              @Override
              public void onSuccess(int iCode, JSONObject jsonObject) {
                ALog.i(TAG, "onSuccess: " + iCode + " json:" + jsonObject);
                mRegistrar.activity().runOnUiThread(() -> result.success(true));
              }
            });
      } else {
        result.error("invalid error code", null, null);
      }
    } else {
      result.notImplemented();
    }
  }

}
