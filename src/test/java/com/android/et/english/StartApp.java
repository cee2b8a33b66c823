/*
 * Runs the app in Robolectric from system properties and a JSON list of steps, and prints what the
 * app shows and sends. start() fills placeholders into the steps, sets up the device, launches the
 * app and answers any consent dialog. It then runs each step through fill() and step(), and after
 * each one calls settle(), flush() and screen(). The steps, the activity callbacks and the Flutter
 * channel replies share the fields: the activity stack, the pending results, the arrived lines,
 * the kept answers and the current MainActivity. The listens at the head of the list are set aside
 * until created() sees a MainActivity. A step that needs the Flutter view is refused while no
 * MainActivity runs.
 */
package com.android.et.english;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.et.english.plugins.TestCalendarProvider;
import com.android.et.english.start.DevicePluginsTest;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.Request;
import com.bytedance.im.core.proto.RequestBody;
import com.bytedance.im.core.proto.Response;
import com.bytedance.im.core.proto.SendMessageRequestBody;
import com.bytedance.im.server.LocalIMServer;
import com.bytedance.mediachooser.MediaTests;
import com.bytedance.push.BDPush;
import com.bytedance.push.PushBody;
import com.ss.android.image.ShadowImagePipelineConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMethodCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.view.AndroidImageLoader;
import io.flutter.view.NativeCodec;
import io.flutter.view.NativeLoadCallback;

