package com.bytedance.flutter.plugin.videoplayer;

import android.content.Context;

import com.ss.ttvideoengine.TTVideoEngine;

/** Makes the engine that a VideoPlayer plays on. */
public interface VideoEngineFactory {
  TTVideoEngine createVideoEngine(Context context, String videoId);
}
