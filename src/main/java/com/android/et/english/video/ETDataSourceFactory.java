/*
 * Gives the player plugin one DataSource per video id, whose fetcher URL comes from
 * VideoUrlDepend.urlWithVideoId using the captured id and the engine's map.
 */
package com.android.et.english.video;

import com.bytedance.flutter.plugin.videoplayer.DataSourceFactory;
import com.ss.ttvideoengine.DataSource;

import java.util.Map;

public class ETDataSourceFactory implements DataSourceFactory {

  @Override
  public DataSource createDataSource(String videoId) {
    return new DataSource() {
      @Override
      public String apiForFetcher(Map<String, String> map, int i) {
        // These constant arguments match the ones used for preloading.
        return VideoUrlDepend.urlWithVideoId(
            0,
            videoId,
            0,
            "",
            1,
            0,
            map,
            null
        );
      }
    };
  }
}
