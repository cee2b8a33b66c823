package com.bytedance.flutter.plugin.videoplayer;

import com.ss.ttvideoengine.DataSource;

/** Makes the DataSource through which the engine finds a video id's URL. */
public interface DataSourceFactory {
  DataSource createDataSource(String videoId);
}
