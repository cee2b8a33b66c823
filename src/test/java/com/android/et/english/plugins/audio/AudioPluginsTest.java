/*
 * Drives the recorder and the audio players through the Flutter view's message channels. setUp
 * registers both plugins on a new FlutterActivity, grants the microphone permission and feeds
 * ShadowAudioRecord a sine tone whose loudness comes from the amplitude field. Tests send calls
 * with post when no answer is awaited and with DartSide.invoke when one is. They collect recorder
 * events through DartSide.listen and poll with waitFor, which idles the main looper so that posted
 * callbacks run. tearDown ends any recording that a test left running.
 */
package com.android.et.english.plugins.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.android.et.english.DartSide;
import com.android.et.english.TestServer;
import com.android.et.english.plugins.audioplayer.AudioplayersPlugin;
import com.android.et.english.utils.ETAudioRecorder.AudioRecorderManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;
import io.flutter.view.FlutterView;

/** The recorder and the audio players, registered on the Flutter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AudioPluginsTest {
    /**
     * Both channel names have to match the names the plugins register, or the dispatched calls
     * reach no handler.
     */
    private static final String RECORDER = "com.et.tangyuan/recorder_method";
    private static final String PLAYERS = "xyz.luan/audioplayers";
    private FlutterActivity activity;
    private FlutterView view;
    /** Amplitude of the microphone's tone. */
    private volatile int amplitude = 10000;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        view = activity.getFlutterView();
        AudioRecordPlugin.registerWith(activity.registrarFor(AudioRecordPlugin.PLUGIN_KEY));
        AudioplayersPlugin.registerWith(activity.registrarFor(AudioplayersPlugin.PLUGIN_KEY));
        AudioRecorderManager.getInstance().init(activity);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Writes sizeInBytes / 2 signed 16-bit samples, low byte first. For example, at i
                // = 8 and amplitude 10000 the sample is 10000 × sin(2) ≈ 9092.97, which the cast
                // truncates to 9092. Because i starts at 0 on every read, each buffer begins the
                // wave again.
                for (int i = 0; i < sizeInBytes / 2; i++) {
                    short sample = (short) (amplitude * Math.sin(i / 4.0));
                    audioData[offsetInBytes + 2 * i] = (byte) sample;
                    audioData[offsetInBytes + 2 * i + 1] = (byte) (sample >> 8);
                }
                try {
                    // The 2 ms pause keeps the reading thread from spinning, so frames arrive at a
                    // pace that the polling test can follow.
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Reports the whole requested size as read, so the recorder always gets full
                // buffers.
                return sizeInBytes;
            }
        });
    }

    @After
    public void tearDown() {
        // Ends any recording that a failed test left open, so its thread does not keep sending
        // into later tests.
        post(RECORDER, "endRecording", null);
    }

    /**
     * Reads the arguments in key, value pairs. An odd count throws ArrayIndexOutOfBoundsException,
     * and a key that is not a String throws ClassCastException.
     */
    private static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** For methods that never answer. */
    private void post(String channel, String method, Object arguments) {
        // The reply callback is empty, because these calls send no answer that a test could wait
        // for.
        view.dispatchFromDart(channel, StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments)),
                reply -> { });
        // Idling runs the handler work that the call posted, so its effects are visible as soon as
        // post returns.
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 500 rounds with a 10 ms sleep each, about 5 seconds, then fails the
        // assertion if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void recordingSendsFramesAndSavesAWav() throws Exception {
        List<Object> events = DartSide.listen(view, "com.et.tangyuan/recorder_event", null);
        File wav = new File(activity.getFilesDir(), "rec/a.wav");
        post(RECORDER, "startRecording", args("save2File", true, "savePath", wav.getPath()));
        // Waits for three frames so that the WAV file holds at least that much audio before
        // recording ends.
        waitFor(() -> events.size() >= 3);
        post(RECORDER, "endRecording", null);
        Map<?, ?> frame = (Map<?, ?>) events.get(0);
        assertEquals("audioDataGenerated", frame.get("method"));
        assertEquals(false, frame.get("useOpus"));
        // Each frame holds 640 bytes. With the 16-bit samples that the source writes, that is 320
        // samples, or 20 ms at 16000 Hz.
        assertEquals(640, ((byte[]) frame.get("data")).length);
        byte[] bytes = Files.readAllBytes(wav.toPath());
        // The fields of a WAV header are little-endian, so the buffer has to use that order to
        // read them.
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        // Offset 4 holds the RIFF size, which is the file length minus the 8 bytes of "RIFF" and
        // the size field itself.
        assertEquals(bytes.length - 8, header.getInt(4));
        // Offset 22 holds the channel count, which must be 1, and offset 24 holds the sample rate.
        assertEquals(1, header.getShort(22));
        assertEquals(16000, header.getInt(24));
        // Offset 40 holds the size of the data chunk, which is everything after the 44-byte
        // header.
        assertEquals(bytes.length - 44, header.getInt(40));
        assertTrue(bytes.length >= 44 + 3 * 640);

        events.clear();
        // Without save2File, the frames must come marked useOpus true.
        post(RECORDER, "startRecording", args("save2File", false));
        waitFor(() -> !events.isEmpty());
        post(RECORDER, "endRecording", null);
        assertEquals(true, ((Map<?, ?>) events.get(0)).get("useOpus"));
    }

    @Test
    public void silenceEndsTheRecording() throws Exception {
        List<Object> events = DartSide.listen(view, "com.et.tangyuan/recorder_event", null);
        post(RECORDER, "setSilenceDetectionEnable", args("enable", true));
        post(RECORDER, "startRecording", args("save2File", false));
        // Five loud frames come first, so the detector has heard sound before the tone turns
        // quiet.
        waitFor(() -> events.size() >= 5);
        // An amplitude of 30 gives peaks of 30 out of a possible 32767, which is almost silent.
        amplitude = 30;
        waitFor(() -> events.stream().anyMatch(e -> "endRecordingAfterSilence".equals(((Map<?, ?>) e).get("method"))));
        post(RECORDER, "setSilenceDetectionEnable", args("enable", false));
    }

    @Test
    public void saveThreadQuitBeforeItRunsStillEnds() throws Exception {
        // Calls quit before start; the thread must still end, and join waits at most 5 seconds for
        // it.
        SaveAudioThread thread = new SaveAudioThread(new File(activity.getFilesDir(), "rec/b.wav").getPath());
        thread.quit();
        thread.start();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void recordingWithoutThePermissionFails() {
        // Takes back the permission that setUp granted, so that startRecording has to fail.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        try {
            DartSide.invoke(view, RECORDER, "startRecording", args("save2File", false));
            fail();
        } catch (DartSide.PlatformException e) {
            assertEquals("start recording failed", e.code);
        }
    }

    @Test
    public void playersPlayAFileAndAUrl() throws IOException {
        // Records every call that the players send back to the Dart side on the PLAYERS channel.
        List<MethodCall> calls = DartSide.calls(view, PLAYERS);
        String file = new File(activity.getFilesDir(), "a.mp3").getPath();
        TestServer server = new TestServer("");
        String url = server.url("/b.mp3");
        // Each MediaInfo gives a duration in ms and a preparation delay of 0: 1000 ms for the file
        // and 2000 ms for the URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));

        assertEquals(1, DartSide.invoke(view, PLAYERS, "play", args("playerId", "a", "url", file, "isLocal", true)));
        ShadowLooper.idleMainLooper();
        assertEquals(1000, DartSide.invoke(view, PLAYERS, "getDuration", args("playerId", "a")));
        // Moves looper time forward 300 ms, which is what makes the shadow player's position
        // advance.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(1, DartSide.invoke(view, PLAYERS, "pause", args("playerId", "a")));
        int paused = (int) DartSide.invoke(view, PLAYERS, "getCurrentPosition", args("playerId", "a"));
        assertTrue(paused >= 300);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // After a pause, another 300 ms must leave the position where it was.
        assertEquals(paused, DartSide.invoke(view, PLAYERS, "getCurrentPosition", args("playerId", "a")));
        // A seek to 900 plus a resume and 200 ms passes the 1000 ms end, so the last call sent to
        // Dart must be onComplete.
        DartSide.invoke(view, PLAYERS, "seek", args("playerId", "a", "position", 900));
        DartSide.invoke(view, PLAYERS, "resume", args("playerId", "a"));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("audio.onComplete", calls.get(calls.size() - 1).method);

        DartSide.invoke(view, PLAYERS, "play", args("playerId", "b", "url", url, "isLocal", false));
        ShadowLooper.idleMainLooper();
        assertEquals(2000, DartSide.invoke(view, PLAYERS, "getDuration", args("playerId", "b")));
        assertEquals(1, DartSide.invoke(view, PLAYERS, "stop", args("playerId", "b")));
        assertEquals(1, DartSide.invoke(view, PLAYERS, "release", args("playerId", "b")));
        // The first call sent to Dart in this test is the duration report for player a.
        assertEquals("audio.onDuration", calls.get(0).method);
        server.close();
    }

    @Test
    public void aFileThatCannotBeReadAnswersAnError() {
        String file = new File(activity.getFilesDir(), "missing.mp3").getPath();
        // Makes setting this file as a data source throw the IOException, so play has to answer an
        // error.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file), new IOException("no such file"));
        try {
            DartSide.invoke(view, PLAYERS, "play", args("playerId", "c", "url", file, "isLocal", true));
            fail();
        } catch (DartSide.PlatformException e) {
            assertEquals("audio.onError", e.code);
        }
    }
}
