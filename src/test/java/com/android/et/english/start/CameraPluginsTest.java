/*
 * Tests the duet recorder, RTC and video upload plugins of the started app. It sends calls as Dart
 * would and collects each plugin's event channel through DartSide.listen. Some calls answer at
 * once and are checked with invoke. Others answer only through later events, so they go out with
 * send and the test uses await until the event list reaches the expected size. The upload test
 * points the upload.domain system property at a local TestServer before starting the app, and
 * clears it again before closing the server.
 */
package com.android.et.english.start;

import static com.android.et.english.DartSide.invoke;
import static com.android.et.english.start.AccountSharePluginsTest.map;
import static com.android.et.english.start.AccountSharePluginsTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.et.english.AppLauncher;
import com.android.et.english.DartSide;
import com.android.et.english.MainActivity;
import com.android.et.english.TestServer;
import com.android.et.english.plugins.audio.AudioRecordPlugin;
import com.ss.android.image.ShadowImagePipelineConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.flutter.view.FlutterView;

/** The duet recorder, RTC and video upload, called from the Dart side's place on the started app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagePipelineConfig.class, instrumentedPackages = "com.facebook.imagepipeline.core")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPluginsTest {
    private static final String DUET = "com.edu.et.tangyuan/duet_record_method";
    private static final String RTC = "com.edu.et.tangyuan/rtc_method";
    private static final String UPLOAD = "com.edu.et.tangyuan/video_upload_method";

    /** Idles the main looper until done, up to 5 s. */
    private static void await(BooleanSupplier done) {
        // Measured in wall-clock time. assertTrue fails once 5000 ms have passed. Each pass idles
        // the main looper and yields so background threads can move on; there is no sleep.
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
    }

    /**
     * The form of an event that carries no data besides its name.
     */
    private static Object event(String name) {
        return map("event", name);
    }

    @Test
    public void duetRecorderSendsItsEventsInOrder() throws Exception {
        MainActivity main = AppLauncher.start();
        FlutterView view = main.getFlutterView();
        String dir = main.getExternalFilesDir(null).getAbsolutePath();
        File video = new File(dir, "duet.mp4");
        // Three bytes are written so that a video file exists at videoPath. The audio file is not
        // created; only its path is passed.
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        String audio = new File(dir, "duet.aac").getPath();
        // Listening starts before initDuetView, so the recorderInited events at the head of the
        // expected list are caught.
        List<Object> events = DartSide.listen(view, "com.edu.et.tangyuan/duet_event_method", null);
        Map<String, Object> resource = map("videoPath", video.getPath(), "audioPath", audio);

        assertEquals(map("path", dir), invoke(view, DUET, "getExtFileDir", null));
        assertEquals(new HashMap<>(), invoke(view, DUET, "clearCache", null));
        assertEquals(true, invoke(view, DUET, "initDuetView", resource));
        for (String method : new String[]{"setEffect", "switchFilter", "switchCamera"}) {
            assertEquals(new HashMap<>(), invoke(view, DUET, method, map("path", dir)));
        }
        assertEquals(new HashMap<>(), invoke(view, DUET, "changeResource", resource));
        assertEquals(new HashMap<>(), invoke(view, DUET, "startRecord", null));
        // By now there must be three events: two recorderInited and recordDone.
        await(() -> events.size() == 3);
        assertEquals(new HashMap<>(), invoke(view, DUET, "stopRecord", null));
        // copyVideoAndAudio answers only through its copyDone event, which names the copied video
        // and the audio path.
        send(view, DUET, "copyVideoAndAudio", null);
        await(() -> events.size() == 4);
        // The copy target is challenge/challenge0 under the external files dir, matching the
        // copyDone event.
        String copied = dir + "/challenge/challenge0";
        send(view, DUET, "previewVideo", null);
        // Merges the copied video with the audio. compileDone names copied + "_final.mp4", and
        // that file must exist afterwards.
        send(view, DUET, "mergeResource", map("videoPath", copied, "audioPath", audio));
        await(() -> events.size() == 6);
        assertEquals(Arrays.asList(event("recorderInited"), event("recorderInited"), event("recordDone"),
                map("event", "copyDone", "videoPath", copied, "audioPath", audio), event("previewDone"),
                map("event", "compileDone", "path", copied + "_final.mp4")), events);
        assertTrue(new File(copied + "_final.mp4").isFile());
        for (String method : new String[]{"stopPreview", "clearVideoFragment", "dispose"}) {
            assertEquals(new HashMap<>(), invoke(view, DUET, method, null));
        }
    }

    @Test
    public void rtcJoinsAndLeavesTheChannel() {
        FlutterView view = AppLauncher.start().getFlutterView();
        List<Object> events = DartSide.listen(view, "com.edu.et.tangyuan/rtc_event", null);
        // initRtcLocalView answers true and sends localViewInited on the event channel.
        assertEquals(true, invoke(view, RTC, "initRtcLocalView", map("myUid", "1")));
        for (String method : new String[]{"setEffect", "switchFilter", "switchCamera"}) {
            assertEquals(new HashMap<>(), invoke(view, RTC, method, map("path", "effect")));
        }
        send(view, RTC, "joinChannel", map("channel", "lesson", "token", "t", "uid", "1"));
        send(view, RTC, "muteLocalAudio", map("isMute", true));
        // joinChannel and muteLocalAudio answer later, so the test waits for the second event,
        // joinChannelSuccess.
        await(() -> events.size() == 2);
        assertEquals(Arrays.asList(event("localViewInited"), event("joinChannelSuccess")), events);
        // Joining sets the static AudioRecordPlugin.sRtcMode flag. Leaving clears it
        // asynchronously, hence the await.
        assertTrue(AudioRecordPlugin.sRtcMode);
        send(view, RTC, "leaveChannel", null);
        await(() -> !AudioRecordPlugin.sRtcMode);
        send(view, RTC, "dispose", null);
        // dispose sends no further event, so the count stays at 2.
        assertEquals(2, events.size());
    }

    @Test
    public void uploadEndsWithTheServersIdAndTheLessonsVideosMove() throws Exception {
        // A local server that answers "{}". upload.domain is set to its URL before the app starts.
        TestServer server = new TestServer("{}");
        System.setProperty("upload.domain", server.url(""));
        MainActivity main = AppLauncher.start();
        FlutterView view = main.getFlutterView();
        File challenge = new File(main.getExternalFilesDir(null), "challenge");
        challenge.mkdirs();
        // Only challenge0_final.mp4 is expected to move. challenge0 is written too, to show that
        // it stays in place.
        Files.write(new File(challenge, "challenge0_final.mp4").toPath(), new byte[]{1});
        Files.write(new File(challenge, "challenge0").toPath(), new byte[]{1});
        List<Object> events = DartSide.listen(view, "com.edu.et.tangyuan/video_upload_event", null);
        Map<String, Object> lesson = map("lessonId", "7");

        assertEquals(true, invoke(view, UPLOAD, "moveVideo4Upload", lesson));
        // The move puts the file in a subfolder named after lessonId, here challenge/7.
        String moved = challenge + "/7/challenge0_final.mp4";
        assertEquals(Collections.singletonList(moved), invoke(view, UPLOAD, "getVideosByLesson", lesson));
        assertTrue(new File(challenge, "challenge0").exists());
        // uploadVideo gives no immediate reply; its outcome arrives as an event.
        assertTrue(send(view, UPLOAD, "uploadVideo", map("path", moved, "signature", "s", "userKey", "u")).isEmpty());
        await(() -> events.size() == 1);
        // The vid is the key under which the server recorded the upload, and the uploadDone event
        // must carry the same value.
        String vid = server.uploads.keySet().iterator().next();
        assertEquals(map("event", "uploadDone", "path", moved, "vid", vid), events.get(0));
        // The signature argument is sent as the Authorization header of the request the server
        // took.
        assertEquals("s", server.take().headers.getFirst("Authorization"));
        // Without a signature the upload service refuses it.
        send(view, UPLOAD, "uploadVideo", map("path", moved, "userKey", "u"));
        await(() -> events.size() == 2);
        assertEquals(event("uploadFailed"), events.get(1));
        // Cleared and closed before the last calls, which are only expected to touch local files.
        System.clearProperty("upload.domain");
        server.close();
        assertEquals(true, invoke(view, UPLOAD, "stopUpload", null));
        assertEquals(true, invoke(view, UPLOAD, "deleteVideosByLesson", lesson));
        // Deleting the lesson's videos empties its list and removes the moved file.
        assertEquals(Collections.emptyList(), invoke(view, UPLOAD, "getVideosByLesson", lesson));
        assertFalse(new File(moved).exists());
    }
}
