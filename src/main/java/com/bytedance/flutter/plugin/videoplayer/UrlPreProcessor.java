package com.bytedance.flutter.plugin.videoplayer;

import java.util.List;

/** Picks the URL to play from the candidate urls and the given uri. */
public interface UrlPreProcessor {
  String preProcess(List<String> urls, String url);
}
