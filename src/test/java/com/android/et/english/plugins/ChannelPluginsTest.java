/*
 * Registers plugins through a FlutterActivity's registrar and calls them over the same channels
 * the Dart side uses. DartSide.invoke hands back the reply, with DartSide.NOT_IMPLEMENTED for an
 * unknown method, while post is for methods that never reply and idles the main looper afterwards.
 * Results are checked through Robolectric shadows of the Android side: the log, window flags, the
 * audio manager, started activities and a calendar content provider. Deep links are read from the
 * list that DartSide.listen fills with events sent on the event channel.
 */
package com.android.et.english.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.WindowManager;

import com.android.et.english.DartSide;
import com.android.et.english.platform_views.CommonViewFactory;
import com.android.et.english.plugins.audio.AudioFocusPlugin;
import com.android.et.english.plugins.calendar.CalendarPlugin;
import com.android.et.english.plugins.screen.ScreenBrightnessPlugin;
import com.android.et.english.plugins.share.DeepLinkPlugin;
import com.android.et.english.plugins.urllauncher.URLLauncherPlugin;
import com.android.plugin.monitor.MonitorPlugin;
import com.bytedance.android.alog.AlogPlugin;
import com.bytedance.crash.ICommonParams;
import com.bytedance.crash.Npth;
import com.ss.android.agilelogger.ALog;
import com.ss.android.agilelogger.ALogConfig;
import com.valneren.flutter.em.ProtocolProvider;
import com.valneren.flutter.monitorprotocol.MonitorParam;
import com.valneren.flutter.monitorprotocol.MonitorProtocol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;
import io.flutter.view.FlutterView;

