/*
 * Bridges a Flutter screen to a native duet recorder. Dart calls arrive through the method channel
 * in onMethodCall, and results go back as maps with an "event" key over the event sink that
 * onListen stores. initRecorderView builds the recorder around one SurfaceView, which is also
 * registered as the "DuetBgView" platform view. changeResource swaps the backing video or rebuilds
 * the recorder, startRecord and stopRecord drive recording, and previewVideo and stopPreview play
 * the composite under a main-thread timer. After recording, copyVideoAndAudio joins segment files
 * and moves video and dubbed audio into a numbered "challenge" slot on a background executor,
 * while mergeResource compiles a video with an audio track one task at a time; activity lifecycle
 * events pause, resume and release the recorder.
 */
package com.android.et.english.plugins.camera;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.et.english.MainActivity;
import com.android.et.english.platform_views.DuetBgViewFactory;
import com.android.et.english.utils.ETAudioRecorder.AudioRecorderManager;
import com.bytedance.frameworks.core.thread.TTExecutor;
import com.bytedance.frameworks.core.thread.TTRunnable;
import com.ss.android.agilelogger.ALog;
import com.ss.android.ttve.utils.UIUtils;
import com.ss.android.vesdk.VEAB;
import com.ss.android.vesdk.VEAudioEncodeSettings;
import com.ss.android.vesdk.VECameraSettings;
import com.ss.android.vesdk.VEDuetSettings;
import com.ss.android.vesdk.VEEditor;
import com.ss.android.vesdk.VEException;
import com.ss.android.vesdk.VEListener;
import com.ss.android.vesdk.VERecorder;
import com.ss.android.vesdk.VESDK;
import com.ss.android.vesdk.VEUtils;
import com.ss.android.vesdk.VEVideoEncodeSettings;
import com.ss.android.vesdk.render.VERenderSurfaceView;
import com.tt.util.FileUtil;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/*
* 对唱录制
*
* */

public class DuetRecordPlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler, Handler.Callback, LifecycleObserver {

    static final String TAG = "DuetRecordPlugin";

    public final static String PLUGIN_KEY = "com.android.et.english.plugins.camera.DuetRecordPlugin";//插件key
    /**
     * Both channel names must match the names used on the Dart side exactly, otherwise calls and
     * events never reach this instance.
     */
    static final String DUET_RECORD_METHOD_CHANNEL = "com.edu.et.tangyuan/duet_record_method";//Method Channel
    static final String DUET_RECORD_EVENT_CHANNEL = "com.edu.et.tangyuan/duet_event_method";

    /**
     * Set by onListen and cleared by onCancel; every emit checks it for null, so events raised
     * while Dart is not listening are dropped.
     */
    EventChannel.EventSink mEventSink;
    /**
     * Null until initRecorderView succeeds, and null again after releaseRecorder or a failed init;
     * most handlers skip their work while it is null.
     */
    VERecorder mRecorderHolder;
    PluginRegistry.Registrar mRegistrar;
    /**
     * Created once in the constructor and reused across every recorder rebuild, so the Flutter
     * platform view and the render target stay the same object.
     */
    SurfaceView mDuetSurfaceView;
    /**
     * Read from the file info in changeResource and used by previewVideo to time the "previewDone"
     * event; initDuetView does not set it, so it stays 0 until changeResource runs.
     */
    int currentVideoDuration;
    /**
     * Runs on the main looper with this plugin as callback; handleMessage returns false, so only
     * posted Runnables such as the preview timer do anything.
     */
    Handler mHandler;//播放定时器
    /**
     * Volatile because initRecorderView writes it on the main thread while copyVideoAndAudio and
     * mergeResource read it on executor threads to build their paths.
     */
    volatile String sExtFileDir;//录制视频的存放目录

    //已经开始录制
    boolean isRecordStarted = false;