/**
 * The start command (README, "Start"): starts the app under Robolectric as Android would, then plays
 * the parts that the Dart side, the user, the system and the Flutter engine play, one step at a time.
 * Android's part: the activities that the app starts are created and resumed, those that finish
 * leave, results go back to the activity that asked for them, and the main looper's clock moves on
 * as time passes. The README lists the options and the steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowImagePipelineConfig.class, StartApp.Medium.class, StartApp.Player.class},
        instrumentedPackages = "com.facebook.imagepipeline.core")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    // Encodes the method calls sent to the app and decodes the method calls the app sends on a
    // received channel.
    private static final StandardMethodCodec CODEC = StandardMethodCodec.INSTANCE;
    /** How long a step waits for its answer, in real time. */
    private static final long WAIT_MS = 5000;
    /** How long each medium lasts. */
    private static final int MEDIA_MS = Integer.getInteger("mediaMs", 3000);

    // Robolectric's application, through which system services, package manager lookups,
    // broadcasts and starts go.
    private final Application app = RuntimeEnvironment.getApplication();
    /** The app's activities, from the bottom to the top. */
    private final List<Running> stack = new ArrayList<>();
    /** What was started for a result and hasn't answered, oldest first. */
    private final List<Running> forResult = new ArrayList<>();
    // Requests already answered, compared by identity, so a later "permissions" step passes over a
    // request that an activity still reports as its last.
    private final Set<ShadowActivity.PermissionsRequest> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    /** What the app sends between steps (events, messages, late answers), printed after each step. */
    private final List<String> arrived = Collections.synchronizedList(new ArrayList<>());
    // Leading "listen" steps, held until a MainActivity is created so that created() attaches them
    // before its first frame, then cleared.
    private final List<JSONObject> headListens = new ArrayList<>();
    /** The answers kept by the steps' "as", by name. */
    private final Map<String, Object> kept = new HashMap<>();
    // The launched activity; settle() drains the starts recorded on its shadow.
    private Activity first;
    // Set by created(); while null, the channel, view and image steps are refused.
    private MainActivity main;
    // Cached by engine() and reset to null when a new MainActivity is created, so a registrar is
    // never reused from an earlier one.
    private PluginRegistry.Registrar engine;
    // Started only when -Dserve contains "im"; imSend posts to it.
    private LocalIMServer im;
    // The last screen line, compared by screen(false) so that an unchanged screen isn't printed
    // again.
    private String shown;
    // The last clipboard text seen, so only a change is printed.
    private String copied;
    // The nanoTime up to which the main looper has been advanced; tick() moves it on.
    private long clock = System.nanoTime();
    // Set when the current MainActivity leaves; the step loop and settle() stop on it.
    private boolean ended;

    /** An activity of the app on the stack or, with no controller, a system screen started for a result. */
    private static final class Running {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        /**
         * The activity that started this one for a result, or null when it was a plain start.
         */
        final Activity requester;
        final Intent request;
        /**
         * A Running is made only for an activity that has just been launched and resumed, or for a
         * system screen, which is never paused or resumed.
         */
        boolean resumed = true;

        Running(ActivityController<? extends Activity> controller, Activity requester, Intent request) {
            this.controller = controller;
            // A system screen has no activity; only its requester and request are used when it
            // answers.
            this.activity = controller == null ? null : controller.get();
            this.requester = requester;
            this.request = request;
        }
    }

    /** MediaMetadataRetriever as on a device that can decode each data source that it can read: it lasts mediaMs. */
    @Implements(MediaMetadataRetriever.class)
    public static class Medium extends ShadowMediaMetadataRetriever {
        @Override
        public void setDataSource(DataSource dataSource) {
            // The source string is read from a private field of Robolectric's DataSource by
            // reflection.
            String source = ReflectionHelpers.getField(dataSource, "dataSource");
            if (!readable(source)) {
                throw new IllegalArgumentException("can't read " + source);
            }
            // With the default mediaMs of 3000 the duration key reads "3000".
            addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(MEDIA_MS));
            super.setDataSource(dataSource);
        }

        /** A local file that exists, a URL that answers 2xx, or another kind of source (a descriptor, content). */
        static boolean readable(String source) {
            if (local(source)) {
                return new File(Uri.parse(source).getPath()).isFile();
            }
            if (source.startsWith("http:") || source.startsWith("https:")) {
                try {
                    HttpURLConnection http = (HttpURLConnection) new URL(source).openConnection();
                    http.setConnectTimeout((int) WAIT_MS);
                    http.setReadTimeout((int) WAIT_MS);
                    try {
                        // Integer division keeps only the class of the status: 200 and 204 give 2,
                        // 404 gives 4.
                        return http.getResponseCode() / 100 == 2;
                    } finally {
                        http.disconnect();
                    }
                } catch (IOException e) {
                    // A refused connection, a timeout or a bad URL counts as unreadable.
                    return false;
                }
            }
            // Content URIs, descriptors and other schemes are taken as readable without a check.
            return true;
        }

        /** A path, a file URL, or a source with no scheme (taken as a path). */
        static boolean local(String source) {
            // A plain path such as "/sdcard/a.wav" has no scheme.
            String scheme = Uri.parse(source).getScheme();
            return scheme == null || scheme.equals("file");
        }
    }

    /** MediaPlayer as on a device: a missing local file can't be set, a URL that fails doesn't prepare. */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        /**
         * Whether the last source set was unreadable; prepareAsync() reads it.
         */
        private boolean fails;

        @Override
        public void setDataSource(DataSource dataSource) throws IOException {
            String source = ReflectionHelpers.getField(dataSource, "dataSource");
            fails = !Medium.readable(source);
            // A missing local file fails at once, as on a device; an unreadable URL is accepted
            // here and fails only when it is prepared.
            if (fails && Medium.local(source)) {
                throw new FileNotFoundException(source);
            }
            super.setDataSource(dataSource);
        }

        @Override
        protected void prepareAsync() {
            if (fails) {
                // It never prepares; the player reports an I/O error (MEDIA_ERROR_IO).
                getMediaInfo().setPreparationDelay(-1);
                // Posted to the main looper, so the error listener runs when the looper is next
                // advanced, after prepareAsync() has returned.
                new Handler(Looper.getMainLooper()).post(() -> invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004));
            }
            super.prepareAsync();
        }
    }

    // The whole run: the options, the launch, the consent answer, then each step followed by
    // settling, the arrived lines and the screen when it changed.
    @Test
    public void start() throws Exception {
        // With -Dlink the app starts through that link instead of its launcher intent; a link that
        // no app activity takes gives null and the run stops here.
        String link = System.getProperty("link");
        Intent launch = link == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : link(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        if (launch == null) {
            return;
        }
        // -Dcalls holds the steps as a JSON array or, when it doesn't begin with "[", the path of
        // a file that holds one; with no steps only the launch is played.
        String steps = System.getProperty("calls", "[]");
        if (!steps.trim().startsWith("[")) {
            steps = new String(Files.readAllBytes(new File(steps).toPath()), StandardCharsets.UTF_8);
        }
        // Checked by substring, so "http,im" starts both servers.
        String serve = System.getProperty("serve", "");
        TestServer server = null;
        if (serve.contains("http")) {
            File files = new File(System.getProperty("files", "."));
            // The server answers a fixed success JSON and serves the files of -Dfiles, the working
            // folder by default.
            server = new TestServer("{\"message\":\"success\"}", files);
            steps = steps.replace("${http}", server.url(""));
            System.out.println("serving http at " + server.url("") + " with the files of " + files.getAbsolutePath());
            // The effect platform and the video upload service are this server.
            System.setProperty("effect.host", System.getProperty("effect.host", server.url("")));
            System.setProperty("upload.domain", System.getProperty("upload.domain", server.url("")));
        }
        if (serve.contains("im")) {
            im = new LocalIMServer(0);
            // Each user is "id:token"; the id must parse as a long.
            for (String user : System.getProperty("imUsers", "1001:token1001,1002:token1002").split(",")) {
                im.addUser(Long.parseLong(user.split(":")[0]), user.split(":")[1]);
            }
            steps = steps.replace("${im}", im.getHttpHost());
            System.out.println("serving IM at " + im.getHttpHost());
        }
        // The device's time: ${now} and ${now+MS}, in milliseconds.
        Matcher now = Pattern.compile("\\$\\{now(?:\\+(\\d+))?}").matcher(steps);
        StringBuffer timed = new StringBuffer();
        // For example "${now+60000}" becomes the current time in milliseconds plus 60000, and
        // "${now}" the current time.
        while (now.find()) {
            now.appendReplacement(timed, String.valueOf(System.currentTimeMillis() + (now.group(1) == null ? 0 : Long.parseLong(now.group(1)))));
        }
        steps = now.appendTail(timed).toString();
        // device() mounts external storage before the external folders are asked for below.
        device();
        // The app's folders.
        steps = steps.replace("${files}", app.getFilesDir().getPath()).replace("${cache}", app.getCacheDir().getPath())
                .replace("${extCache}", app.getExternalCacheDir().getPath()).replace("${ext}", app.getExternalFilesDir(null).getPath());
        JSONArray list = new JSONArray(steps);
        int next = 0;
        // Only a run of "listen" steps at the very start is set aside; next then points at the
        // first other step.
        while (next < list.length() && list.getJSONObject(next).has("listen")) {
            headListens.add(list.getJSONObject(next++));
        }

        Running launched = new Running(AppLauncher.launch(launch, this::created), null, launch);
        first = launched.activity;
        stack.add(launched);
        // Settling first lets whatever the launch starts or finishes happen before the first
        // screen is printed.
        settle();
        screen(true);
        Dialog consent = dialog();
        // -Dlaunch: "agree" (the default) taps OK, "deny" taps deny and then confirms the second
        // dialog, "ask" leaves the dialog up for the steps.
        String answer = System.getProperty("launch", "agree");
        if (consent != null && !"ask".equals(answer)) {
            if ("deny".equals(answer)) {
                consent.findViewById(R.id.deny_button).performClick();
                screen(true);
                dialog().findViewById(R.id.confirm_button).performClick();
            } else {
                consent.findViewById(R.id.ok_button).performClick();
            }
            settle();
        }
        // Lines that arrived during the launch are printed before the screen.
        flush();
        screen(false);

        for (; next < list.length() && !ended; next++) {
            // fill() runs just before each step, so a step can use any answer kept by an earlier
            // step's "as".
            step(fill(list.getJSONObject(next)));
            settle();
            flush();
            if (!ended) {
                screen(false);
            }
        }
        // Prints the late answers, then the final screen unless the app has ended.
        flush();
        if (!ended) {
            screen(true);
        }
        if (server != null) {
            server.close();
        }
        if (im != null) {
            im.close();
        }
    }

    /**
     * The device: storage mounted with its sizes, a calendar, a media store, the music volume up, the permissions of
     * -Dgrant held, media that play, a microphone that hears -Dmic's file, then a quiet room.
     */
    private void device() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 64 GB of 4 KB blocks, 20 GB of them free.
        for (File storage : new File[]{Environment.getExternalStorageDirectory(), Environment.getDataDirectory()}) {
            // 16 << 20 blocks of 4 KB are 64 GB, and 5 << 20 such blocks are 20 GB, both free and
            // available.
            ShadowStatFs.registerStats(storage, 16 << 20, 5 << 20, 5 << 20);
        }
        Robolectric.setupContentProvider(TestCalendarProvider.class, "com.android.calendar");
        Robolectric.setupContentProvider(MediaTests.Provider.class, MediaStore.AUTHORITY);
        // Android's default music volume (Robolectric starts at 0, from which no key raises it).
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Every player's medium lasts MEDIA_MS.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0));
        // Without -Dmic the buffer is empty, so every read gets only the hiss.
        ByteBuffer heard = ByteBuffer.wrap(System.getProperty("mic") == null ? new byte[0] : samples(new File(System.getProperty("mic"))));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // 16 kHz, 16-bit mono: 32 bytes a millisecond; the file of -Dmic, then a quiet room's faint hiss (+-3).
                for (int i = offsetInBytes; i < offsetInBytes + sizeInBytes; i++) {
                    // Sample i / 2 alternates +3 and -3; its low byte goes at an even i and its
                    // high byte at an odd i, little-endian, so +3 is bytes 3, 0 and -3 is 0xFD,
                    // 0xFF.
                    short hiss = (short) (i / 2 % 2 == 0 ? 3 : -3);
                    audioData[i] = heard.hasRemaining() ? heard.get() : (byte) (i % 2 == 0 ? hiss : hiss >> 8);
                }
                // The read takes as long as its bytes last: 3200 bytes park for 100 ms, so
                // recording keeps real time.
                LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(sizeInBytes / 32));
                return sizeInBytes;
            }
        });
        String grant = System.getProperty("grant");
        if (grant != null) {
            // "all" grants every permission the manifest requests.
            String[] permissions = "all".equals(grant)
                    ? app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions
                    : grant.split(",");
            for (int i = 0; i < permissions.length; i++) {
                // A short name gets the platform prefix: "CAMERA" becomes
                // "android.permission.CAMERA".
                permissions[i] = permissions[i].contains(".") ? permissions[i] : "android.permission." + permissions[i];
            }
            shadowOf(app).grantPermissions(permissions);
        }
    }

    /** The samples of a WAV file's data chunk. */
    private static byte[] samples(File wav) throws IOException {
        // WAV headers are little-endian RIFF.
        ByteBuffer riff = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // Chunks start after the 12-byte RIFF header; each is an 8-byte id and size followed by
        // size bytes, so the next chunk begins at at + 8 + size.
        for (int at = 12; at + 8 <= riff.limit(); at += 8 + riff.getInt(at + 4)) {
            if (riff.getInt(at) == 0x61746164) { // "data"
                // The end is clamped to the file's length, so a size that runs past the end gives
                // the bytes that are there.
                return Arrays.copyOfRange(riff.array(), at + 8, Math.min(riff.limit(), at + 8 + riff.getInt(at + 4)));
            }
        }
        throw new IOException(wav + " has no data chunk");
    }

    // Dispatches on the first key found in a fixed order. The steps above the main == null check
    // work without a Flutter view; listen, receive, view, image and a plain method call need one.
    // A step with none of the keys is a method call on "channel" with "method" and "args".
    private void step(JSONObject step) throws Exception {
        if (step.has("intent")) {
            Intent intent = intent(step.getJSONObject("intent"));
            if (intent != null) {
                // The start comes from the application context, which needs a new task.
                app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else if (step.has("push")) {
            JSONObject push = step.getJSONObject("push");
            // A missing id is 0 and a missing open_url is null.
            BDPush.getPushService().onNotificationClick(new PushBody(push.optLong("id"), push.optString("open_url", null)));
        } else if (step.has("key")) {
            key(step.getString("key"));
        } else if (step.has("result")) {
            result(step.getJSONObject("result"));
        } else if (step.has("permissions")) {
            permissions("grant".equals(step.getString("permissions")));
        } else if (step.has("click")) {
            click(step.getString("click"));
        } else if (step.has("network")) {
            network(step.getString("network"));
        } else if (step.has("wait")) {
            // The condition never holds, so the looper runs for the whole wait in real time.
            await(() -> false, step.getLong("wait"));
            print("waited " + step.getLong("wait") + " ms");
        } else if (step.has("media")) {
            media(new File(step.getString("media")));
        } else if (step.has("js")) {
            js(step.getJSONObject("js"));
        } else if (step.has("imSend")) {
            imSend(step.getJSONObject("imSend"));
        } else if (main == null) {
            print("-> " + step + ": no Flutter view (MainActivity isn't running)");
        } else if (step.has("listen")) {
            listen(step.getString("listen"), plain(step.opt("args")));
        } else if (step.has("receive")) {
            receive(step.getString("receive"));
        } else if (step.has("view")) {
            view(step.getJSONObject("view"));
        } else if (step.has("image")) {
            image(step.getString("image"));
        } else {
            Object answer = call(step.getString("channel"), step.getString("method"), plain(step.opt("args")));
            if (step.has("as")) {
                // An answer string that looks like JSON is parsed, so fill() can reach inside it:
                // "{\"id\":5}" is kept as a map from "id" to 5.
                kept.put(step.getString("as"), answer instanceof String && ((String) answer).matches("(?s)\\s*[\\[{].*")
                        ? plain(new JSONTokener((String) answer).nextValue()) : answer);
            }
        }
    }

    /** Replaces ${NAME}, ${NAME[i]} and ${NAME.key} (and their chains) in a step by what the answer kept as NAME holds there. */
    private JSONObject fill(JSONObject step) throws Exception {
        // Group 1 is the name and group 2 the chain of indexes and keys; with "user" kept as
        // {list=[{id=7}]}, "${user.list[0].id}" becomes "7".
        Matcher use = Pattern.compile("\\$\\{(\\w+)((?:\\[\\d+]|\\.\\w+)*)}").matcher(step.toString());
        StringBuffer out = new StringBuffer();
        while (use.find()) {
            // A name no step kept is left as it stands, since the next appendReplacement or
            // appendTail copies the skipped text.
            if (!kept.containsKey(use.group(1))) {
                continue;
            }
            Object value = kept.get(use.group(1));
            // A wrong type, a missing key or an index past the end makes the value null, which is
            // written as "null".
            for (Matcher part = Pattern.compile("\\[(\\d+)]|\\.(\\w+)").matcher(use.group(2)); part.find() && value != null; ) {
                value = part.group(1) != null
                        ? value instanceof List && Integer.parseInt(part.group(1)) < ((List<?>) value).size() ? ((List<?>) value).get(Integer.parseInt(part.group(1))) : null
                        : value instanceof Map ? ((Map<?, ?>) value).get(part.group(2)) : null;
            }
            // JSON quoting escapes the value for the string it sits in, the outer quotes are
            // dropped, and quoteReplacement keeps any $ or \ literal.
            String text = JSONObject.quote(String.valueOf(value));
            use.appendReplacement(out, Matcher.quoteReplacement(text.substring(1, text.length() - 1)));
        }
        return new JSONObject(use.appendTail(out).toString());
    }

    // ---- The Dart side and the Flutter engine ----

    /**
     * Sends a method call and prints its answer; one that comes after the wait is printed when it comes.
     * Returns the answer (null for none or an error).
     */
    private Object call(String channel, String method, Object arguments) {
        String name = "-> " + channel + " " + method + ": ";
        AtomicReference<String> answer = new AtomicReference<>();
        AtomicReference<Object> value = new AtomicReference<>();
        AtomicBoolean gaveUp = new AtomicBoolean();
        // The reply may come on another thread and after the wait, so it is passed through the
        // atomics below.
        main.getFlutterView().dispatchFromDart(channel, CODEC.encodeMethodCall(new MethodCall(method, arguments)), reply -> {
            try {
                // A duplicate is decoded here so answer(reply) below still reads the buffer from
                // its start.
                value.set(DartSide.answer(reply == null ? null : reply.duplicate()));
            } catch (DartSide.PlatformException e) {
                // printed as an error
            }
            String text = name + answer(reply);
            // The lock makes the reply and the end of the wait agree: a reply before the wait ends
            // becomes the printed answer, one after it goes to arrived.
            synchronized (gaveUp) {
                if (gaveUp.get()) {
                    arrived.add(text);
                } else {
                    answer.set(text);
                }
            }
        });
        // await() advances the main looper, so handlers the call posts there run while waiting.
        await(() -> answer.get() != null, WAIT_MS);
        synchronized (gaveUp) {
            gaveUp.set(true);
            print(answer.get() != null ? answer.get() : name + "no answer");
            // An error answer prints but returns null, so "as" keeps null.
            return answer.get() != null ? value.get() : null;
        }
    }

    private void listen(String channel, Object arguments) {
        // The handler is set before the listen call, so events sent while it is answered are
        // caught.
        main.getFlutterView().setDartMessageHandler(channel, (message, reply) -> {
            if (message != null) {
                arrived.add("<- " + channel + ": " + answer(message));
            }
            // Each message is answered with an empty reply.
            reply.reply(null);
        });
        call(channel, "listen", arguments);
    }

    /** Prints the method calls that the app makes on channel, answering each with null, or other messages as text. */
    private void receive(String channel) {
        main.getFlutterView().setDartMessageHandler(channel, (message, reply) -> {
            String text = null;
            try {
                // A duplicate is decoded so the original buffer stays at its start for the text
                // fallback.
                ByteBuffer rest = message.duplicate();
                MethodCall call = CODEC.decodeMethodCall(rest);
                // Bytes left over after decoding mean the message isn't one method call, so it is
                // printed as text.
                text = rest.hasRemaining() ? null : call.method + " " + show(call.arguments);
            } catch (RuntimeException e) {
                // not a method call
            }
            arrived.add("<- " + channel + ": " + (text != null ? text
                    : message == null ? "null" : StandardCharsets.UTF_8.decode(message.duplicate())));
            // A method call gets a success envelope with no value; any other message gets an empty
            // reply.
            reply.reply(text != null ? CODEC.encodeSuccessEnvelope(null) : null);
        });
    }

    /** The engine's registrar, through which it reaches the registered platform views and image loader. */
    private PluginRegistry.Registrar engine() {
        if (engine == null) {
            engine = main.registrarFor("io.flutter.engine");
        }
        return engine;
    }

    /** Creates a platform view as the engine does when the Dart side shows one. */
    private void view(JSONObject view) throws Exception {
        String type = view.getString("type");
        PlatformViewFactory factory = engine().platformViewRegistry().getFactory(type);
        if (factory == null) {
            print("view " + type + ": no factory");
            return;
        }
        Object args = plain(view.opt("args"));
        MessageCodec<Object> codec = factory.getCreateArgsCodec();
        PlatformView made = factory.create(main, view.optInt("id"),
                codec == null || args == null ? args : codec.decodeMessage(codec.encodeMessage(args)));
        print("view " + type + ": " + factory.getClass().getSimpleName() + " made a " + made.getView().getClass().getSimpleName());
    }

    /** Loads an image and its first frame through the registered image loader, as the engine does. */
    private void image(String url) {
        AndroidImageLoader.RealImageLoader loader = engine().imageLoaderRegistry().getImageLoader();
        if (loader == null) {
            print("image " + url + ": no image loader");
            return;
        }
        AtomicBoolean done = new AtomicBoolean();
        String name = "<- image " + url + ": ";
        loader.load(url, 0, 0, 1f, new NativeLoadCallback() {
            @Override
            public void onLoadCodecSuccess(String key, NativeCodec codec) {
                // A negative frame count is printed as a still image.
                arrived.add(name + (codec.frameCount < 0 ? "still" : codec.frameCount + " frames") + ", " + codec.width + "x" + codec.height);
                if (codec.codec instanceof Bitmap) {
                    // A still image's codec is its one frame.
                    onGetNextFrameSuccess(key, (Bitmap) codec.codec);
                } else {
                    loader.getNextFrame(0, codec.codec, this, key);
                }
            }

            @Override
            public void onCodecLoadFail(String key) {
                arrived.add(name + "can't be loaded");
                done.set(true);
            }

            @Override
            public void onGetNextFrameSuccess(String key, Bitmap bitmap) {
                arrived.add(name + "frame " + bitmap.getWidth() + "x" + bitmap.getHeight());
                done.set(true);
            }

            @Override
            public void onGetNextFrameFail(String key) {
                arrived.add(name + "no frame");
                done.set(true);
            }

            @Override
            public void nativeFailCallback(String message) {
                arrived.add(name + message);
                done.set(true);
            }
        }, url);
        // Waits until one of the ending callbacks has run or WAIT_MS has passed.
        await(done::get, WAIT_MS);
    }

    // ---- The user and the system ----

    private Intent intent(JSONObject json) throws Exception {
        // The action defaults to VIEW.
        Intent intent = new Intent(json.optString("action", Intent.ACTION_VIEW));
        if (json.has("data")) {
            intent.setData(Uri.parse(json.getString("data")));
        }
        if (json.has("extras")) {
            intent.putExtras(extras(json.getJSONObject("extras")));
        }
        // Without a class the intent is a link, kept only when an activity of the app takes it.
        if (!json.has("class")) {
            return link(intent);
        }
        String name = json.getString("class");
        // A short name matches the manifest name that equals it or ends with "." and it:
        // "MainActivity" becomes the full name; the last match wins, and no match leaves the name
        // unchanged.
        for (ActivityInfo activity : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            if (activity.name.equals(name) || activity.name.endsWith("." + name)) {
                name = activity.name;
            }
        }
        return intent.setClassName(app, name);
    }

    /** A link goes to the app's activity that takes it; null (printed) when none takes it. */
    private Intent link(Intent intent) {
        // Keeping the intent to the app's package means a link only another app takes resolves to
        // nothing.
        intent.setPackage(app.getPackageName());
        if (app.getPackageManager().resolveActivity(intent, 0) == null) {
            print("no activity of the app takes " + intent.getData());
            return null;
        }
        return intent;
    }

    private static Bundle extras(JSONObject json) throws Exception {
        Bundle extras = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            // JSON numbers come as Integer, Long or Double by size; nested objects, arrays and
            // strings are stored as their text.
            if (value instanceof Boolean) {
                extras.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                extras.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                extras.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                extras.putDouble(key, (Double) value);
            } else {
                extras.putString(key, String.valueOf(value));
            }
        }
        return extras;
    }

    /** A key press on the showing dialog or the activity on top. */
    private void key(String name) {
        // "BACK" becomes KEYCODE_BACK; an unknown name gives KEYCODE_UNKNOWN.
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        Dialog dialog = dialog();
        // The target is chosen once, so the down and up events go to the same window.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, code);
            if (dialog != null) {
                dialog.dispatchKeyEvent(event);
            } else {
                top().activity.dispatchKeyEvent(event);
            }
        }
    }

    /** Answers what the app started for a result last, as that screen would. */
    private void result(JSONObject json) throws Exception {
        if (forResult.isEmpty()) {
            print("result: nothing was started for a result");
            return;
        }
        // The newest pending start is answered first.
        Running last = forResult.get(forResult.size() - 1);
        // Any code but "CANCELED", or none, is RESULT_OK.
        int code = "CANCELED".equals(json.optString("code", "OK")) ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        // With neither data nor extras the result carries no intent.
        Intent data = json.has("data") || json.has("extras") ? new Intent() : null;
        JSONArray items = json.optJSONArray("data");
        if (items != null) {
            // Several items, as a picker that allows many answers.
            ClipData clip = ClipData.newRawUri(null, Uri.parse(items.getString(0)));
            for (int i = 1; i < items.length(); i++) {
                clip.addItem(new ClipData.Item(Uri.parse(items.getString(i))));
            }
            data.setClipData(clip);
        } else if (json.has("data")) {
            data.setData(Uri.parse(json.getString("data")));
        }
        if (json.has("file")) {
            // The camera writes its photo where the intent asked.
            Uri output = last.request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                Files.copy(new File(json.getString("file")).toPath(), out);
            }
        }
        if (json.has("extras")) {
            data.putExtras(extras(json.getJSONObject("extras")));
        }
        // A system screen answers its requester directly, if that activity is still on the stack;
        // an app activity sets its result and finishes, and settle() then has leave() deliver it.
        if (last.controller == null) {
            forResult.remove(last);
            if (running(last.requester) != null) {
                shadowOf(last.requester).receiveResult(last.request, code, data);
            }
        } else {
            last.activity.setResult(code, data);
            last.activity.finish();
        }
    }

    /** Answers the app's last permission request as the user would in the system's dialog. */
    private void permissions(boolean grant) {
        // Searches from the top down for the first activity whose last request is still
        // unanswered.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).activity;
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // add() is false for a request already answered, so each request is answered once.
            if (request != null && answered.add(request)) {
                if (grant) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                }
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                // As the system's dialog answers: through the activity's result, which ends the pending request.
                Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
                // The hidden Activity method is reached by reflection.
                ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                        ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, data));
                print("permissions " + Arrays.toString(request.requestedPermissions) + (grant ? ": granted" : ": denied"));
                return;
            }
        }
        print("permissions: the app asked for none");
    }

    /** The system's active network becomes wifi, mobile or none, and it announces the change. */
    private void network(String type) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // "none" leaves no active network; any type other than "wifi" becomes mobile.
        shadowOf(connectivity).setActiveNetworkInfo("none".equals(type) ? null
                : DevicePluginsTest.network("wifi".equals(type) ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        print("network: " + type);
    }

    /** A picture joins the pictures folder and the media store, as the media scanner indexes it. */
    private void media(File picture) throws IOException {
        File stored = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), picture.getName());
        stored.getParentFile().mkdirs();
        // A picture of the same name already there is replaced.
        Files.copy(picture.toPath(), stored.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        MediaTests.addImage(app, stored.getPath(), 1, Environment.DIRECTORY_PICTURES, System.currentTimeMillis());
        print("media: " + stored);
    }

    /**
     * The script of the page in the WebView of the showing dialog, else of the activity on top, calls an interface that
     * the app registered: its JavaScript method that takes one String.
     */
    private void js(JSONObject json) throws Exception {
        Dialog dialog = dialog();
        Object channel = null;
        // The dialog's window is searched first, then the top activity's; the first WebView that
        // has the named interface wins.
        for (Window window : new Window[]{dialog == null ? null : dialog.getWindow(), top().activity.getWindow()}) {
            WebView web = window == null ? null : find(window.getDecorView(), WebView.class);
            if (channel == null && web != null) {
                channel = shadowOf(web).getJavascriptInterface(json.getString("name"));
            }
        }
        for (Method method : channel == null ? new Method[0] : channel.getClass().getDeclaredMethods()) {
            // Only the first declared method with the annotation and one String parameter is
            // called, and getDeclaredMethods has no set order.
            if (method.isAnnotationPresent(JavascriptInterface.class) && Arrays.equals(method.getParameterTypes(), new Class<?>[]{String.class})) {
                method.setAccessible(true);
                method.invoke(channel, json.getString("message"));
                return;
            }
        }
        print("js " + json.getString("name") + ": no such interface");
    }

    // Depth first, the view itself before its children, children in order.
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the view that shows text (or the link in it) in the showing dialog or the activity on top. */
    private void click(String text) {
        Dialog dialog = dialog();
        // A showing dialog takes precedence over the activity under it.
        TextView found = find(dialog != null ? dialog.getWindow().getDecorView() : top().activity.getWindow().getDecorView(), text);
        if (found == null) {
            print("click " + text + ": not shown");
            return;
        }
        if (found.getText() instanceof Spanned) {
            // The spans are looked up over the first place the text occurs.
            int at = found.getText().toString().indexOf(text);
            ClickableSpan[] links = ((Spanned) found.getText()).getSpans(at, at + text.length(), ClickableSpan.class);
            if (links.length > 0) {
                // Only the first link span in that range is clicked.
                links[0].onClick(found);
                return;
            }
        }
        View view = found;
        // Walks up to the nearest clickable ancestor; when none is clickable the text view itself
        // is clicked.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        (view.isClickable() ? view : found).performClick();
    }

    // Matches a substring of the text; a view that isn't VISIBLE is skipped with all it holds.
    static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Another user of the local IM server sends a text into a conversation, as their device would. */
    private void imSend(JSONObject json) throws Exception {
        String id = json.getString("conversationId");
        // The conversation type is the second ':'-separated field of the id, so the id must have
        // at least two fields.
        byte[] request = new Request.Builder().cmd(IMCMD.SEND_MESSAGE.getValue()).sequence_id(1L).token(json.getString("token"))
                .body(new RequestBody.Builder().send_message_body(new SendMessageRequestBody.Builder().conversation_id(id)
                        .conversation_type(Integer.parseInt(id.split(":")[1])).message_type(10001)
                        .content(new JSONObject().put("text", json.getString("text")).toString())
                        .client_message_id(UUID.randomUUID().toString()).build()).build()).build().encode();
        // The request is posted as protobuf to the local server's HTTP path; this step needs
        // -Dserve to include "im".
        HttpURLConnection http = (HttpURLConnection) new URL(im.getHttpHost() + LocalIMServer.HTTP_PATH).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-protobuf");
        try (OutputStream out = http.getOutputStream()) {
            out.write(request);
        }
        try (InputStream in = http.getInputStream()) {
            // The server's response is decoded and its status printed.
            Response response = Response.ADAPTER.decode(in.readAllBytes());
            print("imSend: status " + response.status_code + (response.error_desc == null ? "" : " " + response.error_desc));
        }
    }

    // ---- Android: the activities ----

    /** Lets time pass, starts what the app started and lets what finished leave, until nothing changes. */
    private void settle() {
        // Passes repeat until one starts nothing and removes nothing, or the app ends.
        for (boolean changed = true; changed && !ended; ) {
            tick();
            changed = false;
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            // Each record is put at the front of the list, which reverses the order in which they
            // are drained.
            for (ShadowActivity.IntentForResult one; (one = shadowOf(first).getNextStartedActivityForResult()) != null; ) {
                started.add(0, one);
            }
            for (ShadowActivity.IntentForResult one : started) {
                // A request code of 0 or more means a start for a result, and the requester is
                // taken to be the activity on top.
                start(one.intent, one.requestCode >= 0 ? top().activity : null);
                changed = true;
            }
            // Top down, so a finishing activity leaves before any finishing one below it.
            for (int i = stack.size() - 1; i >= 0 && !ended; i--) {
                if (stack.get(i).activity.isFinishing()) {
                    leave(stack.get(i));
                    changed = true;
                }
            }
        }
    }

    private void start(Intent intent, Activity requester) {
        ResolveInfo to = app.getPackageManager().resolveActivity(intent, 0);
        // The system's permission screen isn't opened; the request waits for a "permissions" step.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            // Answered by a "permissions" step.
            print("the system asks for " + Arrays.toString(intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
            return;
        }
        // An intent that resolves to nothing or to another package is a system screen, tracked
        // only when a result is awaited.
        if (to == null || !app.getPackageName().equals(to.activityInfo.packageName)) {
            print("started a system screen: " + intent);
            if (requester != null) {
                forResult.add(new Running(null, requester, intent));
            }
            return;
        }
        Running running = null;
        // The last instance of that class still running is the one reused.
        for (Running one : stack) {
            if (one.activity.getClass().getName().equals(to.activityInfo.name) && !one.activity.isFinishing()) {
                running = one;
            }
        }
        int mode = to.activityInfo.launchMode;
        // singleTask reuses an instance anywhere on the stack, singleTop only the one on top; a
        // start for a result always opens a new instance.
        if (running != null && requester == null && (mode == ActivityInfo.LAUNCH_SINGLE_TASK
                || mode == ActivityInfo.LAUNCH_SINGLE_TOP && running == top())) {
            // The activities above are finished and leave, as the task is cleared down to the
            // reused one.
            while (top() != running) {
                top().activity.finish();
                leave(top());
            }
            // The new intent is delivered between pause and resume.
            pause(running);
            running.controller.newIntent(intent);
            resume(running);
            return;
        }
        if (top() != null) {
            pause(top());
        }
        print("started " + to.activityInfo.name.substring(to.activityInfo.name.lastIndexOf('.') + 1));
        Running opened = new Running(AppLauncher.launch(intent, this::created), requester, intent);
        stack.add(opened);
        if (requester != null) {
            forResult.add(opened);
        }
        if (opened.activity == main) {
            // Its first frame and its delayed set-up.
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        }
    }

    /** A new MainActivity is the Flutter view; the listens at the head of the steps attach before its first frame. */
    private void created(Activity activity) {
        if (activity instanceof MainActivity && !activity.isFinishing()) {
            main = (MainActivity) activity;
            // A new MainActivity gets a new registrar the next time engine() is called.
            engine = null;
            for (JSONObject listen : headListens) {
                listen(listen.optString("listen"), plain(listen.opt("args")));
            }
            headListens.clear();
        }
    }

    /** A finished activity leaves: its result goes to the activity that asked for it, the one below resumes. */
    private void leave(Running leaving) {
        print(leaving.activity.getClass().getSimpleName() + " finished");
        pause(leaving);
        stack.remove(leaving);
        // remove() is true only for an activity started for a result, and the result goes only to
        // a requester still on the stack.
        if (forResult.remove(leaving) && running(leaving.requester) != null) {
            shadowOf(leaving.requester).receiveResult(leaving.request, shadowOf(leaving.activity).getResultCode(),
                    shadowOf(leaving.activity).getResultIntent());
        }
        // The activity now on top resumes, unless it is finishing.
        if (top() != null) {
            resume(top());
        }
        if (leaving.activity instanceof MainActivity) {
            // MainActivity.onDestroy ends the process (System.exit), which would end this run unprinted.
            leaving.controller.stop();
            // An older MainActivity that leaves doesn't end the run.
            if (leaving.activity == main) {
                print("MainActivity finished: the app ends");
                ended = true;
            }
        } else {
            leaving.controller.stop().destroy();
        }
    }

    private Running top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private Running running(Activity activity) {
        for (Running one : stack) {
            if (one.activity == activity) {
                return one;
            }
        }
        return null;
    }

    // The flag keeps pause and resume from running twice in a row.
    private static void pause(Running running) {
        if (running.resumed) {
            running.controller.pause();
            running.resumed = false;
        }
    }

    private static void resume(Running running) {
        // A finishing activity isn't resumed.
        if (!running.resumed && !running.activity.isFinishing()) {
            running.controller.resume();
            running.resumed = true;
        }
    }

    /** The main looper's clock moves on as much as real time has. */
    private void tick() {
        long now = System.nanoTime();
        // For example, 250 ms since the last tick runs the messages that come due in those 250 ms.
        ShadowLooper.idleMainLooper(now - clock, TimeUnit.NANOSECONDS);
        clock = now;
    }

    private void await(BooleanSupplier done, long ms) {
        // Polls every 10 ms, advancing the looper each time; a timeout just returns.
        for (long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(ms); !done.getAsBoolean() && System.nanoTime() < end; ) {
            tick();
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(10));
        }
    }

    // ---- What is printed ----

    private static void print(String line) {
        System.out.println(line);
    }

    /** Prints what arrived since the last step; a line that repeats is printed once with its count. */
    private void flush() {
        List<String> lines;
        // Copying and clearing under the list's lock keeps a line added by a reply thread from
        // being lost.
        synchronized (arrived) {
            lines = new ArrayList<>(arrived);
            arrived.clear();
        }
        for (int i = 0, same; i < lines.size(); i += same) {
            // Only adjacent repeats are counted: A, A, B, A prints "A (2 times)", B, A.
            for (same = 1; i + same < lines.size() && lines.get(i + same).equals(lines.get(i)); same++) {
                // counts the repeats
            }
            print(lines.get(i) + (same > 1 ? " (" + same + " times)" : ""));
        }
    }

    /** The top showing dialog of the activity on top (or of no activity). */
    private Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            Context owner = dialog.getContext();
            // The context chain is unwrapped to the activity that owns the dialog, if any.
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // A dialog with no owning activity counts whatever activity is on top.
            if (dialog.isShowing() && (!(owner instanceof Activity) || owner == top().activity)) {
                return dialog;
            }
        }
        return null;
    }

    /** Prints the activity on top and the texts it shows, and those of a showing dialog; unless always, only when they changed. */
    private void screen(boolean always) {
        Running top = top();
        StringBuilder texts = new StringBuilder("screen ");
        if (top == null) {
            texts.append("(none)");
        } else {
            texts.append(top.activity.getClass().getSimpleName()).append(':');
            texts(top.activity.getWindow().getDecorView(), texts);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            texts.append(" | dialog:");
            texts(dialog.getWindow().getDecorView(), texts);
        }
        // shown is updated even when the line is printed anyway, so the next screen(false)
        // compares with it.
        if (always || !texts.toString().equals(shown)) {
            print(texts.toString());
        }
        shown = texts.toString();
        ClipData clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // The first clip item as text; a change to or from an empty clipboard is printed too.
        String text = clip == null ? null : String.valueOf(clip.getItemAt(0).coerceToText(app));
        if (!Objects.equals(text, copied)) {
            print("clipboard: " + text);
        }
        copied = text;
    }

    static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; an invisible view hides all it holds.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The platform's answer or event, or its error. */
    private static String answer(ByteBuffer reply) {
        try {
            // A platform error is printed with its message instead of a value.
            return show(DartSide.answer(reply));
        } catch (DartSide.PlatformException e) {
            return "error " + e.getMessage();
        }
    }

    /** A value as the Dart side gets it, with bytes shown by their count. */
    private static String show(Object value) {
        // A byte array of 1024 bytes shows as "<1024 bytes>"; maps and lists are shown item by
        // item.
        if (value instanceof byte[]) {
            return "<" + ((byte[]) value).length + " bytes>";
        }
        if (value instanceof Map || value instanceof List) {
            boolean map = value instanceof Map;
            StringJoiner out = new StringJoiner(", ", map ? "{" : "[", map ? "}" : "]");
            for (Object item : map ? ((Map<?, ?>) value).entrySet() : (List<?>) value) {
                out.add(map ? ((Map.Entry<?, ?>) item).getKey() + "=" + show(((Map.Entry<?, ?>) item).getValue()) : show(item));
            }
            return out.toString();
        }
        return String.valueOf(value);
    }

    /** JSON values as the Dart side's codec gives them: maps, lists, strings, numbers, booleans. */
    private static Object plain(Object json) {
        // JSON null and a missing value both become null; strings, numbers and booleans pass
        // through as they are.
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) json).opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(plain(((JSONArray) json).opt(i)));
            }
            return list;
        }
        return json;
    }
}
