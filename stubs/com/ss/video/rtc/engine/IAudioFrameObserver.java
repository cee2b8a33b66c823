// Stands in for the RTC engine's audio frame observer.
package com.ss.video.rtc.engine;

import com.ss.video.rtc.engine.utils.ByteAudioFrame;

public interface IAudioFrameObserver {
    void onRecordAudioFrame(ByteAudioFrame frame);

    void onPlaybackAudioFrame(ByteAudioFrame frame);

    void onMixedAudioFrame(ByteAudioFrame frame);

    void onPlaybackAudioFrameBeforeMixing(String uid, ByteAudioFrame frame);
}
