/*
 * Runs DownloaderPlugin's method calls on a new FlutterActivity in each test; downloads land in
 * the activity's external files directory. A finished downloadApp reports true or false on the
 * event channel, which tests watch through DartSide.listen and poll with waitFor while idling the
 * main looper. A successful downloadApp must also start an install intent through a FileProvider
 * URI and post a notification. pauseResumeAndCancel uses its own HttpServer that holds each first
 * response open, so that a download can be caught partway through its file.
 */
package com.android.et.english.plugins.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.android.et.english.DartSide;
import com.android.et.english.TestServer;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;
import io.flutter.view.FlutterView;

/** The downloader plugin, registered on the Flutter stand-in, against servers on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderPluginTest {
    private static final String METHODS = "com.edu.et.tangyuan/downloader_method_plugin";
    private static final String EVENTS = "com.edu.et.tangyuan/downloader_event_plugin";
    private FlutterActivity activity;
    private FlutterView view;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots of the first test's folders; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection has to open it before the map can be
        // read and cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        activity = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        view = activity.getFlutterView();
        DownloaderPlugin.registerWith(activity.registrarFor(DownloaderPlugin.PLUGIN_KEY));
        // The expected file paths in every test are built from this directory.
        dir = activity.getExternalFilesDir(null);
    }

    private static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** For methods that never answer. */
    private void post(String method, Object arguments) {
        view.dispatchFromDart(METHODS, StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments)),
                reply -> { });
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void downloadAppSavesAndInstallsTheApk() throws Exception {
        try (TestServer server = new TestServer("apk bytes")) {
            List<Object> events = DartSide.listen(view, EVENTS, null);
            post("downloadApp", args("downloadUrl", server.url("/app.apk"), "fileName", "app.apk"));
            waitFor(() -> !events.isEmpty());
            // The first event is true when the download has finished.
            assertEquals(true, events.get(0));
            assertEquals("apk bytes", new String(Files.readAllBytes(new File(dir, "app.apk").toPath()), StandardCharsets.UTF_8));
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The install intent's URI must use the FileProvider authority 1555.tangyuan.
            assertEquals("1555.tangyuan", install.getData().getAuthority());
            NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Exactly one notification must have been posted for the download.
            assertEquals(1, shadowOf(notifications).size());
        }
    }

    @Test
    public void aFailedDownloadSendsFalse() throws Exception {
        try (TestServer server = new TestServer("")) {
            List<Object> events = DartSide.listen(view, EVENTS, null);
            post("downloadApp", args("downloadUrl", server.url("/fail/app.apk"), "fileName", "failed.apk"));
            waitFor(() -> !events.isEmpty());
            assertEquals(false, events.get(0));
            // A failed download must leave no file under the final name.
            assertFalse(new File(dir, "failed.apk").exists());
        }
    }

    @Test
    public void downloadFileAnswersThePathOrNothing() throws Exception {
        try (TestServer server = new TestServer("lesson")) {
            String path = new File(activity.getFilesDir(), "lesson.txt").getPath();
            // On success, downloadFile answers the dstFile path it was given.
            assertEquals(path, DartSide.invoke(view, METHODS, "downloadFile", args("url", server.url("/l.txt"), "dstFile", path)));
            assertEquals("lesson", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            // A failing URL answers an empty string, and so does a call with no dstFile.
            assertEquals("", DartSide.invoke(view, METHODS, "downloadFile", args("url", server.url("/fail"), "dstFile", path)));
            assertEquals("", DartSide.invoke(view, METHODS, "downloadFile", args("url", server.url("/l.txt"))));
        }
    }

    @Test
    public void installAppAndCheckIfDownloaded() throws Exception {
        // Asking about version 2.2.7 in a fresh directory answers false.
        assertEquals(false, DartSide.invoke(view, METHODS, "checkIfDownloaded", args("version", "2.2.7")));
        // When the file is absent, installApp answers a message string instead of a boolean.
        assertEquals("安装包不存在", DartSide.invoke(view, METHODS, "installApp", args("fileName", "new.apk")));
        Files.write(new File(dir, "new.apk").toPath(), new byte[]{1});
        // Any file under that name is enough for installApp to answer true.
        assertEquals(true, DartSide.invoke(view, METHODS, "installApp", args("fileName", "new.apk")));
        // This intent is started from the application rather than the activity, so it is read from
        // the application's shadow.
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The FileProvider exposes the directory under the name "downloads", so the file appears
        // as downloads/new.apk.
        assertEquals("content://1555.tangyuan/downloads/new.apk", install.getData().toString());
    }

    @Test
    public void pauseResumeAndCancel() throws Exception {
        // The random generator uses the fixed seed 1, so the 64 KiB body is the same on every run.
        byte[] body = new byte[64 * 1024];
        new java.util.Random(1).nextBytes(body);
        // Records the Range header of each request, or "null" when there is none; the list is
        // synchronized because server threads append to it.
        List<String> ranges = Collections.synchronizedList(new ArrayList<>());
        // After writing, each response waits on this latch until the test ends or 5 seconds pass.
        CountDownLatch end = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        // The first request of each file gets 1000 bytes and then stalls; a Range request gets the rest.
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // Strips every non-digit from the header, so "bytes=1000-" gives 1000; this parsing
            // works only for an open-ended range.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // The header announces all the remaining bytes, but a first request receives only 1000
            // of them before it stalls, so that download stays unfinished.
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, from == 0 ? 1000 : body.length - from);
                out.flush();
                end.await(5, TimeUnit.SECONDS);
            } catch (Exception e) {
                // the client went away
            }
        });
        server.start();
        // Binding to port 0 lets the system choose a free port, which is read back here.
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            List<Object> events = DartSide.listen(view, EVENTS, null);
            // The download is written to a .tmp file under the final name until it completes.
            File part = new File(dir, "big.apk.tmp");
            post("downloadApp", args("downloadUrl", url + "/big.apk", "fileName", "big.apk"));
            // Waits until the first 1000 bytes are on disk, which means the transfer is stalled
            // mid-file.
            waitFor(() -> part.length() == 1000);
            post("pause", args("downloadUrl", url + "/big.apk"));
            // The task is found by the id derived from the URL and the directory.
            DownloadTask task = DownloadTask.find(DownloadComponentManager.getDownloadId(url + "/big.apk", dir.getPath()));
            // The old transfer has to stop first; otherwise resume would not issue the new request
            // with a Range header.
            waitFor(() -> !task.isRunning());
            post("resume", args("downloadUrl", url + "/big.apk"));
            waitFor(() -> !events.isEmpty());
            assertEquals(true, events.get(0));
            // The second request must resume from byte 1000.
            assertEquals("bytes=1000-", ranges.get(1));
            // The finished file must equal the whole body: 1000 bytes from the first response and
            // the rest from the second.
            assertArrayEquals(body, Files.readAllBytes(new File(dir, "big.apk").toPath()));

            File other = new File(dir, "other.apk.tmp");
            post("downloadApp", args("downloadUrl", url + "/other.apk", "fileName", "other.apk"));
            waitFor(() -> other.length() == 1000);
            // A cancel must remove the partial file and send no event, so the event list still
            // holds one entry.
            post("cancel", args("downloadUrl", url + "/other.apk"));
            waitFor(() -> !other.exists());
            assertEquals(1, events.size());
        } finally {
            // Releasing the latch wakes handlers still waiting, so they close their responses when
            // the server stops.
            end.countDown();
            server.stop(0);
        }
    }
}