/** The first plugins, registered on the Flutter stand-in and called from the Dart side's place. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPluginsTest {
    private FlutterActivity activity;
    /**
     * Each call from the Dart side is dispatched on this view.
     */
    private FlutterView view;
    private Application app;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        view = activity.getFlutterView();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Pairs alternate key and value, so args("tag", "lesson", "message", "x") gives {tag=lesson,
     * message=x}; keys must be Strings and an odd count throws on the missing value.
     */
    private static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** For methods that never answer: hands the call over and lets the main looper run. */
    private void post(String channel, String method, Object arguments) {
        // The call is encoded with the standard codec as Dart would send it; the empty reply
        // callback drops any answer.
        view.dispatchFromDart(channel, StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments)),
                reply -> { });
        // Idling runs the work the handler posted to the main thread, so its effects can be
        // checked as soon as post returns.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void alogWritesEachLevelToALog() {
        AlogPlugin.registerWith(activity.registrarFor(AlogPlugin.class.getName()));
        // alog_warn is posted, not invoked, and its message must appear in the Android log under
        // the given tag.
        post("alog", "alog_warn", args("tag", "lesson", "message", "audio slow"));
        assertEquals("audio slow", ShadowLog.getLogsForTag("lesson").get(0).msg);
        // alog_info answers null for success with no value, while alog_trace is a method the
        // plugin does not know.
        assertNull(DartSide.invoke(view, "alog", "alog_info", args("tag", "lesson", "message", "loaded")));
        assertSame(DartSide.NOT_IMPLEMENTED, DartSide.invoke(view, "alog", "alog_trace", args("tag", "t")));
    }

    @Test
    public void monitorPassesEventsToTheDefaultMonitorAndReportsDartErrors() throws Exception {
        // With the provider cleared no monitor protocol factory is registered, so monitorEvent has
        // to fall back to the default monitor.
        ProtocolProvider.getInstance().clear();
        MonitorPlugin.registerWith(activity.registrarFor(MonitorPlugin.class.getName()));
        assertNull(DartSide.invoke(view, "monitor", "monitorEvent", args("serviceName", "play", "category", "{\"a\":1}")));

        // The proxy answers 0L for methods returning long and null for the rest, because null
        // cannot be unboxed to a primitive long.
        Npth.init(app, (ICommonParams) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ICommonParams.class}, (p, m, a) -> m.getReturnType() == long.class ? 0L : null), true, false, false);
        assertEquals(true, DartSide.invoke(view, "monitor", "reportDartError",
                args("errorString", "boom", "customData", args("page", "home"))));
        // Without errorString the plugin answers a map with code -1 instead of true.
        assertEquals(-1, ((Map<?, ?>) DartSide.invoke(view, "monitor", "reportDartError", args())).get("code"));

        // ALog is set up here so that uploadAlog has a log to upload.
        ALog.init(new ALogConfig.Builder(app).build());
        assertEquals(true, DartSide.invoke(view, "monitor", "uploadAlog",
                args("scene", "feedback", "beginTime", 0L, "endTime", System.currentTimeMillis())));
        // Dart sends a small time as an int.
        assertEquals(true, DartSide.invoke(view, "monitor", "uploadAlog",
                args("scene", "feedback", "beginTime", 0, "endTime", System.currentTimeMillis())));
    }

    @Test
    public void monitorEventKeepsCategoryAndExtraLogApart() {
        // A one-element array lets the lambda record the MonitorParam it is handed.
        MonitorParam[] seen = new MonitorParam[1];
        ProtocolProvider.getInstance().clear();
        // Every method of the proxied MonitorProtocol stores its first argument, so the
        // MonitorParam the plugin built can be read back.
        ProtocolProvider.getInstance().registerProtocolFactory("protocol_monitor", () -> Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{MonitorProtocol.class}, (p, m, a) -> seen[0] = (MonitorParam) a[0]));
        MonitorPlugin.registerWith(activity.registrarFor(MonitorPlugin.class.getName()));
        DartSide.invoke(view, "monitor", "monitorEvent",
                args("serviceName", "play", "category", "{\"c\":1}", "extraLog", "{\"l\":2}"));
        // c exists only in category and l only in extraLog, so mixing the two JSON strings up
        // would fail one of these checks.
        assertEquals(1, seen[0].category.optInt("c"));
        assertEquals(2, seen[0].extraLog.optInt("l"));
    }

    @Test
    public void screenKeepOnSetsAndClearsTheWindowFlag() {
        ScreenBrightnessPlugin.registerWith(activity.registrarFor(ScreenBrightnessPlugin.PLUGIN_KEY));
        String channel = "com.et.tangyuan/screen_brightness_plugin";
        post(channel, "setScreenKeepOn", args("keepOn", true));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // A keepOn that is not a boolean is taken as false and clears the flag set just before.
        post(channel, "setScreenKeepOn", args("keepOn", "yes"));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void audioFocusAnswersTheAudioManagersOutcome() {
        AudioFocusPlugin.registerWith(activity.registrarFor(AudioFocusPlugin.PLUGIN_KEY));
        String channel = "com.et.tangyuan/audio_focus_plugin";
        assertEquals(true, DartSide.invoke(view, channel, "requestAudioFocus", null));
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The request must ask for transient exclusive focus.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE,
                shadowOf(audioManager).getLastAudioFocusRequest().durationHint);
        assertEquals(true, DartSide.invoke(view, channel, "releaseAudioFocus", null));
        // The shadow now refuses the next request, so the plugin must answer false.
        shadowOf(audioManager).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        assertEquals(false, DartSide.invoke(view, channel, "requestAudioFocus", null));
    }

    @Test
    public void openAppMarketStartsTheMarketListingOrAnswersFalse() {
        URLLauncherPlugin.registerWith(activity.registrarFor(URLLauncherPlugin.PLUGIN_KEY));
        String channel = "com.edu.et.tangyuan/url_launcher_plugin";
        assertEquals(true, DartSide.invoke(view, channel, "openAppMarket", null));
        // The started intent must point at the market listing for this package.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), started.getData());

        // checkActivities(true) makes starting an activity that nothing resolves fail, which the
        // plugin turns into false.
        shadowOf(app).checkActivities(true);
        assertEquals(false, DartSide.invoke(view, channel, "openAppMarket", null));
    }

    @Test
    public void calendarAddsFindsAndUpdatesEvents() {
        // The provider is registered under the calendar authority so the plugin's content resolver
        // calls reach it.
        Robolectric.setupContentProvider(TestCalendarProvider.class, "com.android.calendar");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        CalendarPlugin.registerWith(activity.registrarFor(CalendarPlugin.PLUGIN_KEY));
        String channel = "com.et.tangyuan/calendar_plugin";
        // One hour from now, so the event lies in the future; it ends 30 minutes later.
        long start = System.currentTimeMillis() + 3_600_000L;

        String id = (String) DartSide.invoke(view, channel, "addCalendarEvent",
                args("start", start, "end", start + 1_800_000L, "title", "Lesson", "desc", "Unit 1"));
        // The id comes back as a String holding a positive row id.
        assertTrue(Long.parseLong(id) > 0);
        assertEquals(true, DartSide.invoke(view, channel, "eventExists", args("eventId", id)));
        // 999 is an id this test never inserted.
        assertEquals(false, DartSide.invoke(view, channel, "eventExists", args("eventId", "999")));
        // Moves the event to one and two minutes after the original start.
        assertEquals(true, DartSide.invoke(view, channel, "updateCalendarEvent",
                args("eventId", id, "start", start + 60_000L, "end", start + 120_000L)));
        // Adding the same lesson again replaces the earlier one.
        String again = (String) DartSide.invoke(view, channel, "addCalendarEvent",
                args("start", start, "end", start + 1_800_000L, "title", "Lesson", "desc", "Unit 1"));
        // Once replaced, the first id must no longer be found.
        assertEquals(false, DartSide.invoke(view, channel, "eventExists", args("eventId", id)));
        assertEquals(true, DartSide.invoke(view, channel, "eventExists", args("eventId", again)));
        Cursor row = app.getContentResolver().query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
                Long.parseLong(again)), new String[]{CalendarContract.Events.EVENT_TIMEZONE}, null, null, null);
        assertTrue(row.moveToFirst());
        // The stored time zone must be the device's default one.
        assertEquals(TimeZone.getDefault().getID(), row.getString(0));
    }

    @Test
    public void calendarWithoutPermissionAddsNothing() {
        // No calendar permission is granted here, so the plugin answers an empty string instead of
        // an id.
        Robolectric.setupContentProvider(TestCalendarProvider.class, "com.android.calendar");
        CalendarPlugin.registerWith(activity.registrarFor(CalendarPlugin.PLUGIN_KEY));
        assertEquals("", DartSide.invoke(view, "com.et.tangyuan/calendar_plugin", "addCalendarEvent",
                args("start", 1L << 40, "end", (1L << 40) + 1, "title", "t", "desc", "d")));
    }

    @Test
    public void deepLinksReachTheDartListenerAndLinksWithoutQueryAreDropped() {
        DeepLinkPlugin.registerWith(activity.registrarFor(DeepLinkPlugin.PLUGIN_KEY));
        // The list collects each event sent on the deep link channel.
        List<Object> events = DartSide.listen(view, "com.et.tangyuan/deep_link", null);
        // Of the three links only the first two carry a query, so only two events may arrive.
        DeepLinkPlugin.receiveDeepLink(Uri.parse("ettyapp://course?id=5&from=push"));
        DeepLinkPlugin.receiveDeepLink(Uri.parse("https://example.com/app/lesson?id=7"));
        DeepLinkPlugin.receiveDeepLink(Uri.parse("ettyapp://course"));
        // Idling delivers the events the plugin posted to the main thread.
        ShadowLooper.idleMainLooper();

        assertEquals(2, events.size());
        Map<?, ?> first = (Map<?, ?>) events.get(0);
        assertEquals("deepLink", first.get("method"));
        // Each query pair becomes a String entry in params.
        assertEquals(args("page", "course", "params", args("id", "5", "from", "push")), first.get("args"));
        // For the https link the page is the last path segment, not the host.
        assertEquals("lesson", ((Map<?, ?>) ((Map<?, ?>) events.get(1)).get("args")).get("page"));
    }

    @Test
    public void deepLinkValueWithAnEncodedAmpersandStaysWhole() {
        DeepLinkPlugin.registerWith(activity.registrarFor(DeepLinkPlugin.PLUGIN_KEY));
        List<Object> events = DartSide.listen(view, "com.et.tangyuan/deep_link", null);
        // The value must be decoded after splitting on &, so %26 stays inside title as a&b.
        DeepLinkPlugin.receiveDeepLink(Uri.parse("ettyapp://course?title=a%26b&id=5"));
        ShadowLooper.idleMainLooper();

        assertEquals(args("page", "course", "params", args("title", "a&b", "id", "5")),
                ((Map<?, ?>) events.get(0)).get("args"));
    }

    @Test
    public void platformViewFactoriesCreateTheirViewsForTheDartSide() {
        View content = new View(activity);
        // The factory is registered through the rtc registrar and fetched through the dart one, so
        // both must share one platform view registry.
        activity.registrarFor("rtc").platformViewRegistry().registerViewFactory("RtcLocalView",
                new CommonViewFactory(new io.flutter.plugin.common.StandardMessageCodec(), content));
        assertSame(content, activity.registrarFor("dart").platformViewRegistry()
                .getFactory("RtcLocalView").create(activity, 1, null).getView());
        // hasPlugin is false for a key no registrar was ever asked for.
        assertFalse(activity.hasPlugin("missing"));
    }
}
