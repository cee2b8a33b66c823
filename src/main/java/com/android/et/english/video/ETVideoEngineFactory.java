/*
 * Creates a configured TTVideoEngine for each player request. It sets per-engine options such as
 * the network client, the resolution and a file cache under the SD-card cache path. It also sets
 * static engine-wide settings and starts the data loader, and these are reapplied on every call.
 */
package com.android.et.english.video;

import android.content.Context;

import com.android.et.english.MainApplication;
import com.android.et.english.help.TTNetworkHelper;
import com.android.et.english.utils.EnvironmentUtils;
import com.bytedance.flutter.plugin.videoplayer.VideoEngineFactory;
import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.utils.TTVideoEngineLog;

public class ETVideoEngineFactory implements VideoEngineFactory {

  /**
   * Computed once at class load from MainApplication.getInstance(), so the application must exist
   * before this class is first touched.
   */
  private static final String VIDEO_CACHE_PATH =  EnvironmentUtils.getSDCardCachePath(MainApplication.getInstance()) + "mediattmp";

  private static final String VIDEO_CACHE_DIR = EnvironmentUtils.getSDCardCachePath(MainApplication.getInstance()) + "videoCache";
  @Override
  public TTVideoEngine createVideoEngine(Context context,String videoId) {

    TTVideoEngine ttVideoEngine = new TTVideoEngine(context, 0);
    ttVideoEngine.setNetworkClient(new TTMediaPlayerNetClient());
    ttVideoEngine.configResolution(Resolution.SuperHigh);
    //是否打开videoengine的缓存功能
    ttVideoEngine.setCacheControlEnabled(true);
    //设置videoengine本地缓存目录
    ttVideoEngine.setDefaultFileCacheDir(VIDEO_CACHE_PATH);
    //设置videoengine打印日志开关
    TTVideoEngineLog.turnOn(1, 1);

    TTVideoEngine.setHTTPDNSFirst(true);

    ttVideoEngine.setIntOption(8, 1);
    ttVideoEngine.setIntOption(4, 1);
    ttVideoEngine.setIntOption(7, 1);
    ttVideoEngine.setIntOption(6, 0);
    ttVideoEngine.setIntOption(9, 0);

    if (TTNetworkHelper.sUseBoe) {
      ttVideoEngine.setIntOption(400,
              TTNetworkHelper.sUseBoe ? 1 : 0);
    }
    // These static setters configure the engine globally, not this instance; 300 * 1024 * 1024
    // evaluates to 314572800.
    TTVideoEngine.setStringValue(0, context.getCacheDir().getPath());
    TTVideoEngine.setIntValue(1, 300 * 1024 * 1024);

    try {
      TTVideoEngine.startDataLoader(context);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // 开启地址列表获取地址
    ttVideoEngine.setIntOption(160, 1);
    // sdk通过地址列表自动播放
    ttVideoEngine.setIntOption(21, 1);
    ttVideoEngine.setIntOption(329, 1);
    return ttVideoEngine;
  }
}
