/*
 * Wires the push SDK into app start-up. init fills an AppInfo from the AppLog context, builds a
 * push Configuration, and initialises the push service. Its click listener opens the app through
 * PushSdkHelper.getIntent, and its event sender forwards push events to AppLog. The push service
 * is only started later, from an AppLog config-update listener, because it needs the device,
 * install and client ids that AppLog holds.
 */
package com.android.et.english.plugins.push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.et.english.help.AppLogHelper;
import com.android.et.english.utils.ProcessUtil;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.bytedance.push.AppInfo;
import com.bytedance.push.BDPush;
import com.bytedance.push.Configuration;
import com.bytedance.push.interfaze.IEventSender;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONObject;

public class PushInitializer {

  /**
   * Call this once from Application start-up, before any push arrives, so the click listener and
   * the event sender are already in place.
   */
  public static void init(Application application) {
    AppInfo appInfo = new AppInfo();
    AppLogHelper.AppLogContext appLogContext = new AppLogHelper.AppLogContext(application);
    appInfo.setAid(appLogContext.getAid());
    appInfo.setAppName(appLogContext.getAppName());
    appInfo.setChannel(appLogContext.getChannel());
    appInfo.setVersionName(appLogContext.getVersion());
    appInfo.setVersionCode(appLogContext.getVersionCode());
    appInfo.setUpdateVersionCode(appLogContext.getUpdateVersionCode());

    Configuration configuration = new Configuration.Builder(application, appInfo)
            .withDebug(false)
            .isI18n(false)
            .withPushClickListener((ctx, msg, body) -> {
              // A push without a body or without open_url does nothing on click.
              if (body != null && body.open_url != null) {
                try {
                  Intent intent = PushSdkHelper.getIntent(application, body.id, body.open_url);
                  // The intent is started from the Application context, not from an Activity, so
                  // Android requires FLAG_ACTIVITY_NEW_TASK.
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  Log.d("PushInitializer", "init: intent " + ProcessUtil.getCurProcessName(application));
                  application.startActivity(intent);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
              return null;
            })
            .withPushEventCallback(new IEventSender() {
              @Override
              public void onEvent(Context context, String eventName, String enterFrom,
                                  String category, long eventValue, long extValue, JSONObject extraJson) {
                AppLog.onEvent(context, eventName, enterFrom, category, eventValue, extValue, extraJson);
              }

              @Override
              public void onEventV3(String eventName, JSONObject eventJson) {
                AppLogNewUtils.onEventV3(eventName, eventJson);
              }

            })
            .build();
    BDPush.getPushService().initOnApplication(configuration);

    // Both local and remote config updates start the push service, so start may run more than once
    // with the latest ids.
    AppLog.setConfigUpdateListener(new AppLog.ConfigUpdateListener() {

      @Override public void onConfigUpdate() {
        configInThread();
      }

      @Override public void onRemoteConfigUpdate(boolean success) {
        configInThread();
      }

      void configInThread() {
        // The ids are read and start is called on a new background thread, off the thread that
        // delivers the update.
        new ThreadPlus() {
          @Override public void run() {
            final String deviceId = AppLog.getServerDeviceId();
            final String iid = AppLog.getInstallId();
            final String cid = AppLog.getClientId();
            BDPush.getPushService().start(deviceId, iid, cid);
          }
        }.start();
      }
    });

  }

}