    //当前的视频本地路径
    String currentVideoPath;
    //当前的音频路径
    String currentAudioPath;
    /**
     * Reapplied when the recorder is rebuilt, and again when a preview starts from the beginning.
     */
    String latestFilter;//最新的滤镜路径
    /**
     * Reapplied by initRecorderView after a rebuild, taking priority there over latestFilter.
     */
    String latestEffect;//最新的特效路径
    //已经预览的时长
    int previewDuration;
    //上次预览的时间
    long lastPreviewTime;
    //单次录制的码率
    final VEVideoEncodeSettings videoSetting = new VEVideoEncodeSettings.Builder(1)
            .setHwEnc(true)
            .setVideoBitrateMode(VEVideoEncodeSettings.ENCODE_BITRATE_MODE.ENCODE_BITRATE_VBR)
            .setBps(4 * 1024 * 1024)
            .setCompileType(VEVideoEncodeSettings.COMPILE_TYPE.COMPILE_TYPE_MP4)
            .setEncodeProfile(VEVideoEncodeSettings.ENCODE_PROFILE.ENCODE_PROFILE_HIGH)
            .setGopSize(35)
            .setVideoRes(720, 1280)
            .setSwMaxrate(5000000L)
            .build();

    /**
     * The preview size matches the 720x1280 resolution of videoSetting; both are passed together
     * to the recorder's init.
     */
    final VECameraSettings cameraSetting = new VECameraSettings.Builder()
            .setCameraAntiShake(true)
            .setCameraType(VECameraSettings.CAMERA_TYPE.TYPE1)
            .setHwLevel(VECameraSettings.CAMERA_HW_LEVEL.CAMERA_HW_LEVEL_FULL)
            .setPreviewSize(720, 1280)
            .setOutPutMode(VECameraSettings.CAMERA_OUTPUT_MODE.SURFACE)
            .build();

    /**
     * Both flags are cleared in initRecorderView and the object is handed to VESDK.setAB before
     * each recorder is constructed.
     */
    final VEAB ab = new VEAB();

