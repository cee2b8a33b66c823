// Stands in for the video engine SDK's com.ss.ttvideoengine.PreloaderVidItemListener.
package com.ss.ttvideoengine;

import com.ss.ttvideoengine.model.VideoInfo;

import java.util.List;
import java.util.Map;

public interface PreloaderVidItemListener {
    String apiString(Map<String, String> extMap, String vid, int dynamicVideo);

    String authString(String vid, int dynamicVideo);

    void onUsingUrlInfos(List<VideoInfo> infos);
}
