/*
 * Exercises the "flutter.io/videoPlayer" method channel with Robolectric's ShadowMediaPlayer as
 * the player. setUp registers the plugin on a FlutterActivity's view and records every MediaPlayer
 * created, so shadow() can reach the newest one. call sends each method with the current textureId
 * plus key/value pairs. create registers a 2 s media file for the URI, creates the player, keeps
 * its texture id, lets it prepare and then listens on its event channel. Playback time advances
 * only when the paused main looper's clock is moved by idle. tearDown calls "init", which releases
 * the players so none outlive the test.
 */
package com.bytedance.flutter.plugin.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.android.et.english.DartSide;
import com.android.et.english.TestServer;
import com.ss.ttvideoengine.preloader.TTAVPreloaderItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.app.FlutterActivity;
import io.flutter.view.FlutterView;

/** The "flutter.io/videoPlayer" plugin on the engine stand-in, with ShadowMediaPlayer as the player. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerPluginTest {
  private static final String URL = "https://cdn.example/v.mp4";
  private FlutterView view;
  /**
   * Players in creation order; shadow() and the looping check read the last one.
   */
  private final List<MediaPlayer> players = new ArrayList<>();
  private List<Object> events;
  /**
   * Sent with every call; it stays 0 until create sets it.
   */
  private long id;

  @Before
  public void setUp() {
    FlutterActivity activity = Robolectric.buildActivity(FlutterActivity.class).setup().get();
    view = activity.getFlutterView();
    // All four arguments are null here; preloadCallsReachThePreloader passes a preloader as the
    // third.
    VideoPlayerPlugin.init(null, null, null, null);
    VideoPlayerPlugin.registerWith(activity.registrarFor("VideoPlayerPlugin"));
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
  }

  @After
  public void tearDown() {
    // "init" releases the players, as initDisposesPlayers checks, so no player carries over to the
    // next test.
    call("init");
  }

  private Object call(String method, Object... keyValues) {
    Map<String, Object> args = new HashMap<>();
    args.put("textureId", id);
    // Arguments are read in pairs of name and value; an odd count would run past the array and
    // throw.
    for (int i = 0; i < keyValues.length; i += 2) {
      args.put((String) keyValues[i], keyValues[i + 1]);
    }
    return DartSide.invoke(view, "flutter.io/videoPlayer", method, args);
  }

  /** Creates a player of a 2 s video at uri, lets it prepare, then listens to its events. */
  private Map<?, ?> create(String type, String uri) {
    // ShadowMediaPlayer only accepts sources with registered media info: 2000 ms long and a 0 ms
    // preparation delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(2000, 0));
    Map<?, ?> reply = (Map<?, ?>) call("create", "type", type, "uri", uri);
    id = ((Number) reply.get("textureId")).longValue();
    // Running the looper lets preparation finish, so "initialized" is already waiting and becomes
    // events[0] once the channel is listened to.
    ShadowLooper.idleMainLooper();
    events = DartSide.listen(view, "flutter.io/videoPlayer/videoEvents" + id, null);
    return reply;
  }

  private ShadowMediaPlayer shadow() {
    return shadowOf(players.get(players.size() - 1));
  }

  private static void idle(int ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  @Test
  public void createNetworkAnswersTextureAndSendsInitialized() throws Exception {
    try (TestServer server = new TestServer("")) {
      Map<?, ?> reply = create("network", server.url("/v.mp4"));
      // A network source is answered with isSystemPlayer false.
      assertEquals(false, reply.get("isSystemPlayer"));
      Map<?, ?> initialized = (Map<?, ?>) events.get(0);
      assertEquals("initialized", initialized.get("event"));
      assertEquals(2000, initialized.get("duration"));
    }
  }

  @Test
  public void createFileSendsInitialized() {
    create("file", new File(RuntimeEnvironment.getApplication().getFilesDir(), "v.mp4").getPath());
    assertEquals(2000, ((Map<?, ?>) events.get(0)).get("duration"));
  }

  @Test
  public void createWithoutTypeAnswersError() {
    try {
      call("create");
      throw new AssertionError("no error");
    } catch (DartSide.PlatformException e) {
      // Without "type" and "uri", create fails with the code "params error".
      assertEquals("params error", e.code);
    }
  }

  @Test
  public void unplayableSourceSendsError() {
    // No media info is registered for this URI, so the shadow player cannot take it and the first
    // event expected is an error.
    id = ((Number) ((Map<?, ?>) call("create", "type", "network", "uri", "https://cdn.example/no.mp4"))
        .get("textureId")).longValue();
    events = DartSide.listen(view, "flutter.io/videoPlayer/videoEvents" + id, null);
    assertTrue(events.get(0) instanceof DartSide.PlatformException);
  }

  @Test
  public void initDisposesPlayers() {
    create("network", URL);
    assertNull(call("init"));
    assertEquals(ShadowMediaPlayer.State.END, shadow().getState());
  }

  @Test
  public void playStartsAndAnswersTime() {
    create("network", URL);
    assertTrue(call("play") instanceof Double);
    assertEquals(ShadowMediaPlayer.State.STARTED, shadow().getState());
  }

  @Test
  public void pausePauses() {
    create("network", URL);
    call("play");
    assertNull(call("pause"));
    assertEquals(ShadowMediaPlayer.State.PAUSED, shadow().getState());
  }

  @Test
  public void positionFollowsPlayback() {
    create("network", URL);
    call("play");
    idle(500);
    // 500 ms of looper time after play gives a position of exactly 500 ms.
    assertEquals(500, call("position"));
  }

  @Test
  public void watchedDurationCountsPlayingTimeOnly() {
    create("network", URL);
    call("play");
    idle(300);
    call("pause");
    idle(300);
    // Only the 300 ms before pause count; the 300 ms spent paused add nothing, so 300 not 600.
    assertEquals(300, call("getWatchedDuration"));
  }

  @Test
  public void seekToAnswersAfterTheSeek() {
    create("network", URL);
    // seekTo answers true only after the seek, and the position then reads 800.
    assertEquals(true, call("seekTo", "location", 800));
    assertEquals(800, call("position"));
  }

  @Test
  public void playWithStartTimeStartsThere() {
    create("network", URL);
    assertNull(call("playWithStartTime", "location", 700));
    // The start happens in a posted task, so the looper must run before the state reads STARTED.
    ShadowLooper.idleMainLooper();
    assertEquals(ShadowMediaPlayer.State.STARTED, shadow().getState());
    assertEquals(700, call("position"));
  }

  @Test
  public void playbackToTheEndSendsCompleted() {
    create("network", URL);
    call("play");
    // 2100 ms is past the 2000 ms duration, so completion fires and "completed" is the last event.
    idle(2100);
    assertEquals("completed", ((Map<?, ?>) events.get(events.size() - 1)).get("event"));
  }

  @Test
  public void setLoopingLoops() {
    create("network", URL);
    assertNull(call("setLooping", "looping", true));
    assertTrue(players.get(players.size() - 1).isLooping());
  }

  @Test
  public void setVolumeAndMute() {
    create("network", URL);
    assertNull(call("setVolume", "volume", 0.5));
    assertNull(call("setMute", "mute", true));
    // Muting drops the volume to 0; unmuting restores the 0.5 set before.
    assertEquals(0f, shadow().getLeftVolume(), 0f);
    call("setMute", "mute", false);
    assertEquals(0.5f, shadow().getLeftVolume(), 0f);
  }

  @Test
  public void setSpeedNeedsAPositiveSpeed() {
    create("network", URL);
    assertNull(call("setSpeed", "speed", 1.5));
    try {
      // A speed of 0.0 is rejected with "params error", while 1.5 is accepted.
      call("setSpeed", "speed", 0.0);
      throw new AssertionError("no error");
    } catch (DartSide.PlatformException e) {
      assertEquals("params error", e.code);
    }
  }

  @Test
  public void configResolutionAnswers() {
    create("network", URL);
    assertNull(call("configResolution", "resolution", 4));
  }

  @Test
  public void disposeReleasesAndForgetsThePlayer() {
    create("network", URL);
    assertNull(call("dispose"));
    assertEquals(ShadowMediaPlayer.State.END, shadow().getState());
    // After dispose the texture id is forgotten, so "position" answers null rather than a time.
    assertNull(call("position"));
  }

  @Test
  public void unknownMethodIsNotImplemented() {
    create("network", URL);
    // A method the plugin does not handle answers DartSide.NOT_IMPLEMENTED.
    assertEquals(DartSide.NOT_IMPLEMENTED, call("stop"));
  }

  @Test
  public void preloadCallsReachThePreloader() {
    List<String> calls = new ArrayList<>();
    VideoPlayerPlugin.init(null, null, new IVideoPreloader() {
      @Override
      public void preloadById(String videoId, boolean isSystemPlayer, int resolution, int preloadSize) {
        calls.add("preload " + videoId + " " + isSystemPlayer + " " + resolution + " " + preloadSize);
      }

      @Override
      public void cancelPreloadById(String videoId, boolean isSystemPlayer, int resolution) {
        calls.add("cancel " + videoId + " " + isSystemPlayer + " " + resolution);
      }

      @Override
      public void increasePreloadCiteCount(String videoId) {
      }

      @Override
      public void decreasePreloadCiteCount(String videoId) {
      }

      @Override
      public TTAVPreloaderItem getPreloadItemById(String videoId) {
        return null;
      }
    }, null);
    assertNull(call("preloadByVideoIdAndUrls", "videoId", "v1", "preloadSize", 1024));
    assertNull(call("cancelPreloadByVideoIdAndUrls", "videoId", "v1", "resolution", 1));
    // Without a "resolution", preload reaches the preloader with resolution 2 and isSystemPlayer
    // false; cancel passes on the 1 it was given.
    assertEquals(List.of("preload v1 false 2 1024", "cancel v1 false 1"), calls);
  }
}
