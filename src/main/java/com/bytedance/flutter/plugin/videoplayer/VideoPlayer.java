/*
 * Plays one video on an engine whose output goes to a Surface wrapping the Flutter texture, and
 * turns the engine's callbacks into event maps or errors for the Dart side. The engine comes from
 * the plugin's VideoEngineFactory. setVideoId swaps in a fresh engine made for that id, with a
 * DataSource from the plugin's DataSourceFactory, while the other source setters reuse the current
 * engine and call prepare straight away. Playback controls hand off directly to the engine. The
 * sink and the queue are shared between the stream handler and send. dispose releases the engine,
 * handler, surface and texture, and nothing here re-creates them.
 */
package com.bytedance.flutter.plugin.videoplayer;

import android.content.Context;
import android.media.PlaybackParams;
import android.view.Surface;

import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.SeekCompletionListener;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.VideoEngineListener;
import com.ss.ttvideoengine.utils.Error;

import io.flutter.plugin.common.EventChannel;
import io.flutter.view.TextureRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One video drawn into a Flutter texture. It prepares as soon as it has a source and sends
 * "initialized" {duration, width, height}, "completed", "bufferingStart" / "bufferingEnd",
 * "bufferingUpdate" {values: [[0, ms]]} and errors on its event channel; events sent before the Dart
 * side listens wait in a queue.
 */
class VideoPlayer implements VideoEngineListener {
  private final Context context;
  private final EventChannel eventChannel;
  private final TextureRegistry.SurfaceTextureEntry textureEntry;
  private final Surface surface;
  /**
   * Holds events sent while no Dart listener is attached; onListen flushes them in their original
   * order.
   */
  private final List<Object> queue = new ArrayList<>();
  private EventChannel.EventSink sink;
  private TTVideoEngine engine;

  VideoPlayer(Context context, EventChannel eventChannel, TextureRegistry.SurfaceTextureEntry textureEntry) {
    this.context = context;
    this.eventChannel = eventChannel;
    this.textureEntry = textureEntry;
    this.surface = new Surface(textureEntry.surfaceTexture());
    eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
      @Override
      public void onListen(Object arguments, EventChannel.EventSink events) {
        sink = events;
        // The sink is already set, so send delivers each queued event instead of queueing it
        // again; the queue is cleared after the loop rather than inside it, which would break the
        // iteration.
        for (Object event : queue) {
          send(event);
        }
        queue.clear();
      }

      @Override
      public void onCancel(Object arguments) {
        // From here on, events queue again until the next listen.
        sink = null;
      }
    });
    // Passing a null id makes an engine before any source is known, so setAssetName, setNetworkUrl
    // and setLocalSource have one to configure.
    engine = newEngine(null);
  }

  private TTVideoEngine newEngine(String videoId) {
    TTVideoEngine engine = VideoPlayerPlugin.getVideoEngineFactory().createVideoEngine(context, videoId);
    engine.setListener(this);
    engine.setSurface(surface);
    return engine;
  }

  void setAssetName(String assetName) {
    try {
      engine.setDataSource(context.getAssets().openFd(assetName));
      engine.prepare();
    } catch (IOException e) {
      // An asset that cannot be opened becomes an error event with code -1 instead of an
      // exception.
      onError(new Error(-1, String.valueOf(e)));
    }
  }

  void setVideoId(String videoId) {
    // The old engine is released before the factory is asked for one made for this id.
    engine.release();
    engine = newEngine(videoId);
    engine.setDataSource(VideoPlayerPlugin.getDataSourceFactory().createDataSource(videoId));
    engine.prepare();
  }

  void setNetworkUrl(String url) {
    engine.setDirectURL(url);
    engine.prepare();
  }

  void setLocalSource(String path) {
    engine.setLocalURL(path);
    engine.prepare();
  }

  boolean isSystemPlayer() {
    return false;
  }

  void setLooping(boolean looping) {
    engine.setLooping(looping);
  }

  void setVolume(double volume) {
    engine.setVolume((float) volume, (float) volume);
  }

  void setIsMute(boolean mute) {
    engine.setIsMute(mute);
  }

  void setSpeed(float speed) {
    engine.setPlaybackParams(new PlaybackParams().setSpeed(speed));
  }

  void configResolution(int resolution) {
    Resolution[] all = Resolution.values();
    // Indexes outside the enum fall back to SuperHigh; for example, -1, or an index equal to the
    // number of Resolution values, both pick SuperHigh.
    engine.configResolution(resolution >= 0 && resolution < all.length ? all[resolution] : Resolution.SuperHigh);
  }

  void play() {
    engine.play();
  }

  void playWithStartTime(int ms) {
    // Playback starts in the seek's completion callback, whatever its success flag says.
    engine.seekTo(ms, success -> engine.play());
  }

  void pause() {
    engine.pause();
  }

  void seekTo(int ms, SeekCompletionListener listener) {
    engine.seekTo(ms, listener);
  }

  int getPosition() {
    return engine.getCurrentPlaybackTime();
  }

  int getWatchedDuration() {
    return engine.getWatchedDuration();
  }

  void onActivityDestroyed() {
    dispose();
  }

  void dispose() {
    engine.release();
    eventChannel.setStreamHandler(null);
    surface.release();
    textureEntry.release();
  }

  private void send(Object event) {
    if (sink == null) {
      queue.add(event);
    } else if (event instanceof Error) {
      sink.error("VideoError", "Video player had error " + ((Error) event).description, null);
    } else {
      sink.success(event);
    }
  }

  private static Map<String, Object> event(String name) {
    Map<String, Object> event = new HashMap<>();
    event.put("event", name);
    return event;
  }

  @Override
  public void onPrepared(TTVideoEngine engine) {
    Map<String, Object> event = event("initialized");
    event.put("duration", engine.getDuration());
    event.put("width", engine.getVideoWidth());
    event.put("height", engine.getVideoHeight());
    send(event);
  }

  @Override
  public void onLoadStateChanged(TTVideoEngine engine, int loadState) {
    // Only load states 2 and 1 produce events; any other state sends nothing.
    if (loadState == 2) {
      send(event("bufferingStart"));
    } else if (loadState == 1) {
      send(event("bufferingEnd"));
    }
  }

  @Override
  public void onBufferingUpdate(TTVideoEngine engine, int percent) {
    Map<String, Object> event = event("bufferingUpdate");
    // The buffered range is sent as a single [start, end] pair in ms, computed as duration *
    // percent / 100; for example, a duration of 60000 and 25 percent give [[0, 15000]].
    event.put("values", Collections.singletonList(Arrays.asList(0, engine.getDuration() * percent / 100)));
    send(event);
  }

  @Override
  public void onCompletion(TTVideoEngine engine) {
    send(event("completed"));
  }

  @Override
  public void onError(Error error) {
    send(error);
  }
}
