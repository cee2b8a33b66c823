/*
 * Carries push-click data from a notification tap into the app. getIntent packs the message id and
 * open_url into an intent for MainActivity. trackClick later reads that intent back, records
 * whether the launch came from a notification, and forwards open_url to DevicePlugin and to
 * Flutter.
 */
package com.android.et.english.plugins.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.et.english.MainActivity;
import com.android.et.english.plugins.device.DevicePlugin;

import java.util.HashMap;

public class PushSdkHelper {

  private static final String OPEN_URL = "open_url";
  private static final String TAG = "push_route";
  /**
   * Each trackClick call overwrites this, so it only reflects the last intent checked.
   */
  static boolean fromNotification;

  public static Intent getIntent(Context ctx, long msgId, String openUrl) {
    Intent intent = new Intent(ctx, MainActivity.class);
    intent.putExtra("from_notification", true);
    intent.putExtra("msg_id", msgId);
    intent.putExtra(OPEN_URL, openUrl);
    Log.d(TAG, "extra:" + intent.getExtras());
    return intent;
  }

  public static boolean isFromNotification() {
    return fromNotification;
  }

  /**
   * An intent without from_notification, or with it set to false, sets the flag to false and
   * returns.
   */
  public static void trackClick(Intent intent) {
    fromNotification = intent.getBooleanExtra("from_notification", false);
    if (!fromNotification) return;

    String openUrl = intent.getStringExtra(OPEN_URL);
    Log.d(TAG, "openUrl:" + openUrl);
    if (openUrl != null) {
      DevicePlugin.onLaunchedWithNotificationOpenUrl(openUrl);
      notifyFlutter(openUrl);
    }

  }

  /**
   * Flutter receives a map such as {method: pushWithOpenUrl, args: <open_url>} on the DevicePlugin
   * event channel.
   */
  private static void notifyFlutter(String openUrl) {
    HashMap<String, Object> map = new HashMap<>();
    map.put("method", "pushWithOpenUrl");
    map.put("args", openUrl);
    DevicePlugin.putDataByEventChannel(map);
  }

}
