/*
 * Builds the URL that asks for a video's play info. It takes the fixed endpoint and adds video_id,
 * sp, item_id, category and ad_id as query parameters. Then it adds each extra parameter from the
 * map, in the map's iteration order.
 */
package com.alvabex.common.videocore.fetcher;

import android.net.Uri;

import java.util.Map;

/**
 * Builds the play-info URL of a video id, with the engine's parameters added.
 */
public class VideoUrlDepend {
    static final String PLAY_INFO_URL = "https://video-api.example/video/play_info/";

    public static String urlWithVideoId(int sp, String videoId, long itemId, String category, long adId,
                                        Map<String, String> params) {
        Uri.Builder builder = Uri.parse(PLAY_INFO_URL).buildUpon()
                .appendQueryParameter("video_id", videoId)
                .appendQueryParameter("sp", String.valueOf(sp))
                .appendQueryParameter("item_id", String.valueOf(itemId))
                .appendQueryParameter("category", category)
                .appendQueryParameter("ad_id", String.valueOf(adId));
        // A null map adds nothing. A key already set above is appended a second time, not
        // replaced.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }
}
