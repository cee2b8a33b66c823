package com.bytedance.flutter.plugin.videoplayer;

import com.ss.ttvideoengine.DataSource;

/**
 * The plugin knows no play-info service of its own: without a factory from init, a video id has no
 * DataSource and its player reports an error.
 */
class DefaultDataSourceFactory implements DataSourceFactory {
  @Override
  public DataSource createDataSource(String videoId) {
    return null;
  }
}
