// Stands in for the RTC engine's event handler.
package com.ss.video.rtc.engine.handler;

import org.json.JSONObject;

/**
 * Callbacks to the RTC engine's host; the RtcEngine stub here calls only onJoinChannelSuccess and
 * onLeaveChannel.
 */
public interface IRtcEngineEventHandler {
    enum RtcLogLevel { RTC_LOG_LEVEL_DEBUG }

    class RtcStats {
    }

    class AudioVolumeInfo {
        public String uid;
        public int volume;
    }

    void onWarning(int warning);

    void onError(int error);

    void onLoggerMessage(RtcLogLevel level, String content, Throwable throwable);

    void onJoinChannelSuccess(String channel, String uid, int elapsed);

    void onRejoinChannelSuccess(String channel, String uid, int elapsed);

    void onLeaveChannel(RtcStats stats);

    void onUserJoined(String uid, int elapsed);

    void onUserOffline(String uid, int reason);

    void onFirstRemoteVideoFrame(String uid, int width, int height, int elapsed);

    void onConnectionBanned();

    void onConnectionInterrupted();

    void onLogReport(String fileName, JSONObject log);

    void onNetworkQuality(String uid, int txQuality, int rxQuality);

    void onLastmileQuality(int quality);

    void onAudioVolumeIndication(AudioVolumeInfo[] infos, int totalVolume);
}
