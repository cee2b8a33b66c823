// Stands in for the RTC engine (real-time calls, a service that is not rebuilt). There is no
// server: joining a channel is reported to the event handler as joined at once, and leaving a
// joined channel as left; the media calls are taken and dropped.
package com.ss.video.rtc.engine;

import android.content.Context;

import com.ss.video.rtc.engine.handler.IRtcEngineEventHandler;
import com.ss.video.rtc.engine.utils.ExtVideoFrame;

public class RtcEngine {
    private final IRtcEngineEventHandler mHandler;
    private String mChannel;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    public static void setDeviceId(String deviceId) {
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static void destroy() {
    }

    public void joinChannel(String token, String channel, String info, String uid) {
        mChannel = channel;
        mHandler.onJoinChannelSuccess(channel, uid, 0);
    }

    public void leaveChannel() {
        if (mChannel != null) {
            mChannel = null;
            mHandler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        }
    }

    public void enableVideo() {
    }

    public void disableVideo() {
    }

    public void enableAudio() {
    }

    public void setChannelProfile(int profile) {
    }

    public void setClientRole(int role) {
    }

    public void setExternalVideoSource(boolean enable, boolean useTexture, boolean pushMode, boolean mirror) {
    }

    public void registerAudioFrameObserver(IAudioFrameObserver observer) {
    }

    public void setRecordingAudioFrameParameters(int sampleRate, int channels) {
    }

    public void enableAudioVolumeIndication(int intervalMs, int smooth) {
    }

    public void setVideoResolution(int width, int height, int fps, int kbps) {
    }

    public void setDefaultAudioRouteToSpeakerPhone(boolean speaker) {
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void pushExternalVideoFrame(ExtVideoFrame frame) {
    }

    public void muteLocalAudioStream(boolean mute) {
    }

    public void setupRemoteVideo(VideoCanvas canvas) {
    }
}
