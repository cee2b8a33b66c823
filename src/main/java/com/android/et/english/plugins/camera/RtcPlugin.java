/*
 * Bridges a Flutter method channel and event channel to an RTC engine thread and a camera
 * recorder. initRtcLocalView starts a fresh RtcThread and builds the VERecorder, whose texture
 * frames are wrapped and pushed into that thread. Channel join, leave and mute calls are forwarded
 * to the thread, and dispose tears down both the thread and the recorder. Engine callbacks keep
 * track of the single remote peer and send the Flutter side maps keyed by "event", always posted
 * on the UI thread. Activity pause and resume stop and restart the camera preview, and also block
 * recorder creation while paused.
 */
package com.android.et.english.plugins.camera;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.et.english.MainActivity;
import com.android.et.english.help.VESDKHelper;
import com.android.et.english.platform_views.CommonViewFactory;
import com.android.et.english.plugins.audio.AudioRecordPlugin;
import com.bytedance.apm.ApmAgent;
import com.ss.android.agilelogger.ALog;
import com.ss.android.ttve.model.VEFrame;
import com.ss.android.ttve.utils.UIUtils;
import com.ss.android.vesdk.VEAB;
import com.ss.android.vesdk.VEAudioEncodeSettings;
import com.ss.android.vesdk.VECameraSettings;
import com.ss.android.vesdk.VERecorder;
import com.ss.android.vesdk.VESDK;
import com.ss.android.vesdk.VEVideoEncodeSettings;
import com.ss.android.vesdk.render.VERenderSurfaceView;
import com.ss.video.rtc.engine.IAudioFrameObserver;
import com.ss.video.rtc.engine.handler.IRtcEngineEventHandler;
import com.ss.video.rtc.engine.utils.ExtVideoFrame;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RtcPlugin
        implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler, LifecycleObserver {
  static final String TAG = "RtcPlugin";
  static final String RTC_EVENT_CHANNEL = "com.edu.et.tangyuan/rtc_event";
  static final String RTC_METHOD_CHANNEL = "com.edu.et.tangyuan/rtc_method";

  // size of one batched audio buffer handed to AudioRecordPlugin
  static final int FRAME_SIZE = 48 * 2 * 20 * 4;
  /**
   * Matched exactly against Build.MODEL; on a listed device, onPause and onResume leave the
   * preview running.
   */
  static final List<String> sShittyModel = Arrays.asList("Redmi 4A");

  Activity mActivity;
  CommonViewFactory mRemoteFactory;
  /**
   * Set by onListen and cleared by onCancel. Every sender reads it again inside its UI-thread
   * runnable, so an event posted just before a cancel is dropped.
   */
  EventChannel.EventSink mEventSink;

  final VEVideoEncodeSettings videoSetting = new VEVideoEncodeSettings.Builder(1).build();
  /**
   * The 540x960 preview size matches the frame size requested in the recorder's frame listener
   * config.
   */
  final VECameraSettings cameraSetting = new VECameraSettings.Builder()
          .setCameraAntiShake(true).setCameraType(VECameraSettings.CAMERA_TYPE.TYPE1).setHwLevel(VECameraSettings.CAMERA_HW_LEVEL.CAMERA_HW_LEVEL_FULL)
          .setPreviewSize(540, 960).setOutPutMode(VECameraSettings.CAMERA_OUTPUT_MODE.SURFACE).build();
  final VEAB ab = new VEAB();
  /**
   * Non-null only from a successful initVECamera until dispose. While it is set, initVECamera
   * reuses it instead of building another one.
   */
  VERecorder mVECamera;
  /**
   * Replaced on every accepted initRtcLocalView, after the previous thread has been exit()ed.
   */
  RtcThread mThread;
  /**
   * latestEffect and latestFilter are kept so that a rebuilt recorder gets them back. When both
   * are set, the effect wins.
   */
  String latestEffect;
  String latestFilter;
  /**
   * Set by joinChannel; it picks out the local user's entry in volume reports.
   */
  String myId;
  /**
   * Tracks at most one remote peer. It is cleared by the peer going offline, by leaving the
   * channel, by initRtcLocalView and by dispose.
   */
  String remoteId;
  String sExtFileDir;
  /**
   * Time of the last accepted initRtcLocalView, used for the 1200 ms debounce.
   */
  long lastCallInit = 0;
  /**
   * Volatile because it is written both in onMethodCall and in RtcRecorderStateListener's
   * native-init callback. Resetting it on each init lets localViewInited fire once more.
   */
  volatile boolean isLocalInited = false;
  /**
   * Driven by lifecycle events; initVECamera refuses to build a recorder while it is true.
   */
  boolean isPaused = false;
  IRtcEngineEventHandler mEngineEventCallback = new IRtcEngineEventHandler() {
    static final long LOG_INTERVAL = 5000;
    long lastLogTime = 0;

    @Override
    public void onWarning(int warning) {
    }

    @Override
    public void onError(int error) {
      ALog.e(TAG, "onError :" + error);
    }

    @Override
    public void onLoggerMessage(RtcLogLevel logLevel, String content, Throwable throwable) {
    }

    @Override
    public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
      ALog.e(TAG, "onJoinChannelSuccess uid:" + uid);
      dispatchEvent("joinChannelSuccess");
      // sRtcMode stays true while in a channel. onLeaveChannel and dispose clear it.
      AudioRecordPlugin.sRtcMode = true;
    }

    @Override
    public void onRejoinChannelSuccess(String channel, String uid, int elapsed) {
      dispatchEvent("reJoinChannelSuccess");
    }

    @Override
    public void onLeaveChannel(RtcStats rtcStats) {
      remoteId = null;
      AudioRecordPlugin.sRtcMode = false;
    }

    @Override
    public void onUserJoined(String uid, int elapsed) {
      ALog.i(TAG, "onUserJoined : " + uid);
      // Only the first remote user is tracked. A second join while one is present is logged and
      // ignored, so userJoined is not sent for it.
      if (!TextUtils.isEmpty(remoteId)) {
        ALog.e(TAG, "duplicate user joined:" + remoteId);
        return;
      }
      remoteId = uid;
      dispatchEvent("userJoined", uid);
      if (null != mThread) {
        mThread.setRemoteId(uid);
      }
    }

    @Override
    public void onUserOffline(String uid, int reason) {
      ALog.i(TAG, "onUserOffline : " + uid);
      // Only the tracked peer leaving clears remoteId and sends userLeave; other uids are ignored.
      if (!TextUtils.isEmpty(uid) && uid.equals(remoteId)) {
        remoteId = null;
        dispatchEvent("userLeave", uid);
      }
    }

    @Override
    public void onFirstRemoteVideoFrame(String uid, int width, int height, int elapsed) {
      ALog.i(TAG, "onFirstRemoteVideoFrame");
      dispatchEvent("remoteViewInited");
    }

    @Override
    public void onConnectionBanned() {
      dispatchEvent("connectionBanned");
    }

    @Override
    public void onConnectionInterrupted() {
      ALog.i(TAG, "onConnectionInterrupted");
      dispatchEvent("onConnectionInterrupted");
    }

    @Override
    public void onLogReport(String fileName, JSONObject jsonObject) {
      ApmAgent.monitorCommonLog(fileName, jsonObject);
    }

    @Override
    public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
      // Quality reports are ignored until a remote peer is present.
      if (TextUtils.isEmpty(remoteId)) {
        return;
      }
      // An rxQuality above 4 sends networkLowQuality every time, but the warning is logged at most
      // once per 5000 ms. For example, after a log at t, reports at t+3000 and t+5000 are not
      // logged, and one at t+5001 is.
      if (rxQuality > 4) {
        dispatchEvent("networkLowQuality", uid);
        if (System.currentTimeMillis() - lastLogTime > LOG_INTERVAL) {
          lastLogTime = System.currentTimeMillis();
          ALog.w(TAG, "net low quality uid:" + uid);
        }
      }
    }

    @Override
    public void onLastmileQuality(int quality) {

    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] infos, int totalVolume) {
      if (mEventSink != null) {
        int myVolume = -1;
        int remoteVolume = -1;
        for (AudioVolumeInfo info : infos) {
          // Volumes above 255 count as 0, and entries matching neither myId nor remoteId are
          // skipped. A value left at -1 means its key is omitted: reports {myId:120, other:300}
          // produce {event: volumeDetected, myVolume: 120}.
          int volume = info.volume <= 255 ? info.volume : 0;
          if (info.uid.equals(myId)) {
            myVolume = volume;
          } else if (info.uid.equals(remoteId)) {
            remoteVolume = volume;
          }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("event", "volumeDetected");
        if (myVolume != -1) {
          map.put("myVolume", myVolume);
        }
        if (remoteVolume != -1) {
          map.put("remoteVolume", remoteVolume);
        }
        mActivity.runOnUiThread(() -> {
          EventChannel.EventSink sink = mEventSink;
          if (null != sink) {
            sink.success(map);
          }
        });
      }
    }

  };

  /**
   * Both SurfaceViews are created up front, so the view factories can be registered before any
   * init. The plugin follows lifecycle events only when the activity is a MainActivity.
   */
  private RtcPlugin(PluginRegistry.Registrar registrar) {
    mActivity = registrar.activity();
    if (mActivity instanceof MainActivity) {
      ((MainActivity) mActivity).getLifecycle().addObserver(this);
    }
    localView = new SurfaceView(mActivity);
    remoteView = new SurfaceView(mActivity);
    mRemoteFactory = new CommonViewFactory(new StandardMessageCodec(), remoteView);
    registrar.platformViewRegistry().registerViewFactory("RtcRemoteView", mRemoteFactory);
  }

  /**
   * A single instance serves both channels. The local view factory is registered here, and the
   * remote one in the constructor.
   */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    RtcPlugin instance = new RtcPlugin(registrar);
    final MethodChannel mMethodChannel =
            new MethodChannel(registrar.messenger(), RTC_METHOD_CHANNEL);
    mMethodChannel.setMethodCallHandler(instance);
    final EventChannel mEventChannel =
            new EventChannel(registrar.messenger(), RTC_EVENT_CHANNEL);
    mEventChannel.setStreamHandler(instance);
    registrar.platformViewRegistry().registerViewFactory("RtcLocalView",
            new CommonViewFactory(new StandardMessageCodec(), instance.localView));
  }

  @Override
  public void onListen(Object arguments, EventChannel.EventSink eventSink) {
    mEventSink = eventSink;
  }

  @Override
  public void onCancel(Object arguments) {
    mEventSink = null;
  }

  /**
   * Minimum gap in milliseconds between accepted initRtcLocalView calls.
   */
  static final int sCallInterval = 1200;

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    String method = call.method;

    if (method.equals("initRtcLocalView")) {
      // A call within 1200 ms of the last accepted one just answers true. lastCallInit is not
      // moved, so with an accept at 10000, a call at 10800 is ignored and one at 11300 is
      // accepted.
      if (System.currentTimeMillis() - lastCallInit < sCallInterval) {
        ALog.e(TAG, "invalid call initRtcLocalView!");
        result.success(true);
        return;
      }
      lastCallInit = System.currentTimeMillis();
      isLocalInited = false;
      String uid = call.argument("myUid");
      ALog.i(TAG, "initRtcLocalView uid:" + uid);
      // 480 * 16 = 7680 bytes, the same batch size the audio observer divides by.
      frameBuffer = new byte[480 * 16];
      // The old thread is exited before a new one starts, so only one engine thread is kept.
      if (null != mThread) {
        mThread.exit();
      }
      mThread = new RtcThread(remoteView, uid, mEngineEventCallback, mAudioFrameObserver);
      mThread.start();
      remoteId = null;
      // initVECamera returns true when a recorder already exists, so the reply says whether a
      // recorder is available, not whether one was just built.
      boolean isInit = initVECamera();
      result.success(isInit);
    } else if (method.equals("dispose")) {
      ALog.i(TAG, "dispose.");
      // Clearing frameBuffer first makes the audio observer drop frames. After that the thread
      // exits and the recorder is stopped and destroyed.
      AudioRecordPlugin.sRtcMode = false;
      remoteId = null;
      frameBuffer = null;
      if (null != mThread) {
        mThread.exit();
        mThread = null;
      }
      if (null != mVECamera) {
        mVECamera.stopPreview();
        mVECamera.onDestroy();
        mVECamera = null;
      }
      result.success(null);
    } else if (method.equals("joinChannel")) {
      ALog.i(TAG, "joinChannel.");
      String channel = call.argument("channel");
      String token = call.argument("token");
      String uid = call.argument("uid");
      // myId is stored even when there is no thread, so later volume reports can still match it.
      myId = uid;
      if (null != mThread) {
        mThread.joinChannel(channel, token, uid);
      } else {
        ALog.e(TAG, "join channel null thread!!");
      }

    } else if (method.equals("setEffect")) {
      String effect = call.argument("path");
      // Integer.MIN_VALUE appears in the log when there is no recorder to apply the effect.
      int ret = Integer.MIN_VALUE;
      if (null != mVECamera) {
        ret = mVECamera.switchEffect(effect);
        // The effect is remembered only when a recorder exists to apply it.
        latestEffect = effect;
      }
      ALog.i(TAG, "setEffect:" + effect + ",ret:" + ret);
      result.success(new HashMap<>(0));
    } else if (method.equals("switchFilter")) {
      ALog.i(TAG, "switchFilter.");
      String filter = call.argument("path");
      ALog.i(TAG, "switchFilter:" + filter);
      if (mVECamera != null) {
        mVECamera.setFilter(filter);
        latestFilter = filter;
      }
      result.success(new HashMap<>(0));
    } else if ("switchCamera".equals(method)) {
      ALog.i(TAG, "switchCamera.");
      if (mVECamera != null) {
        mVECamera.changeCamera();
      }
      result.success(new HashMap<>(0));
    } else if ("muteLocalAudio".equals(method)) {
      boolean isMute = call.argument("isMute");
      ALog.i(TAG, "muteLocalAudio:" + isMute);
      if (null != mThread) {
        mThread.muteLocalAudio(isMute);
      }
    } else if ("leaveChannel".equals(method)) {
      ALog.i(TAG, "leaveChannel.");
      if (null != mThread) {
        mThread.leaveChannel();
      }
      // remoteId is cleared right away, without waiting for the engine's onLeaveChannel.
      remoteId = null;
    }
  }

  //video
  SurfaceView localView;
  SurfaceView remoteView;

  /**
   * Holds a back-reference to this plugin and drives the frameBuffer, step and totalStep fields
   * below.
   */
  IAudioFrameObserver mAudioFrameObserver = new RtcAudioFrameObserver(this);
  byte[] frameBuffer;
  /**
   * step is the index of the next free slot in frameBuffer. totalStep stays -1 until the first
   * audio frame fixes it.
   */
  int step = 0;
  int totalStep = -1;

  /**
   * Returns false while paused, before VESDKHelper has initialised, on a nonzero init result or on
   * an exception. Failure paths destroy the recorder and null it, so a later call tries again from
   * scratch. VESDK.setAB is applied before the recorder is constructed.
   */
  boolean initVECamera() {

    if (isPaused) {
      return false;
    }
    if (mVECamera != null) {
      ALog.i(TAG, "initRecorderView mVECamera not null.");
      return true;
    }
    if (!VESDKHelper.isInited) {
      return false;
    }
    sExtFileDir = mActivity.getExternalFilesDir(null).getAbsolutePath();
    final VERenderSurfaceView renderSurfaceView = new VERenderSurfaceView(UIUtils.getScreenWidth(mActivity),
            UIUtils.getScreenHeight(mActivity), localView);
    ab.mUseV2Editor = false;
    ab.mUseV2Recorder = false;
    VESDK.setAB(ab);
    mVECamera = new VERecorder(sExtFileDir,
            mActivity.getApplicationContext(), renderSurfaceView);
    mVECamera.setRecorderStateListener(new RtcRecorderStateListener(RtcPlugin.this));
    // Each rendered texture frame is wrapped as an ExtVideoFrame and pushed to whichever RtcThread
    // is current at that moment.
    mVECamera.setOnFrameAvailableListenerExt(new VERecorder.OnFrameAvailableListenerExt() {
      @Override
      public void OnFrameAvailable(VEFrame vefFrame) {
        final VEFrame.TextureFrame textureFrame = (VEFrame.TextureFrame) vefFrame.getFrame();
        ExtVideoFrame rtcFrame = new ExtVideoFrame();
        rtcFrame.stride = vefFrame.getWidth();
        rtcFrame.height = vefFrame.getHeight();
        rtcFrame.transform = new float[]{1.0f, 0.0f, 1.0f, 0.0f,
                0f, 1f, 0f, 0f,
                0f, 0f, -1f, 0f,
                0f, 0f, 0f, 1f};
        rtcFrame.eglContext14 = textureFrame.context;
        rtcFrame.format = 10;
        rtcFrame.textureID = textureFrame.texID;
        // Milliseconds times 1,000,000 gives nanoseconds: 1500 ms becomes 1,500,000,000 ns.
        rtcFrame.timeStamp = System.currentTimeMillis() * TimeUnit.MILLISECONDS.toNanos(1);
        if (null != mThread) {
          mThread.onNewFrame(rtcFrame);
        }
      }

      @Override
      public Config config() {
        Config config = new Config();
        config.width = 540;
        config.height = 960;
        // Frames come back at 540x960, matching the preview size in cameraSetting.
        config.shouldFrameRendered = false;
        return config;
      }
    });
    try {
      int ret = mVECamera.init(cameraSetting, videoSetting, new VEAudioEncodeSettings(),
              4, 180000);
      mVECamera.setBeautyFace(2, null);
      mVECamera.setBeautyIntensity(2, 0.6f);
      mVECamera.setBeautyIntensity(9, 0.05f);
      mVECamera.setBeautyIntensity(5, 0.3f);
      mVECamera.setBeautyIntensity(4, 0.5f);
      mVECamera.setBeautyIntensity(17, 0.3f);
      mVECamera.setBeautyIntensity(18, 0.3f);
      // A remembered effect or filter is applied again to the new recorder.
      if (!TextUtils.isEmpty(latestEffect)) {
        mVECamera.switchEffect(latestEffect);
      } else if (!TextUtils.isEmpty(latestFilter)) {
        mVECamera.setFilter(latestFilter);
      }
      // The init result is checked only after the beauty and effect setup has run.
      if (ret != 0) {
        ALog.e(TAG, "RecordView init failed, ret = " + ret);
        mVECamera.onDestroy();
        mVECamera = null;
        return false;
      }
      mVECamera.getRenderView().preSurfaceCreated();
      return true;
    } catch (Exception e) {
      // mVECamera is assigned before the try, so there is always a recorder here to destroy.
      mVECamera.onDestroy();
      mVECamera = null;
      ALog.e(TAG, "vecamera init error:", e);
    }
    return false;
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  void onPause() {
    isPaused = true;
    if (null != mVECamera && !sShittyModel.contains(Build.MODEL)) {
      mVECamera.stopPreview();
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  void onResume() {
    // Clearing isPaused lets the next initRtcLocalView build a recorder; an existing one restarts
    // preview on localView's surface.
    isPaused = false;
    if (null != mVECamera && !sShittyModel.contains(Build.MODEL)) {
      mVECamera.startPreview(localView.getHolder().getSurface());
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  void onDestroy() {
    if (mActivity instanceof MainActivity) {
      ((MainActivity) mActivity).getLifecycle().removeObserver(this);
    }
  }

  /**
   * Returns early when nothing is listening or there is no activity. The sink is checked again on
   * the UI thread, because onCancel may have run before the posted runnable.
   */
  void dispatchEvent(String eventName) {
    if (mEventSink == null || mActivity == null) {
      return;
    }
    Map<String, Object> map = new HashMap<>();
    map.put("event", eventName);
    mActivity.runOnUiThread(() -> {
      if (null != mEventSink) {
        mEventSink.success(map);
      }
    });
  }

  /**
   * Same as the one-argument form, with args also sent under the "id" key.
   */
  void dispatchEvent(String eventName, String args) {
    if (mEventSink == null || mActivity == null) {
      return;
    }
    Map<String, Object> map = new HashMap<>();
    map.put("event", eventName);
    map.put("id", args);
    mActivity.runOnUiThread(() -> {
      if (null != mEventSink) {
        mEventSink.success(map);
      }
    });
  }

  public final static String PLUGIN_KEY = "com.android.et.english.plugins.camera.RtcPlugin";

}
