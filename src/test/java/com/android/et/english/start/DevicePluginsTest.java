/*
 * Tests device_plugin, flutter_volume and the reachability channels of an app started fresh for
 * each test. Robolectric shadows set storage stats, stream volume, the vibrator, connectivity and
 * the record of started activities. Each test then checks the plugin's answers or events. setUp
 * clears the VolumePlugin singleton by reflection before starting the app. device shortens invoke
 * on the device channel, and network builds a connected NetworkInfo for the connectivity shadow.
 */
package com.android.et.english.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.et.english.AppLauncher;
import com.android.et.english.DartSide;
import com.android.et.english.MainActivity;
import com.android.et.english.MainApplication;
import com.android.et.english.plugins.push.PushSdkHelper;
import com.android.et.english.plugins.volumn.VolumePlugin;
import com.ss.android.common.applog.AppLog;
import com.ss.android.image.ShadowImagePipelineConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;
import io.flutter.plugin.common.StringCodec;
import io.flutter.view.FlutterView;

/** device_plugin, flutter_volume and reachability, called from the Dart side's place of the started app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagePipelineConfig.class, instrumentedPackages = "com.facebook.imagepipeline.core")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevicePluginsTest {
    private static final String DEVICE = "com.et.tangyuan/device_plugin";
    private static final String REACHABILITY = "com.et.tangyuan/reachability_method";
    private MainActivity main;
    private FlutterView view;
    private Application app;

    @Before
    public void setUp() {
        // The volume singleton keeps the application it was made with; each test has a new one.
        ReflectionHelpers.setStaticField(VolumePlugin.class, "instance", null);
        main = AppLauncher.start();
        view = main.getFlutterView();
        app = RuntimeEnvironment.getApplication();
    }

    private Object device(String method, Object args) {
        return DartSide.invoke(view, DEVICE, method, args);
    }

    @Test
    public void devicePluginAnswersEachMethod() {
        // deviceID and installID must equal what AppLog reports at the time of the call.
        Map<?, ?> info = (Map<?, ?>) device("getDeviceInfo", null);
        assertEquals(AppLog.getServerDeviceId(), info.get("deviceID"));
        assertEquals(AppLog.getInstallId(), info.get("installID"));
        assertEquals("0", info.get("userID"));
        assertEquals("asset_channel", device("getChannelName", null));
        assertEquals(true, device("isNotificationEnabled", null));
        assertEquals(true, device("setAppBadgeNumber", Collections.singletonMap("number", 3)));
        assertEquals(false, device("isFromPush", null));
        assertEquals(Collections.singletonMap("result", false), device("isShittyNotch", null));
        // Registers stats for the external storage dir: 2000 total blocks, 1000 free and 1000
        // available. With the shadow's 4096-byte block size the answer is 1000 × 4096 = 4,096,000
        // bytes. Free and available are equal here, so the test does not tell which count the
        // plugin uses.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1000, 1000);
        assertEquals(1000L * 4096, device("getFreeDiskSpace", null));
        assertEquals("2.2.6", device("getVersionCode", null));
        assertEquals(226, device("getUpdateVersionCode", null));
        // The first call answers the static launch time set here, and the second answers 0.0, so
        // the value is handed out once.
        MainApplication.launchStartTime = 1234.0;
        assertEquals(1234.0, device("getLaunchStartTime", null));
        assertEquals(0.0, device("getLaunchStartTime", null));
        assertEquals(false, device("isLaunchedByFeedbackNotification", null));
        // Either answer is accepted, since the test does not fix which one the plugin picks.
        assertTrue(Arrays.asList("yes", "no").contains(device("launchTabAtMachine", null)));
        assertEquals(true, device("gotoNotificationSetting", null));
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // assertSame, because NOT_IMPLEMENTED is a sentinel object compared by identity.
        assertSame(DartSide.NOT_IMPLEMENTED, device("getBatteryLevel", null));

        // Sent raw with the reply ignored. The vibrator shadow records the 250 ms duration the
        // plugin asks for.
        view.dispatchFromDart(DEVICE, StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall("vibrate", null)), r -> { });
        assertEquals(250, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void pushClickIsReportedAndItsUrlBufferedForTheDeviceEventListener() {
        String url = "ettyapp://FeedbackHistoryPage?id=1";
        // Delivers a push intent with id 9 and the URL through onNewIntent before anyone listens.
        // The URL must be buffered until then.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, PushSdkHelper.getIntent(main, 9, url));
        // Subscribing hands over the buffered event at once, so the list holds exactly one
        // pushWithOpenUrl entry with the URL as args.
        List<Object> events = DartSide.listen(view, "com.et.tangyuan/device_plugin_event", null);
        assertEquals(1, events.size());
        assertEquals(url, ((Map<?, ?>) events.get(0)).get("args"));
        assertEquals("pushWithOpenUrl", ((Map<?, ?>) events.get(0)).get("method"));
        // After the push intent, both isFromPush and isLaunchedByFeedbackNotification answer true.
        assertEquals(true, device("isFromPush", null));
        assertEquals(true, device("isLaunchedByFeedbackNotification", null));
    }

    @Test
    public void volumeIsAFractionAndVolumeKeysGoToDartOnlyWhileIntercepting() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        double max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume is answered as a fraction of the stream maximum. If the maximum were 15, level 5
        // would give 0.333….
        assertEquals(5 / max, (double) DartSide.invoke(view, "flutter_volume", "getCurrentVolume", null), 1e-9);
        List<String> changes = new ArrayList<>();
        // Volume changes arrive on this channel as strings, decoded with StringCodec.
        view.setDartMessageHandler("flutter_volumeChanged", (message, reply) -> changes.add(StringCodec.INSTANCE.decodeMessage(message)));
        // The same ACTION_DOWN event object is used for both keys; the keyCode argument to
        // onKeyDown decides the direction.
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);

        assertEquals(null, DartSide.invoke(view, "flutter_volume", "startListeningDeviceVolume", null));
        // While listening, onKeyDown consumes volume up. The level rises from 5 to 6, and
        // String.valueOf(6 / max) is sent.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
        assertEquals(Collections.singletonList(String.valueOf(6 / max)), changes);
        // Volume down brings the level back to 5 and sends a second message.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, up));
        assertEquals(String.valueOf(5 / max), changes.get(1));

        assertEquals(null, DartSide.invoke(view, "flutter_volume", "stopListeningDeviceVolume", null));
        // Once listening stops, the key is not consumed and no third message is sent.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
        assertEquals(2, changes.size());
    }

    @Test
    public void reachabilityAnswersTheNetworkTypeAndSendsItOnEachChange() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        // A Wi-Fi network answers 1.
        assertEquals(1, DartSide.invoke(view, REACHABILITY, "currentReachabilityStatus", null));
        // Subscribing after the first query sends nothing by itself, since the list later holds
        // only the value from the broadcast.
        List<Object> events = DartSide.listen(view, "com.et.tangyuan/reachability_event", null);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        // Only the CONNECTIVITY_ACTION broadcast, delivered once the looper is idled, makes the
        // plugin send the new type: 2 for mobile.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(2), events);
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the status is 0.
        assertEquals(0, DartSide.invoke(view, REACHABILITY, "currentReachabilityStatus", null));
    }

    /** A connected network of the type, as the connectivity service reports it. */
    public static NetworkInfo network(int type) {
        // Arguments are the detailed state, network type, subtype 0, available set to true, and
        // state CONNECTED.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }
}
