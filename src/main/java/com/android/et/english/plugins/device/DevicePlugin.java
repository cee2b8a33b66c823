/*
 * Bridges a Flutter app to native device services over one method channel and one event channel,
 * both created in registerWith. onMethodCall answers each named request by querying logging, push,
 * notification, storage or vibration helpers and replying through the Result. Static fields are
 * shared: sChannel lets notification code call into Dart, while sEventSink and sData let native
 * code emit an event before Dart starts listening. registerWith must run before
 * onReceivedNotificationWithUrl, which dereferences sChannel.
 */
package com.android.et.english.plugins.device;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.android.et.english.MainApplication;
import com.android.et.english.help.AppInfoHelper;
import com.android.et.english.help.AppLogHelper;
import com.android.et.english.plugins.push.NotificationUtils;
import com.android.et.english.plugins.push.PushSdkHelper;
import com.bytedance.dataplatform.app.Experiments;
import com.ss.android.common.applog.AppLog;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DevicePlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    private static String FEEDBACK_HISTORY_PAGE_KEY = "FeedbackHistoryPage";
    public static String PLUGIN_KEY = "com.android.et.english.plugins.device.DevicePlugin";

    /**
     * Set only by onLaunchedWithNotificationOpenUrl and read back to Dart by the
     * isLaunchedByFeedbackNotification call; nothing in this class resets it.
     */
    public static boolean isLaunchedByFeedbackNotification = false;
    public static void onReceivedNotificationWithUrl(String url) {
        // A plain substring match decides the action: a URL containing FeedbackHistoryPage makes
        // Dart show the feedback reply dialog with no arguments, and any other URL is ignored.
        if (url.contains(FEEDBACK_HISTORY_PAGE_KEY)) {
            sChannel.invokeMethod("showFeedbackReplayDialog", null);
        }
    }

    public static void onLaunchedWithNotificationOpenUrl(String url) {
        isLaunchedByFeedbackNotification = url.contains(FEEDBACK_HISTORY_PAGE_KEY);
    }

    public static MethodChannel sChannel;


    private static final String DEVICE_METHOD_CHANNEL = "com.et.tangyuan/device_plugin";
    private static final String DEVICE_EVENT_CHANNEL = "com.et.tangyuan/device_plugin_event";
    private static EventChannel.EventSink sEventSink;
    /**
     * Holds at most one pending event; a second event sent before a listener attaches overwrites
     * the first.
     */
    private static Object sData;


    /**
     * For plugin events.
     */
    public static void putDataByEventChannel(Object action) {
        // With a listener attached the event goes straight to Dart; otherwise it waits in sData
        // until onListen.
        if (sEventSink != null) {
            sEventSink.success(action);
        } else {
            sData = action;
        }
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        sEventSink = eventSink;
        // Delivers the buffered event once on subscription, then clears it so a later listen does
        // not replay it.
        if (sData != null) {
            sEventSink.success(sData);
            sData = null;
        }
    }

    @Override
    public void onCancel(Object o) {
        // Clearing the sink makes later events buffer in sData instead of being sent to a
        // cancelled stream.
        sEventSink = null;
    }

    /**
     * Private, so instances come only from registerWith, which hands the same instance to both
     * channels.
     */
    private DevicePlugin() {
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {

        DevicePlugin plugin = new DevicePlugin();

        MethodChannel channel = new MethodChannel(
                registrar.messenger(), DEVICE_METHOD_CHANNEL);
        channel.setMethodCallHandler(plugin);
        sChannel =  channel;
        // Drops any sink from an earlier registration so events buffer until the new event channel
        // is listened to; a buffered sData is kept.
        sEventSink = null;
        final EventChannel eventChannel =
            new EventChannel(registrar.messenger(), DEVICE_EVENT_CHANNEL);
        eventChannel.setStreamHandler(plugin);

    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (methodCall.method) {
            case "getDeviceInfo": {
                Map<String, Object> deviceInfo = new HashMap<>();
                deviceInfo.put("deviceID", AppLog.getServerDeviceId());
                deviceInfo.put("installID", AppLog.getInstallId());
                deviceInfo.put("userID", AppLog.getUserId());
                result.success(deviceInfo);
                break;
            }
            case "getChannelName": {
                result.success(AppInfoHelper.getChannel());
                break;
            }
            case "isNotificationEnabled": {
                result.success(NotificationUtils.isNotificationEnabled(MainApplication.getInstance()));
                break;
            }
            case "setAppBadgeNumber": {
                // A missing number argument leaves the badge unchanged but still reports success
                // to Dart.
                Integer number = methodCall.argument("number");
                if (number != null) {
                    MainApplication.getInstance().setRedDotCount(number);
                }
                result.success(true);
                break;
            }
            case "isFromPush": {
                result.success(PushSdkHelper.isFromNotification());
                break;
            }
            case "vibrate": {
                Vibrator vibrator = (Vibrator) MainApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
                // API 26 and later use VibrationEffect at default amplitude; older versions use
                // the millisecond overload, both for 250 ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(250, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(250);
                }
                result.success(null);
            } break;
            case "isShittyNotch": {
                boolean isShitty = false;
                // The model check runs only below API 28, so from API 28 on the reply is always
                // false, wrapped in a one-entry map under the key result.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    isShitty = "MI 8".equals(Build.MODEL);
                }
                Map<String, Object> notchResult = new HashMap<>(1);
                notchResult.put("result", isShitty);
                result.success(notchResult);
            } break;
            case "getFreeDiskSpace": {
                File path = Environment.getExternalStorageDirectory();

                StatFs stats      = new StatFs(path.getAbsolutePath());
                // Free bytes are available blocks times block size, both as long; for example
                // 1,000 free blocks of 4,096 bytes give 4,096,000.
                long    freeSpace = stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
                result.success(freeSpace);
            } break;
            case "getVersionCode": {
                result.success(AppLogHelper.versionName);
            } break;
            case "gotoNotificationSetting": {
                NotificationUtils.gotoNotificationSetting(MainApplication.getInstance());
                result.success(true);
            } break;
            case "getLaunchStartTime": {
                // Replying before resetting to 0.0 means only the first call after launch sees the
                // recorded start time; later calls get 0.0.
                result.success(MainApplication.launchStartTime);
                MainApplication.launchStartTime = 0.0;
            } break;
            case "isLaunchedByFeedbackNotification": {
                result.success(isLaunchedByFeedbackNotification);
            } break;
            case "launchTabAtMachine": {
                result.success(Experiments.getLaunchTabAtMachine(true));
            } break;
            case "getUpdateVersionCode": {
                result.success(AppLogHelper.appLogContext.getUpdateVersionCode());
            }
            break;
            // Unknown method names report notImplemented to Dart instead of leaving the call
            // unanswered.
            default:
                result.notImplemented();
        }
    }
}
