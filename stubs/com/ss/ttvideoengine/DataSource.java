// Stands in for the video engine SDK's com.ss.ttvideoengine.DataSource.
package com.ss.ttvideoengine;

import java.util.Map;

/** Builds the URL that a video id is played from. */
public interface DataSource {
    String apiForFetcher(Map<String, String> params, int quality);
}
