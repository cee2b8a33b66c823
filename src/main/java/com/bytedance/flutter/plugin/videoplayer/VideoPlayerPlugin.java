/*
 * Connects the Flutter method channel "flutter.io/videoPlayer" to native VideoPlayer objects, each
 * keyed by the id of the SurfaceTexture it renders into. registerWith builds one plugin per
 * registrar, installs it as the channel handler and disposes every player when the Flutter view is
 * destroyed. "create" allocates a texture and an event channel named after that id, picks a data
 * source from the "type" argument, stores the player and replies with the id. Later per-player
 * calls carry that textureId and are routed through the map to the private onMethodCall overload.
 * The static factories and helpers come from init and are shared by all plugin instances.
 */
package com.bytedance.flutter.plugin.videoplayer;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.ss.ttvideoengine.SeekCompletionListener;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterNativeView;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPlayerPlugin implements MethodChannel.MethodCallHandler {

  /**
   * Values matched against the "type" argument of "create"; any other value falls to the empty
   * default branch, so the player is stored with no source set.
   */
  private static final String DATASOURCE_TYPE_TOUTIAO = "toutiao";
  private static final String DATASOURCE_TYPE_ASSET = "asset";
  private static final String DATASOURCE_TYPE_NETWORK = "network";
  private static final String DATASOURCE_TYPE_FILE = "file";// 本地文件源
  private static final String DATASOURCE_TYPE_VIDEOID = "videoId";
  /**
   * Static, so a single configuration serves every registrar; each stays null until init assigns
   * it.
   */
  private static VideoEngineFactory sVideoEngineFactory;
  private static DataSourceFactory sDataSourceFactory;
  private static IVideoPreloader sVideoPreloader;
  private static UrlPreProcessor sPreProcessor;

  /**
   * @param videoEngineFactory 用于创建TTVideoEngine
   * @param dataSourceFactory 用于创建PlaySource
   * @param videoPreloader 视频预加载的工具类
   * @param preProcessor 对url进行预先的处理，返回处理后的url
   */
  public static void init(VideoEngineFactory videoEngineFactory,
                          DataSourceFactory dataSourceFactory,
                          IVideoPreloader videoPreloader,
                          UrlPreProcessor preProcessor){
    // All four are replaced together: a null factory is rebuilt as the default on its next getter
    // call, a null preloader turns the preload calls into plain successes, and a null preProcessor
    // sends every "toutiao" source down the videoId path.
    sVideoEngineFactory = videoEngineFactory;
    sDataSourceFactory = dataSourceFactory;
    sVideoPreloader = videoPreloader;
    sPreProcessor = preProcessor;
  }

  /**
   * Builds the default factory on first use when init supplied none, so callers never get null.
   */
  @NonNull
  static VideoEngineFactory getVideoEngineFactory(){
    if(sVideoEngineFactory == null){
      sVideoEngineFactory = new DefaultVideoEngineFactory();
    }
    return sVideoEngineFactory;
  }

  @NonNull
  static DataSourceFactory getDataSourceFactory(){
    if(sDataSourceFactory == null){
      sDataSourceFactory = new DefaultDataSourceFactory();
    }
    return sDataSourceFactory;
  }

  /**
   * Unlike the factories there is no default, so callers must handle null.
   */
  @Nullable
  static IVideoPreloader getVideoPreloader(){
    return sVideoPreloader;
  }



  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel =
        new MethodChannel(registrar.messenger(), "flutter.io/videoPlayer");
    final VideoPlayerPlugin plugin = new VideoPlayerPlugin(registrar);
    channel.setMethodCallHandler(plugin);
    registrar.addViewDestroyListener(
        new PluginRegistry.ViewDestroyListener() {
          @Override
          public boolean onViewDestroy(FlutterNativeView view) {
            // Release every remaining player when the Flutter view goes away
            plugin.disposeAll();
            // Returns false so this plugin does not keep the destroyed view.
            return false;
          }
        });
  }

  private final PluginRegistry.Registrar registrar;

  /**
   * Keyed by SurfaceTextureEntry.id(); the same map is handed to each PlayerDisposeObserver,
   * entries are removed by "dispose" and the whole map is emptied by disposeAll.
   */
  private final Map<Long, VideoPlayer> videoPlayers;

  private VideoPlayerPlugin(PluginRegistry.Registrar registrar) {
    this.registrar = registrar;
    this.videoPlayers = new HashMap<>();
  }

  /**
   * Clears only after the loop, so the map is not changed while its values are being iterated.
   */
  private void disposeAll() {
    for (VideoPlayer player : videoPlayers.values()) {
      player.dispose();
    }
    videoPlayers.clear();
  }

  @Override
  public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
    TextureRegistry textures;
    switch (call.method) {
      // Drops any players still held from earlier use of the channel before the Dart side starts
      // creating new ones.
      case "init":
        disposeAll();
        result.success(null);
        break;
      case "create":
        textures = registrar.textures();
        // Answers with an error before anything is allocated when there is no foreground activity
        // to supply textures.
        if (textures == null) {
          result.error("no_activity", "video_player plugin requires a foreground activity", null);
          return;
        }
        // The id keys the map and suffixes the event channel name, e.g. id 3 gives
        // "flutter.io/videoPlayer/videoEvents3".
        TextureRegistry.SurfaceTextureEntry handle = textures.createSurfaceTexture();
        EventChannel eventChannel =
            new EventChannel(
                registrar.messenger(), "flutter.io/videoPlayer/videoEvents" + handle.id());
        String dataSourceType = call.argument("type");
        // Releases the surface entry just created, so a call with no type does not keep the
        // texture allocated.
        if (dataSourceType == null) {
          handle.release();
          result.error("params error", "type is required", null);
          break;
        }
        VideoPlayer player;
        player = new VideoPlayer(registrar.activeContext().getApplicationContext(),eventChannel, handle);
        //make sure the player will be destroy when Activity is destroyed
        if(registrar.activity() instanceof LifecycleOwner){
          LifecycleOwner activity = (LifecycleOwner) registrar.activity();
          activity.getLifecycle().addObserver(new PlayerDisposeObserver(activity.getLifecycle(),handle.id(),videoPlayers));
        }
        switch (dataSourceType) {
          case DATASOURCE_TYPE_ASSET:
            String assetLookupKey;
            // With a package argument the lookup key is resolved inside that package's assets;
            // otherwise against the app's own.
            if (call.argument("package") != null) {
              assetLookupKey =
                  registrar.lookupKeyForAsset(call.argument("asset"), call.argument("package"));
            } else {
              assetLookupKey = registrar.lookupKeyForAsset(call.argument("asset"));
            }
            player.setAssetName(assetLookupKey);
            break;
            case DATASOURCE_TYPE_TOUTIAO:{
              String id = call.argument("videoId");
              // A non-empty videoId always wins, and without a preProcessor the id is used even
              // when empty; only with an empty id and a preProcessor are "urls" and "uri" passed
              // through preProcess and the result played as a network URL.
              if(!TextUtils.isEmpty(id) || sPreProcessor == null){
                player.setVideoId(id);
                break;
              }
              List<String> urls = call.argument("urls");
              String url = call.argument("uri");
              url = sPreProcessor.preProcess(urls,url);
              player.setNetworkUrl(url);
              break;
            }
          case DATASOURCE_TYPE_NETWORK:
            player.setNetworkUrl((String) call.argument("uri"));
            break;
          case DATASOURCE_TYPE_FILE:
            player.setLocalSource((String) call.argument("uri"));
            break;
          case DATASOURCE_TYPE_VIDEOID:
            player.setVideoId((String) call.argument("videoId"));
            break;
          default:
        }
        // The player is stored under the same id that the reply returns as textureId.
        videoPlayers.put(handle.id(), player);

        Map<String, Object> reply = new HashMap<>();
        reply.put("textureId", handle.id());
        // Tells the Dart side which backend the player ended up with.
        reply.put("isSystemPlayer",player.isSystemPlayer());
        result.success(reply);
        break;
      // Missing arguments default to isSystemPlayer false, resolution 2 and preloadSize 0; the
      // call succeeds with null even when no preloader was configured.
      case "preloadByVideoIdAndUrls":{
        if(sVideoPreloader != null){
          String videoId = call.argument("videoId");
          Boolean isSystemPlayer = call.argument("isSystemPlayer");
          Integer resolution = call.argument("resolution");
          Integer preloadSize = call.argument("preloadSize");
          if(isSystemPlayer == null) isSystemPlayer = false;
          if(resolution == null) resolution = 2;
          if(preloadSize == null) preloadSize = 0;
          sVideoPreloader.preloadById(videoId,isSystemPlayer,resolution,preloadSize);
        }
        result.success(null);
        break;
      }
      // Uses the same defaults as the preload call, so a cancel with the same arguments reaches
      // the same preload.
      case "cancelPreloadByVideoIdAndUrls":{
        if(sVideoPreloader != null){
          String videoId = call.argument("videoId");
          Boolean isSystemPlayer = call.argument("isSystemPlayer");
          Integer resolution = call.argument("resolution");
          if(isSystemPlayer == null) isSystemPlayer = false;
          if(resolution == null) resolution = 2;
          sVideoPreloader.cancelPreloadById(videoId,isSystemPlayer,resolution);
        }
        result.success(null);
        break;
      }
      default: {
        // Every other method needs a textureId; casting to Number accepts either integer width the
        // codec delivers, and a missing argument throws here.
        long textureId = ((Number) call.argument("textureId")).longValue();
        VideoPlayer videoPlayer = videoPlayers.get(textureId);
        // An unknown or already disposed id answers success with null rather than an error.
        if (videoPlayer == null) {
          result.success(null);
          return;
        }
        onMethodCall(call, result, textureId, videoPlayer);
        break;
      }
    }
  }

  private void onMethodCall(MethodCall call, MethodChannel.Result result, long textureId, VideoPlayer player) {
    switch (call.method) {
      case "setLooping":
        player.setLooping((Boolean) call.argument("looping"));
        result.success(null);
        break;
      case "setVolume":
        player.setVolume((Double) call.argument("volume"));
        result.success(null);
        break;
      case "setSpeed":{
        Double speed = call.argument("speed");
        // Rejects null, zero and negative speeds with an error reply.
        if (speed != null && speed > 0) {
          player.setSpeed(speed.floatValue());
          result.success(null);
        } else {
          result.error("params error", "Speed must be larger than 0", null);
        }
        break;
      }
      case "play":
        player.play();
        // Replies with the current wall-clock time in milliseconds as a double.
        result.success((double) System.currentTimeMillis());
        break;
      case "pause":
        player.pause();
        result.success(null);
        break;
      case "seekTo":
        // The reply is deferred until the seek finishes and carries the listener's success flag,
        // so this case must not answer result anywhere else.
        player.seekTo(((Number) call.argument("location")).intValue(),new SeekCompletionListener(){
          @Override
          public void onCompletion(boolean success) {
            result.success(success);
          }
        });
        break;
      case "playWithStartTime":
        player.playWithStartTime(((Number) call.argument("location")).intValue());
        result.success(null);
        break;
      case "getWatchedDuration":
        result.success(player.getWatchedDuration());
        break;
      case "position":
        result.success(player.getPosition());
        break;
      case "dispose":
        player.dispose();
        // Removing the entry makes later calls with this id hit the null-player branch and simply
        // succeed.
        videoPlayers.remove(textureId);
        result.success(null);
        break;
      case "setMute": {
        Boolean isMute = call.argument("mute");
        // A null mute argument changes nothing but still answers success.
        if(isMute != null){
          player.setIsMute(isMute);
        }
        result.success(null);
        break;
      }
      case "configResolution": {
        Integer type = call.argument("resolution");
        // Falls back to resolution 2, the same default the preload calls use.
        if(type == null){
          type = 2;
        }
        player.configResolution(type);
        result.success(null);
        break;
      }
      default:
        result.notImplemented();
        break;
    }
  }

  /**
   * One observer per created player; it holds the shared map and the player's texture id rather
   * than the player itself.
   */
  private static class PlayerDisposeObserver implements LifecycleObserver{
    Lifecycle mLifecycle;
    long mTextureId;
    Map<Long, VideoPlayer> mVideoPlayers;
    PlayerDisposeObserver(Lifecycle lifecycle, long textureId, Map<Long, VideoPlayer> players){
      mLifecycle = lifecycle;
      mTextureId = textureId;
      mVideoPlayers = players;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy(){
      // Unregisters first so it fires once, then looks the player up at destroy time, so one
      // already disposed and removed is skipped; the map entry itself is left in place.
      mLifecycle.removeObserver(this);
      VideoPlayer player = mVideoPlayers.get(mTextureId);
      if(player != null){
        player.onActivityDestroyed();
      }
    }
  }

}
