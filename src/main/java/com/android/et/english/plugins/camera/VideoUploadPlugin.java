/*
 * Flutter plugin that connects Dart to native video file handling and upload. registerWith
 * attaches one instance to a method channel and an event channel, so both share the activity, the
 * event sink and the current uploader. Method calls upload a file, move recorded .mp4 files into a
 * per-lesson folder under external files "challenge", list or delete those files, or stop the
 * upload. Upload results arrive through the uploader listener and are passed to the event sink on
 * the UI thread.
 */
package com.android.et.english.plugins.camera;

import android.app.Activity;

import com.android.et.english.help.TTNetworkHelper;
import com.bytedance.frameworks.core.thread.TTExecutor;
import com.bytedance.frameworks.core.thread.TTRunnable;
import com.ss.android.agilelogger.ALog;
import com.ss.ttuploader.TTVideoInfo;
import com.ss.ttuploader.TTVideoUploader;
import com.ss.ttuploader.TTVideoUploaderListener;
import com.ss.ttuploader.UploadEventManager;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoUploadPlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    static final String TAG = "VideoUploadPlugin";
    static final String VIDEO_UPLOAD_METHOD_CHANNEL = "com.edu.et.tangyuan/video_upload_method";
    static final String VIDEO_UPLOAD_EVENT_CHANNEL = "com.edu.et.tangyuan/video_upload_event";
    public static final String PLUGIN_KEY = "com.android.et.english.plugins.camera.VideoUploadPlugin";

    /**
     * Source of the external files directory and of UI-thread posting; the file branches return
     * early when it is null.
     */
    Activity mActivity;
    /**
     * Set while Dart listens and cleared by onCancel; any event sent while it is null is dropped.
     */
    EventChannel.EventSink mEventSink;
    /**
     * Last uploader that was started; stopUpload acts on it.
     */
    TTVideoUploader currentUploader;
    VideoUploadPlugin(PluginRegistry.Registrar registrar){
        mActivity = registrar.activity();
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        this.mEventSink = eventSink;
    }

    @Override
    public void onCancel(Object o) {
        this.mEventSink = null;
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        final VideoUploadPlugin plugin = new VideoUploadPlugin(registrar);

        MethodChannel methodChannel = new MethodChannel(registrar.messenger(), VIDEO_UPLOAD_METHOD_CHANNEL);
        methodChannel.setMethodCallHandler(plugin);
        EventChannel eventChannel = new EventChannel(registrar.messenger(), VIDEO_UPLOAD_EVENT_CHANNEL);
        eventChannel.setStreamHandler(plugin);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        String method = methodCall.method;
        if("uploadVideo".equals(method)){
            String filePath = methodCall.argument("path");
            String signature = methodCall.argument("signature");
            String userKey = methodCall.argument("userKey");
            // The upload outcome is sent as an "uploadDone" or "uploadFailed" event, not through
            // result.
            uploadVideo(filePath, signature, userKey);
        }else if("moveVideo4Upload".equals(method)) {
            final String lessonId = methodCall.argument("lessonId");
            // Moving files runs on a background executor, and result is answered back on the UI
            // thread because Flutter method results belong on the platform thread.
            TTExecutor.getTTExecutor().executeApiTask(new TTRunnable() {
                @Override
                public void run() {
                    if (mActivity == null) return;
                    String dir = mActivity.getExternalFilesDir(null).getAbsolutePath();
                    File base = new File(dir + File.separator + "challenge");
                    // Lesson folder is <external files>/challenge/<lessonId>.
                    File lessionDir = new File(dir + File.separator + "challenge" +
                            File.separator +
                            lessonId);
                    //clear old files
                    if (lessionDir.exists()) {
                        File files[] = lessionDir.listFiles();
                        for (File file : files) {
                            file.delete();
                        }
                    } else {
                        lessionDir.mkdirs();
                    }
                    // Moves only .mp4 files directly under challenge, for example
                    // challenge/challenge0_final.mp4 to challenge/<lessonId>/challenge0_final.mp4;
                    // lesson folders themselves fail the suffix check.
                    File files[] = base.listFiles();
                    for (File f : files) {
                        String name = f.getName();
                        if (!name.endsWith(".mp4")) continue;
                        f.renameTo(new File(lessionDir, f.getName()));
                    }
                    mActivity.runOnUiThread(() -> result.success(true));
                }
            });
        }else if("getVideosByLesson".equals(method)){
            // Returns an empty list when the lesson folder does not exist.
            String lessonId = methodCall.argument("lessonId");
            List<String> paths = new ArrayList<>();
            if(mActivity == null) return;
            String dir = mActivity.getExternalFilesDir(null).getAbsolutePath();
            File base = new File(dir + File.separator + "challenge" +
                    File.separator +
                    lessonId);
            if(!base.exists()){
                result.success(paths);
                return;
            }
            StringBuilder sb = new StringBuilder();
            // Looks only for challenge0_final.mp4 through challenge99_final.mp4 (i = 3 gives
            // "challenge3_final.mp4"), in index order; other files are ignored.
            for(int i=0;i<100;i++){
                sb.setLength(0);
                sb.append("challenge");
                sb.append(i);
                sb.append("_final.mp4");
                File video = new File(base, sb.toString());
                if(video.exists()) paths.add(video.getPath());
            }
            result.success(paths);
        }else if("deleteVideosByLesson".equals(method)){
            String lessonId = methodCall.argument("lessonId");
            if(mActivity == null) return;
            String dir = mActivity.getExternalFilesDir(null).getAbsolutePath();
            File base = new File(dir + File.separator + "challenge" +
                    File.separator +
                    lessonId);
            // Removes the folder's entries but keeps the folder; it answers true even when the
            // folder is absent.
            if(base.exists()){
                File files[] = base.listFiles();
                for (File file : files) {
                    file.delete();
                }
            }
            result.success(true);
        }else if("stopUpload".equals(method)){
            // Answers true whether or not an uploader existed.
            if(currentUploader != null){
                currentUploader.stop();
            }
            result.success(true);
        }
    }

    /**
     * A missing file only logs and sends no event, so Dart hears nothing; setup exceptions are
     * logged the same way.
     */
    void uploadVideo(String path, String auth, String userKey){
        ALog.i(TAG, "start upload :"+path);
        try{
            File file = new File(path);
            if(!file.exists()){
                ALog.e(TAG, "upload file not found!");
                return;
            }
            TTVideoUploader mTTVideoUploader = new TTVideoUploader();
            mTTVideoUploader.setVideoUploadDomain("i.snssdk.com");
            mTTVideoUploader.setPathName(path);
            mTTVideoUploader.setFileRetryCount(2);
            mTTVideoUploader.setAuthorization(auth);
            mTTVideoUploader.setUserKey(userKey);
            mTTVideoUploader.setSocketNum(2);
            // When TTNetworkHelper.sUseBoe is set, setOpenBoe(true) is applied and HTTPS is turned
            // off with 0.
            if (TTNetworkHelper.sUseBoe) {
                mTTVideoUploader.setOpenBoe(true);
                mTTVideoUploader.setEnableHttps(0);
            }
            mTTVideoUploader.setListener(new TTVideoUploaderListener() {
                @Override
                public void onNotify(int i, long l, TTVideoInfo ttVideoInfo) {
                    // Notify code 2 logs the queued upload events and sends "uploadFailed"; code 0
                    // sends "uploadDone" with path and vid; other codes are ignored.
                    if(i == 2){
                        ALog.e(TAG, UploadEventManager.instance.popAllEvents().toString());
                        Map<String, Object> map = new HashMap<>(1);
                        map.put("event","uploadFailed");
                        // The sink is checked inside the UI-thread task, so a cancel that lands
                        // before the task runs drops the event.
                        mActivity.runOnUiThread(() ->{
                            if(mEventSink != null) mEventSink.success(map);
                        });
                    }else if(i == 0){
                        ALog.i(TAG, "upload done:"+path+","+ttVideoInfo.mVideoId);
                        Map<String, Object> map = new HashMap<>(2);
                        map.put("event","uploadDone");
                        map.put("path", path);
                        map.put("vid", ttVideoInfo.mVideoId);
                        mActivity.runOnUiThread(() ->{
                            if(mEventSink != null) mEventSink.success(map);
                        });
                    }
                }

                @Override
                public void onLog(int i, int i1, String s) {

                }
            });
            // Started once the listener is set, so an upload that ends at once is still reported.
            mTTVideoUploader.start();
            // Set only after start succeeds, replacing any earlier uploader so that stopUpload
            // targets the latest one.
            currentUploader = mTTVideoUploader;
        }catch (Exception e){
            ALog.e(TAG, "uploadVideo error:", e);
        }
    }
}
