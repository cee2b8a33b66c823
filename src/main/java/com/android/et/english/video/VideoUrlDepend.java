package com.android.et.english.video;

import android.net.Uri;

import java.util.Map;

/**
 * Builds the play-info URL of a video id. The fifth, sixth and eighth arguments (1, 0 and null at
 * every call) have no known meaning and are not sent.
 */
public class VideoUrlDepend {
    static final String PLAY_INFO_URL = "https://video-api.example/video/play_info/";

    public static String urlWithVideoId(int sp, String videoId, long itemId, String category, int arg5,
                                        int arg6, Map<String, String> params, Object arg8) {
        Uri.Builder builder = Uri.parse(PLAY_INFO_URL).buildUpon()
                .appendQueryParameter("video_id", videoId)
                .appendQueryParameter("sp", String.valueOf(sp))
                .appendQueryParameter("item_id", String.valueOf(itemId))
                .appendQueryParameter("category", category);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }
}
