/*
 * Sends Flutter a single localViewInited event once the recorder's native side reports it is
 * ready. isLocalInited, which initRtcLocalView resets, limits this to once per init. If no sink is
 * listening, the flag stays false, so a later callback can still send the event.
 */
package com.android.et.english.plugins.camera;

import com.ss.android.vesdk.VEListener;

import java.util.HashMap;
import java.util.Map;

class RtcRecorderStateListener implements VEListener.VERecorderStateListener {
  final RtcPlugin plugin;

  RtcRecorderStateListener(RtcPlugin rtcPlugin) {
    plugin = rtcPlugin;
  }

  @Override
  public void onNativeInit(int ret, String errorMsg) {
    if (plugin.mEventSink != null && !plugin.isLocalInited) {
      plugin.isLocalInited = true;
      Map<String, Object> map = new HashMap<>();
      map.put("event", "localViewInited");
      plugin.mActivity.runOnUiThread(() -> {
        if (plugin.mEventSink != null) {
          plugin.mEventSink.success(map);
        }
      });
    }
  }

  @Override
  public void onHardEncoderInit(boolean isSuccess) {
  }
}
