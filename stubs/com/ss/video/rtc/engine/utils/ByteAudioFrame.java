// Stands in for the RTC engine's ByteAudioFrame: one frame of PCM audio.
package com.ss.video.rtc.engine.utils;

public class ByteAudioFrame {
    public byte[] samples;
}
