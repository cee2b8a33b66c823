/*
 * Runs an RTC engine on its own HandlerThread so that every engine call happens on one thread. The
 * public methods (joinChannel, onNewFrame, muteLocalAudio, setRemoteId, leaveChannel, exit) only
 * post a message. handleMessage then applies each message to the engine in the order it was
 * posted. The engine is created in onLooperPrepared, and handleMessage creates it again if it is
 * still null. The thread has to be started before posting, because checkHandler builds the handler
 * from this thread's looper. MSG_QUIT tears the engine down and stops the looper.
 */
package com.android.et.english.plugins.camera;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.android.et.english.MainApplication;
import com.ss.android.agilelogger.ALog;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.deviceregister.DeviceRegisterManager;
import com.ss.video.rtc.engine.IAudioFrameObserver;
import com.ss.video.rtc.engine.RtcEngine;
import com.ss.video.rtc.engine.VideoCanvas;
import com.ss.video.rtc.engine.handler.IRtcEngineEventHandler;
import com.ss.video.rtc.engine.utils.ExtVideoFrame;
import com.ss.video.rtc.engine.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RtcThread extends HandlerThread implements Handler.Callback{
    static final String TAG = "RtcThread";
    static final String APP_ID = "YOUR_RTC_APP_ID";
    /**
     * Message codes read by handleMessage; each public method posts exactly one of them.
     */
    static final int MSG_QUIT = 1, MSG_FRAME = 2, MSG_JOIN_CHANNEL = 3, MSG_MUTE_AUDIO = 4,
        MSG_LEAVE_CHANNEL = 5, MSG_SET_REMOTE = 6;
    static final String[] ONLINE_HOST = new String[]{"rtc.bytedance.com"};
    /**
     * Bundle keys written by joinChannel and read back under MSG_JOIN_CHANNEL, where a missing or
     * null value becomes "".
     */
    static final String KEY_CHANNEL = "channel", KEY_TOKEN = "token", KEY_UID = "uid";
    /**
     * Built lazily by checkHandler on this thread's looper, so handleMessage always runs on this
     * thread.
     */
    private Handler mHandler;
    /**
     * Null before initRtcEngine succeeds, after a failed create, and after MSG_QUIT; each handler
     * branch checks it before use.
     */
    RtcEngine mRtcEngine;
    SurfaceView remoteView;
    /**
     * Local user id; MSG_SET_REMOTE ignores a remote id equal to it, so the local stream is never
     * bound to remoteView.
     */
    String myUid;
    IRtcEngineEventHandler callback;
    IAudioFrameObserver audioFrameObserver;

    public RtcThread(SurfaceView remoteView, String myUid, IRtcEngineEventHandler callback, IAudioFrameObserver audioFrameObserver) {
        super("RtcThread");
        this.remoteView = remoteView;
        this.myUid = myUid;
        this.callback = callback;
        this.audioFrameObserver = audioFrameObserver;
    }

    /**
     * Creates the engine with the stored event callback, then sets up external video input,
     * registers the audio observer and starts the preview. An exception at any step sets success
     * to false, and the finally block reports one "rtc_event" with the result on both paths. This
     * runs on this thread, from onLooperPrepared or from handleMessage.
     */
    void initRtcEngine(){
        ALog.i("RtcPlugin", "initRtcEngine");
        boolean success = true;
        Context context = MainApplication.getInstance().getApplicationContext();
        // The device id is handed to RtcEngine before create so that the new engine can use it.
        RtcEngine.setDeviceId(DeviceRegisterManager.getDeviceId());
        try {
            LogUtil.setLogLevel(IRtcEngineEventHandler.RtcLogLevel.RTC_LOG_LEVEL_DEBUG);
            this.mRtcEngine = RtcEngine.
                    create(context, APP_ID, this.callback);

            mRtcEngine.enableVideo();
            mRtcEngine.enableAudio();
            this.mRtcEngine.setClientRole(1);
            this.mRtcEngine.setExternalVideoSource(true, true, true, false);
            this.mRtcEngine.registerAudioFrameObserver(this.audioFrameObserver);
            this.mRtcEngine.enableAudioVolumeIndication(250, 5);
            mRtcEngine.setVideoResolution(540, 960, 15, 800);
            this.mRtcEngine.startPreview();
        }catch (Exception e) {
            success = false;
            ALog.e(TAG, "rtc init error:", e);
        }finally {
            String time = String.valueOf(System.currentTimeMillis());
            Map<String, String> map = new HashMap<>();
            map.put("action", "initRtcEngine");
            map.put("time", time);
            map.put("result", success ? "success" : "fail");
            JSONObject object = new JSONObject(map);
            AppLogNewUtils.onEventV3("rtc_event", object);
        }
    }

    /**
     * Only queues the id and always returns true; whether it is applied is decided later on this
     * thread.
     */
    public boolean setRemoteId(String remoteId){
        checkHandler();
        Message message = mHandler.obtainMessage();
        message.what = MSG_SET_REMOTE;
        message.obj = remoteId;
        mHandler.sendMessage(message);
        return true;
    }

    @Override
    protected void onLooperPrepared() {
        this.initRtcEngine();
    }

    private void checkHandler(){
        if(mHandler == null){
            // getLooper() waits for a started thread to prepare its looper before the handler is
            // bound.
            mHandler = new Handler(this.getLooper(), this);
        }
    }

    public void joinChannel(String channel, String token, String uid) {
        this.checkHandler();
        // A null or empty channel is dropped with no message and no log.
        if(TextUtils.isEmpty(channel)) return;
        // Reached only if getLooper() gave null, for example when the thread was never started;
        // the failure is logged with the caller's looper.
        if(mHandler == null) {
            String time = String.valueOf(System.currentTimeMillis());
            Map<String, String> map = new HashMap<>();
            map.put("action", "null handler");
            map.put("time", time);
            JSONObject object = new JSONObject(map);
            AppLogNewUtils.onEventV3("rtc_event", object);

            ALog.e("RtcPlugin", "null handler:"+Looper.myLooper());
            return;
        }
        Message message = mHandler.obtainMessage();
        Bundle data = new Bundle();
        data.putString(KEY_CHANNEL, channel);
        data.putString(KEY_TOKEN, token);
        data.putString(KEY_UID, uid);
        message.setData(data);
        message.what = MSG_JOIN_CHANNEL;
        mHandler.sendMessage(message);
    }

    /**
     * Frames are queued and pushed in posting order; they are dropped only when the engine is null
     * at handling time.
     */
    public void onNewFrame(ExtVideoFrame frame) {
        this.checkHandler();
        Message message = mHandler.obtainMessage();
        message.obj = frame;
        message.what = MSG_FRAME;
        mHandler.sendMessage(message);
    }

    public void muteLocalAudio(boolean mute) {
        this.checkHandler();
        Message message = mHandler.obtainMessage();
        // Boxed to Boolean here and unboxed under MSG_MUTE_AUDIO.
        message.obj = mute;
        message.what = MSG_MUTE_AUDIO;
        mHandler.sendMessage(message);
    }

    public void leaveChannel() {
        this.checkHandler();
        mHandler.obtainMessage(MSG_LEAVE_CHANNEL).sendToTarget();
    }

    public void exit() {
        this.checkHandler();
        // Queued behind any messages already posted, so earlier frames and joins are handled
        // before teardown.
        mHandler.sendEmptyMessage(MSG_QUIT);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // If initialisation failed earlier, each message retries it first; if it fails again, the
        // branches below skip their engine calls.
        if(this.mRtcEngine == null) {
            this.initRtcEngine();
            ALog.e("RtcPlugin", "handleMessage init rtc!");
        }
        switch (msg.what){
            case MSG_QUIT:
                // Teardown runs preview, then channel, then video, then the static engine destroy,
                // and finally drops the reference.
                if (this.mRtcEngine != null) {
                    this.mRtcEngine.stopPreview();
                    this.mRtcEngine.leaveChannel();
                    this.mRtcEngine.disableVideo();
                    RtcEngine.destroy();
                    this.mRtcEngine = null;
                }
                this.remoteView = null;
                this.audioFrameObserver = null;
                // Clears pending messages so that nothing runs after quit; this is handled on this
                // thread, so myLooper() is this thread's looper.
                this.mHandler.removeCallbacksAndMessages(null);
                Looper.myLooper().quit();
                this.interrupt();
                break;
            case MSG_FRAME:
                ExtVideoFrame frame = (ExtVideoFrame) msg.obj;
                if (this.mRtcEngine != null) {
                    this.mRtcEngine.pushExternalVideoFrame(frame);
                }
                break;
            case MSG_MUTE_AUDIO:
                boolean mute = (boolean) msg.obj;
                if(mRtcEngine != null){
                    mRtcEngine.muteLocalAudioStream(mute);
                }
                break;
            // Sets the profile, role, audio frame parameters, video source and speaker route again
            // before joining, with values passed as given; joinChannel takes the token before the
            // channel.
            case MSG_JOIN_CHANNEL:
                if (this.mRtcEngine != null) {
                    this.mRtcEngine.setChannelProfile(1);
                    this.mRtcEngine.setClientRole(1);
                    this.mRtcEngine.setRecordingAudioFrameParameters( 16000,1);
                    this.mRtcEngine.setExternalVideoSource(true, true, true, false);
                    this.mRtcEngine.setDefaultAudioRouteToSpeakerPhone(true);
                    String channel, token, uid;
                        channel = msg.getData().getString(KEY_CHANNEL, "");
                        token = msg.getData().getString(KEY_TOKEN, "");
                        uid = msg.getData().getString(KEY_UID, "");
                        ALog.i("RtcPlugin", "channel:"+channel+",uid:"+uid);
                    this.mRtcEngine.joinChannel(token,channel, null, uid);
                }
                break;
            case MSG_LEAVE_CHANNEL:
                if (this.mRtcEngine != null) {
                    this.mRtcEngine.leaveChannel();
                }
                break;
            case MSG_SET_REMOTE:
                String remoteId = (String) msg.obj;
                // Binds remoteView to the remote id only when it differs from myUid.
                if (this.mRtcEngine != null && !remoteId.equals(this.myUid)){
                    this.mRtcEngine.setupRemoteVideo(new VideoCanvas(remoteView,
                            1, remoteId));
                }
                break;
        }
        // Returns true for every code, unknown ones included, so no message goes on to other
        // handling.
        return true;
    }
}