    /**
     * Private, so registerWith is the only way to create an instance; lifecycle events are
     * observed only when the host is a MainActivity, so any other host gets no pause, resume or
     * destroy handling.
     */
    private DuetRecordPlugin(PluginRegistry.Registrar registrar) {
        this.mRegistrar = registrar;
        Activity activity = registrar.activity();
        mDuetSurfaceView = new SurfaceView(activity);
        mHandler = new Handler(Looper.getMainLooper(), this);
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).getLifecycle().addObserver(this);
        }
    }

    /**
     * Wires one plugin instance to both channels and gives the platform view factory the same
     * SurfaceView the recorder later renders into.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        DuetRecordPlugin plugin = new DuetRecordPlugin(registrar);
        MethodChannel methodChannel = new MethodChannel(registrar.messenger(), DUET_RECORD_METHOD_CHANNEL);
        methodChannel.setMethodCallHandler(plugin);
        EventChannel eventChannel = new EventChannel(registrar.messenger(), DUET_RECORD_EVENT_CHANNEL);
        eventChannel.setStreamHandler(plugin);
        registrar.platformViewRegistry().registerViewFactory("DuetBgView", new DuetBgViewFactory(new StandardMessageCodec(), plugin.mDuetSurfaceView));
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // The cast requires the registrar's activity to be a FlutterActivity; any other type
        // throws ClassCastException before any method is dispatched.
        FlutterActivity activity = (FlutterActivity) mRegistrar.activity();
        String method = methodCall.method;
        // Success is reported as soon as the recorder object is built, while native init completes
        // later and is announced through the "recorderInited" event.
        if ("initDuetView".equals(method)) {
            currentVideoPath = methodCall.argument("videoPath");
            currentAudioPath = methodCall.argument("audioPath");
            initRecorderView(activity, currentVideoPath, currentAudioPath);
            result.success(true);
        } else if ("startRecord".equals(method)) {
            // isRecordStarted is set only when a recorder exists and is cleared only by dispose,
            // so from here on onPause and onResume leave the preview running.
            if (mRecorderHolder != null) {
                isRecordStarted = true;
                mRecorderHolder.startRecord(1.0f);
            }
            ALog.i(TAG, "start record.");
            result.success(new HashMap<>(1));
        } else if ("stopRecord".equals(method)) {
            if (mRecorderHolder != null) {
                mRecorderHolder.stopRecord();
            }
            result.success(new HashMap<>(1));
            ALog.i(TAG, "stop record.");
        } else if ("dispose".equals(method)) {
            ALog.i(TAG, "dispose.");
            // Teardown order: destroy the recorder, detach the shared surface view from its
            // parent, reset the recording flag, then drop any pending preview timer.
            releaseRecorder();
            if (mDuetSurfaceView != null && mDuetSurfaceView.getParent() != null) {
                ((ViewGroup) mDuetSurfaceView.getParent()).removeView(mDuetSurfaceView);
            }
            isRecordStarted = false;
            mHandler.removeCallbacksAndMessages(null);
            result.success(new HashMap<>(1));
        } else if ("changeResource".equals(method)) {
            Log.e(TAG, "changeResource.");
            currentVideoPath = methodCall.argument("videoPath");
            currentAudioPath = methodCall.argument("audioPath");
            // restartCamera is optional; when it is absent the duet video is swapped in place
            // without rebuilding the recorder.
            boolean needCloseCamera = false;
            if (methodCall.hasArgument("restartCamera")) {
                needCloseCamera = (boolean) methodCall.argument("restartCamera");
            }
            ALog.i(TAG, "change to :" + currentVideoPath + ",exists:" + (new File(currentVideoPath).exists()));
            changeResourceVideo(activity, currentVideoPath, currentAudioPath, needCloseCamera);

            // VEUtils fills this ten-slot array; this code reads slot 3 as the video's duration
            // and later uses it as a delay in milliseconds, so it must be read after the path is
            // set.
            int[] ret = new int[10];
            VEUtils.getVideoFileInfo(currentVideoPath, ret);
            currentVideoDuration = ret[3];
            result.success(new HashMap<>(1));
        } else if ("previewVideo".equals(method)) {
            ALog.i(TAG, "previewVideo.");
            if (mRecorderHolder == null) {
                result.success(new HashMap<>(1));
                return;
            }
            // A nonzero previewDuration means stopPreview paused an earlier preview, so playback
            // resumes where it left off; changeResourceVideo resets it to 0, which makes a new
            // video start from the beginning.
            if (previewDuration != 0) {
                mRecorderHolder.setPreviewDuetVideoPaused(false);
            } else {
                mRecorderHolder.previewDuetVideo();
                if (!TextUtils.isEmpty(latestFilter)) {
                    mRecorderHolder.setFilter(latestFilter);
                }
            }
            // stopPreview uses this timestamp to add the elapsed play time to previewDuration.
            lastPreviewTime = System.currentTimeMillis();
            // Fires 100 ms before the remaining preview time runs out, pauses playback and sends
            // "previewDone". For example, with a 30000 ms video and 12000 ms already watched, the
            // delay is 30000 - 12000 - 100 = 17900 ms; stopPreview cancels this timer.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecorderHolder.setPreviewDuetVideoPaused(true);

                    Map<String, Object> msg = new HashMap<>(1);
                    msg.put("event", "previewDone");
                    if (mEventSink != null) {
                        mEventSink.success(msg);
                    }
                }
            }, currentVideoDuration - previewDuration - 100);
            result.success(new HashMap<>(1));
        } else if ("clearCache".equals(method)) {
            ALog.i(TAG, "clear duet challenge cache.");
            // Cleans four subdirectories of the app's external files dir: concat and segments are
            // emptied entirely, challenge loses only plain files, and audios is emptied, or
            // created if it does not exist.
            String duetChallengeDir = activity.getExternalFilesDir(null).getAbsolutePath();
            File dFile = new File(duetChallengeDir + File.separator + "concat");
            if (dFile.exists() && dFile.isDirectory()) {
                File[] duetFiles = dFile.listFiles();
                for (File f : duetFiles) {
                    f.delete();
                }
            }

            dFile = new File(duetChallengeDir + File.separator + "challenge");
            if (dFile.exists() && dFile.isDirectory()) {
                File[] duetFiles = dFile.listFiles();
                for (File f : duetFiles) {
                    // Subdirectories inside challenge are kept; only plain files are deleted.
                    if (f.isFile()) {
                        f.delete();
                    }
                }
            }

            dFile = new File(duetChallengeDir + File.separator + "segments");
            if (dFile.exists() && dFile.isDirectory()) {
                File[] duetFiles = dFile.listFiles();
                for (File f : duetFiles) {
                    f.delete();
                }
            }


            dFile = new File(duetChallengeDir + File.separator + "audios");
            if (dFile.exists() && dFile.isDirectory()) {
                File[] duetFiles = dFile.listFiles();
                for (File f : duetFiles) {
                    f.delete();
                }
            } else {
                dFile.mkdirs();
            }
            result.success(new HashMap<>(1));
        } else if ("getExtFileDir".equals(method)) {
            // Returns the same external files path that initRecorderView stores in sExtFileDir,
            // under the key "path".
            Map<String, String> info = new HashMap<>(1);
            info.put("path", activity.getExternalFilesDir(null).getAbsolutePath());
            result.success(info);
        } else if ("mergeResource".equals(method)) {
            // Replies at once; the merged file path arrives later in the "compileDone" event.
            mergeResource(methodCall.argument("videoPath"), methodCall.argument("audioPath"));
            result.success(new HashMap<>(0));
        } else if ("copyVideoAndAudio".equals(method)) {
            // Replies at once; the result arrives later in the "copyDone" event with videoPath and
            // audioPath.
            copyVideoAndAudio();
            result.success(new HashMap<>(0));
        } else if ("log".equals(method)) {
            ALog.e(TAG, "log from dart:" + (String) methodCall.argument("log"));
            result.success(new HashMap<>(0));
        } else if ("stopPreview".equals(method)) {
            //停止对唱合成后的预览
            if (mRecorderHolder != null) {
                // Accumulates play time for resuming. For example, a preview started at t=1000 ms
                // and stopped at t=6000 ms adds 5000 to previewDuration; the pending previewDone
                // timer is then removed.
                mRecorderHolder.setPreviewDuetVideoPaused(true);
                previewDuration += System.currentTimeMillis() - lastPreviewTime;
                mHandler.removeCallbacksAndMessages(null);
            }
            result.success(new HashMap<>(0));
        } else if ("switchCamera".equals(method)) {
            //切换镜头
            if (mRecorderHolder != null) {
                mRecorderHolder.changeCamera();
            }
            result.success(new HashMap<>(0));
        } else if ("setEffect".equals(method)) {
            String path = methodCall.argument("path");
            ALog.i(TAG, "setEffect:" + path);
            if (mRecorderHolder != null) {
                // The effect is remembered only when a recorder exists, so a call made before init
                // is not replayed after a rebuild.
                mRecorderHolder.switchEffect(path);
                latestEffect = path;
            }
            result.success(new HashMap<>(0));
        } else if ("switchFilter".equals(method)) {
            String path = methodCall.argument("path");
            ALog.i(TAG, "switchFilter:" + path);
            if (mRecorderHolder != null) {
                // Like setEffect, the filter is stored only when a recorder exists to apply it.
                mRecorderHolder.setFilter(path);
                latestFilter = path;
            }
            result.success(new HashMap<>(0));
        } else if ("clearVideoFragment".equals(method)) {
            //清除录制的视频分段
            String duetChallengeDir = activity.getExternalFilesDir(null).getAbsolutePath();
            // Removes only the recorded segments, the same step clearCache performs for this
            // directory.
            File dFile = new File(duetChallengeDir + File.separator + "segments");
            if (dFile.exists() && dFile.isDirectory()) {
                File[] duetFiles = dFile.listFiles();
                for (File f : duetFiles) {
                    f.delete();
                }
            }
            result.success(new HashMap<>(1));
        }
    }

    /**
     * Rebuilds the recorder from scratch: an existing one is stopped and destroyed first, and
     * errors there are only logged so the rebuild still goes ahead.
     */
    void initRecorderView(Activity activity, String videoPath, String audioPath) {
        if (mRecorderHolder != null) {
            try {
                mRecorderHolder.stopPreview();
                mRecorderHolder.onDestroy();
            } catch (Exception e) {
                ALog.e(TAG, "initRecorderView dispose error:", e);
            }
        }
        // copyVideoAndAudio and mergeResource build their paths from this value, so they rely on
        // initDuetView having run at least once.
        sExtFileDir = activity.getExternalFilesDir(null).getAbsolutePath();
        // The render view is sized to the screen and draws into the shared SurfaceView that
        // Flutter shows as a platform view.
        VERenderSurfaceView vERenderView = new VERenderSurfaceView(UIUtils.getScreenWidth(activity), UIUtils.getScreenHeight(activity), mDuetSurfaceView);
        ab.mUseV2Editor = false;
        ab.mUseV2Recorder = false;
        VESDK.setAB(ab);
        mRecorderHolder = new com.ss.android.vesdk.VERecorder(sExtFileDir, activity.getApplicationContext(), vERenderView);
        VEDuetSettings duet_settings = new VEDuetSettings(videoPath, audioPath, 0.0f, 0.0f, 1.0f, false);
        mRecorderHolder.initDuet(duet_settings);
        // Runs when the duet video finishes; the body is moved onto the UI thread, where it stops
        // recording and sends "recordDone".
        mRecorderHolder.setDuetVideoCompleteCallback(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(() -> {
                    if (mRecorderHolder != null) {
                        mRecorderHolder.stopRecord();
                    }
                    //回调录制已经完成了
                    Map<String, Object> msg = new HashMap<>(1);
                    msg.put("event", "recordDone");
                    if (mEventSink != null) {
                        mEventSink.success(msg);
                    }
                });
            }
        });

        // Once native init reports back, it disables the shared texture, swaps the duet regions,
        // turns off duet mic recording and posts "recorderInited" on the UI thread; the ret value
        // is not checked here.
        mRecorderHolder.setRecorderStateListener(new VEListener.VERecorderStateListener() {
            @Override
            public void onNativeInit(int ret, String serializeStr) {
                mRecorderHolder.setSharedTextureStatus(false);

                //调换对唱画面上、下显示顺序
                mRecorderHolder.setSwapDuetRegion(true);

                mRecorderHolder.enableDuetMicRecord(false);
                Map<String, Object> msg = new HashMap<>(1);
                msg.put("event", "recorderInited");
                activity.runOnUiThread(() -> {
                    if (mEventSink != null) {
                        mEventSink.success(msg);
                    }
                });
            }

            @Override
            public void onHardEncoderInit(boolean b) {

            }
        });
        try {
            // A nonzero ret is only logged, and beauty settings and the remembered effect or
            // filter are still applied. A VEException instead destroys the recorder and leaves it
            // null, so later handlers skip their work.
            int ret = mRecorderHolder.init(cameraSetting, videoSetting, new VEAudioEncodeSettings(), 4, 180 * 1000);
            mRecorderHolder.setBeautyFace(2, null);
            mRecorderHolder.setBeautyIntensity(2, 0.6f);
            mRecorderHolder.setBeautyIntensity(9, 0.05f);
            mRecorderHolder.setBeautyIntensity(5, 0.3f);
            mRecorderHolder.setBeautyIntensity(4, 0.5f);
            mRecorderHolder.setBeautyIntensity(17, 0.3f);
            mRecorderHolder.setBeautyIntensity(18, 0.3f);
            // If both are remembered, only the effect is reapplied here; the filter returns when a
            // preview starts from the beginning.
            if (!TextUtils.isEmpty(latestEffect)) {
                mRecorderHolder.switchEffect(latestEffect);
            } else if (!TextUtils.isEmpty(latestFilter)) {
                mRecorderHolder.setFilter(latestFilter);
            }
            if (ret != 0) {
                ALog.e(TAG, "RecordView init failed, ret = " + ret);
            }
            mRecorderHolder.getRenderView().preSurfaceCreated();
        } catch (VEException e) {
            ALog.e(TAG, "recorder init error:", e);
            mRecorderHolder.onDestroy();
            mRecorderHolder = null;
        }
    }

    /**
     * Last destination path written by copyVideoAndAudio; volatile because it is written on the
     * executor thread.
     */
    volatile String currentCopiedVideo;

    /**
     * Runs entirely on a background executor and always ends by sending "copyDone" on the UI
     * thread, except when no source video file is found.
     */
    void copyVideoAndAudio() {
        TTExecutor.getTTExecutor().executeApiTask(new TTRunnable() {
            @Override
            public void run() {
                //对唱视频查找
                String currentSegVideoFile = "";

                // Stays null unless several segments were concatenated, in which case it holds the
                // concat output path.
                String duetVideo = null;//合成的录制视频
                //检查是否需要合并
                File duetToCompile = new File(sExtFileDir + File.separator + "segments");
                // Segment files whose names end in "_v" are the video parts. With one part, its
                // name is used directly. With several, they are joined in listFiles order into
                // concat/concat.mp4 and the parts are deleted; listFiles does not guarantee any
                // particular order.
                if (duetToCompile.exists() && duetToCompile.isDirectory()) {
                    File[] duetFiles = duetToCompile.listFiles();
                    List<String> vFiles = new ArrayList<>(1);
                    int count = 0;
                    for (File f : duetFiles) {
                        if (f.getName().endsWith("_v")) {
                            currentSegVideoFile = f.getName();
                            count++;
                            vFiles.add(f.getPath());
                        }
                    }

                    //需要合并
                    if (count > 1) {
                        String[] needCompile = vFiles.toArray(new String[vFiles.size()]);
                        File ff = new File(sExtFileDir + File.separator + "concat");
                        if (!ff.exists()) {
                            ff.mkdirs();
                        }

                        String concatPath = sExtFileDir + File.separator + "concat" + File.separator + "concat.mp4";
                        File cf = new File(concatPath);
                        // A leftover concat.mp4 is deleted before concatenating into the same
                        // path.
                        if (cf.exists()) {
                            cf.delete();
                        }
                        VEUtils.concatVideo(needCompile, concatPath);
                        duetVideo = concatPath;
                        for (String vv : vFiles) {
                            File mFile = new File(vv);
                            mFile.delete();
                        }
                    }
                }
                //对唱视频
                String duetChallengeVideoFile = (duetVideo != null) ? duetVideo : sExtFileDir + File.separator + "segments" + File.separator + currentSegVideoFile;
                //录制的配音
                String duetChallengeFile = sExtFileDir + AudioRecorderManager.CURRENT_AUDIO_SUFFIX;
                // With no "_v" segment, currentSegVideoFile stays empty and the path ends at the
                // segments directory, so isFile is false and the task returns without sending
                // "copyDone".
                File sFile = new File(duetChallengeVideoFile);
                if (!sFile.isFile()) {
                    return;
                }

                String des = sExtFileDir + File.separator + "challenge";
                File desFile = new File(des);
                if (!desFile.exists()) {
                    desFile.mkdirs();
                }
                StringBuilder sb = new StringBuilder();
                int index = 0;

                Map<String, Object> msg = new HashMap<>(3);
                msg.put("event", "copyDone");
                // Probes challenge0, challenge1 and so on up to 99 for the first unused name; if
                // challenge0 and challenge1 exist, challenge2 is used. If all 100 are taken, the
                // loop ends and "copyDone" carries only the event key.
                while (index < 100) {
                    File desVideoFile = null;
                    sb.setLength(0);
                    //目标对唱视频
                    sb.append(des).append(File.separator).append("challenge").append(index);
                    String desVideo = sb.toString();
                    desVideoFile = new File(desVideo);
                    if (desVideoFile.exists()) {
                        index++;
                        continue;
                    }

                    try {
                        // The renameTo result is not checked, so videoPath is reported whether or
                        // not the move succeeded.
                        sFile.renameTo(desVideoFile);
                        msg.put("videoPath", desVideo);
                        // When dubbed audio exists, ffmpeg writes a two-channel .wav copy, which
                        // is renamed to challengeN_a, and the source is then deleted; otherwise
                        // audioPath falls back to the audio path Dart last passed in.
                        if (FileUtil.fileExists(duetChallengeFile)) {
                            File df = new File(duetChallengeFile);
                            sb.setLength(0);
                            sb.append(des).append(File.separator).append("challenge").append(index).append("_a");
                            String aFile = sb.toString();
                            File desAudioFile = new File(aFile);
                            //录制的配音文件
                            String tFile = sExtFileDir + AudioRecorderManager.CURRENT_AUDIO_SUFFIX + ".wav";
                            VEUtils.execFFmpegCommand("ffmpeg -i " + sExtFileDir + AudioRecorderManager.CURRENT_AUDIO_SUFFIX + " -ac 2 " + tFile, null);
                            File ff = new File(tFile);
                            ff.renameTo(desAudioFile);
                            msg.put("audioPath", aFile);
                            if (df.exists()) {
                                df.delete();
                            }
                        } else {
                            msg.put("audioPath", currentAudioPath);
                        }
                        currentCopiedVideo = desVideo;
                        ALog.i(TAG, "copy done:" + desVideo);
                    } catch (Exception e) {
                        ALog.e(TAG, "copy fail:", e);
                    } finally {
                        // Breaking in finally ends the loop after the first unused index, whether
                        // the copy succeeded or threw.
                        break;
                    }
                }

                // The sink is used only on the UI thread, so the event is posted there.
                if (mRegistrar != null) {
                    mRegistrar.activity().runOnUiThread(() -> {
                        if (mEventSink != null) {
                            mEventSink.success(msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * Static, so the flag and its monitor serialize merges across all plugin instances in the
     * process.
     */
    static final AtomicBoolean sCompiling = new AtomicBoolean(false);

    //将录制的视频和配音合成
    void mergeResource(String videoPath, String audioPath) {
        // Compile settings use software encoding, a 720x640 output and remuxing, unlike the
        // hardware-encoded 720x1280 recording settings.
        VEVideoEncodeSettings recordSettings = new VEVideoEncodeSettings.Builder(2)
                .setHwEnc(false)
                .setVideoBitrateMode(VEVideoEncodeSettings.ENCODE_BITRATE_MODE.ENCODE_BITRATE_VBR)
                .setBps(4 * 1024 * 1024)
                .setQP(0)
                .setCompileType(VEVideoEncodeSettings.COMPILE_TYPE.COMPILE_TYPE_MP4)
                .setEncodeProfile(VEVideoEncodeSettings.ENCODE_PROFILE.ENCODE_PROFILE_HIGH)
                .setGopSize(35)
                .setSwMaxrate(5000000L)
                .setSpeed(1.0f)
                .setVideoRes(720, 640)
                .setEnableRemuxVideo(true)
                .setEncodeStandard(VEVideoEncodeSettings.ENCODE_STANDARD.ENCODE_STANDARD_H264)
                .build();
        TTExecutor.getTTExecutor().executeApiTask(new TTRunnable() {
            @Override
            public void run() {
                // Merge tasks run one at a time. A task waits on the sCompiling monitor while an
                // earlier compile holds the flag, and it is woken by the notify() in one of the
                // completion paths below (editor init error, compile error, compile done, compile
                // exception).
                synchronized (sCompiling) {
                    while (sCompiling.get()) {
                        try {
                            ALog.i(TAG, "merge resource wait last task complete.");
                            sCompiling.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                    // Testing and setting the flag inside the same synchronized block means only
                    // one waiting task can claim it.
                    sCompiling.set(true);
                }

                String editorDir = sExtFileDir + File.separator + "editor";
                VEEditor editor = new VEEditor(editorDir);
                editor.setDestroyVersion(false);
                // The output sits next to the input with a suffix added, e.g. /dir/a.mp4 becomes
                // /dir/a.mp4_final.mp4.
                String outputPath = videoPath + "_final.mp4";
                ALog.i(TAG, "start compile video:" + outputPath);
                // On init failure, compileDone reports the original videoPath, not outputPath.
                int ret = editor.init(new String[]{videoPath}, new String[]{}, new String[]{}, VEEditor.VIDEO_RATIO.VIDEO_OUT_RATIO_ORIGINAL);
                if (ret != 0) {
                    editor.destroy();
                    ALog.e(TAG, "editor init error.");
                    compileFinished(videoPath);
                    return;
                }
                int[] videoFileInfo = new int[10];
                VEUtils.getVideoFileInfo(videoPath, videoFileInfo);
                // The audio track gets slot 3 of the file info, the same slot changeResource reads
                // as the video's duration.
                editor.addAudioTrack(audioPath, 0, videoFileInfo[3], false);
                editor.prepare();
                try {
                    editor.compile(outputPath, null, recordSettings, new VEListener.VEEditorCompileListener() {
                        @Override
                        public void onCompileProgress(float v) {
                        }

                        @Override
                        public void onCompileError(int i, int i1, float v, String s) {
                            ALog.e(TAG, "compile error: " + i);
                            if (editor != null && editor.isValid()) {
                                editor.destroy();
                            }
                            try {
                                File original = new File(videoPath);
                                File targetFile = new File(outputPath);
                                if (targetFile.exists()) {
                                    targetFile.delete();
                                }
                                original.renameTo(targetFile);
                            } catch (Exception e) {
                                ALog.e(TAG, "rename origin file error:", e);
                            }

                            compileFinished(outputPath);
                        }

                        @Override
                        public void onCompileDone() {
                            ALog.i(TAG, "compile done video:" + outputPath);
                            editor.destroy();
                            compileFinished(outputPath);
                        }
                    });
                } catch (Exception e) {
                    // A thrown exception reports the original videoPath, the same as an init
                    // failure.
                    ALog.e(TAG, "compile failed:", e);
                    if (editor.isValid()) {
                        editor.destroy();
                    }
                    compileFinished(videoPath);
                }
            }
        });
    }

    /** Stops the preview and destroys the recorder, if there is one. */
    private void releaseRecorder() {
        // Nulling the field makes every later handler treat the recorder as absent until
        // initRecorderView runs again.
        if (mRecorderHolder != null) {
            mRecorderHolder.stopPreview();
            mRecorderHolder.onDestroy();
            mRecorderHolder = null;
        }
    }

    /** Tells Dart "compileDone" with the path and lets the next merge task run. */
    private void compileFinished(String path) {
        // Posts the event to the UI thread, then clears the flag and wakes one waiting merge task.
        // That task claims the flag in turn, so queued merges run one after another.
        Map<String, Object> msg = new HashMap<>(2);
        msg.put("event", "compileDone");
        msg.put("path", path);
        mRegistrar.activity().runOnUiThread(() -> {
            if (mEventSink != null) {
                mEventSink.success(msg);
            }
        });
        synchronized (sCompiling) {
            sCompiling.set(false);
            sCompiling.notify();
        }
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        // Only one sink is kept; a new listener replaces the previous one.
        mEventSink = eventSink;
    }

    @Override
    public void onCancel(Object o) {
        mEventSink = null;
    }

    /**
     * Resets the preview position either way. With needCloseCamera, the recorder is destroyed, the
     * shared view is detached and re-attached to the same parent with the same layout params, and
     * the recorder is rebuilt; if the view has no parent, it returns early and leaves no recorder.
     * Otherwise the duet video is swapped in place and "recorderInited" is sent directly.
     */
    void changeResourceVideo(Activity activity, String videoPath, String audioPath, boolean needCloseCamera) {
        previewDuration = 0;
        if (needCloseCamera) {
            releaseRecorder();
            ViewGroup.LayoutParams oldParams = mDuetSurfaceView.getLayoutParams();
            ViewGroup oldParent = (ViewGroup) mDuetSurfaceView.getParent();
            if (oldParent == null) {
                return;
            }
            oldParent.removeView(mDuetSurfaceView);
            // Detaching and re-attaching the SurfaceView gives the new recorder a freshly created
            // surface in the same place.
            oldParent.addView(mDuetSurfaceView, oldParams);
            initRecorderView(activity, videoPath, audioPath);
        } else {
            if (mRecorderHolder == null) {
                return;
            }
            mRecorderHolder.changeDuetVideo(videoPath, audioPath);
            Map<String, Object> msg = new HashMap<>(1);
            msg.put("event", "recorderInited");
            if (mEventSink != null) {
                mEventSink.success(msg);
            }
        }
    }

    /**
     * Cancels any preview timer, releases the recorder and stops observing, so a later host
     * activity does not receive calls from this instance.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        releaseRecorder();
        Activity activity = mRegistrar.activity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).getLifecycle().removeObserver(this);
        }
    }

    /**
     * The preview is stopped only before recording has started; once recording has begun, the
     * camera keeps running across a pause.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause() {
        if (mRecorderHolder != null) {
            if (!isRecordStarted) {
                mRecorderHolder.stopPreview();
            }
        }
    }

    /**
     * Restarts the preview on the shared surface only when a recorder exists and recording has not
     * begun, mirroring onPause.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {
        if (isRecordStarted) {
            return;
        }
        if (mRecorderHolder == null) {
            return;
        }
        mRecorderHolder.startPreview(mDuetSurfaceView.getHolder().getSurface());
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }
}
