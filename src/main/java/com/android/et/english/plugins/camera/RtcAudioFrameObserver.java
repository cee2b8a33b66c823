/*
 * Receives microphone frames captured by the RTC engine and hands them to AudioRecordPlugin.
 * Frames whose length divides 7680 bytes are packed into RtcPlugin's shared frameBuffer and
 * forwarded only once it is full. Frames of any other length are forwarded one by one. The step,
 * totalStep and frameBuffer fields all live on RtcPlugin, and every read and write here runs
 * inside runOnUiThread.
 */
package com.android.et.english.plugins.camera;

import com.android.et.english.plugins.audio.AudioRecordPlugin;
import com.ss.video.rtc.engine.IAudioFrameObserver;
import com.ss.video.rtc.engine.utils.ByteAudioFrame;

import java.util.Arrays;

class RtcAudioFrameObserver implements IAudioFrameObserver {
  final RtcPlugin plugin;

  RtcAudioFrameObserver(RtcPlugin rtcPlugin) {
    plugin = rtcPlugin;
  }

  @Override
  public void onRecordAudioFrame(ByteAudioFrame frame) {
    if (plugin.mActivity == null) {
      return;
    }
    plugin.mActivity.runOnUiThread(() -> {
      byte[] buffer = frame.samples;
      // totalStep is worked out once, from the first frame; with 1920-byte frames 7680 / 1920 = 4,
      // so four frames fill one batch.
      if (plugin.totalStep == -1) {
        plugin.totalStep = 7680 / buffer.length;
      }
      // frames that do not evenly fill the batch buffer are forwarded as they are
      if (7680 % buffer.length != 0) {
        AudioRecordPlugin.onRtcAudioFrame(buffer);
        return;
      }
      // frameBuffer is null before initRtcLocalView and after dispose, so frames that arrive then
      // are dropped.
      if (plugin.frameBuffer == null) {
        return;
      }
      System.arraycopy(buffer, 0, plugin.frameBuffer, plugin.step * buffer.length, buffer.length);
      plugin.step++;
      // A full batch is sent, then the slot index resets and the buffer is zeroed for the next
      // round.
      if (plugin.step == plugin.totalStep) {
        AudioRecordPlugin.onRtcAudioFrame(plugin.frameBuffer);
        plugin.step = 0;
        Arrays.fill(plugin.frameBuffer, (byte) 0);
      }
    });
  }

  @Override
  public void onMixedAudioFrame(ByteAudioFrame byteAudioFrame) {
  }

  @Override
  public void onPlaybackAudioFrame(ByteAudioFrame byteAudioFrame) {
  }

  @Override
  public void onPlaybackAudioFrameBeforeMixing(String uid, ByteAudioFrame byteAudioFrame) {
  }
}
