/*
 * Declares the request that fetches GIF suggestions; the caller supplies the HTTP method, URL,
 * query map and form body on each call.
 */
package com.bytedance.mediachooser.gif.api;

import com.bytedance.mediachooser.gif.response.GifSuggestResponse;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.HTTP;
import com.bytedance.retrofit2.http.Method;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.FormUrlEncodedTypedOutput;

import java.util.Map;

public interface IGifSuggestApi {
    /**
     * The method argument fills {METHOD}, so this one declaration serves whichever method the
     * caller names.
     */
    @HTTP(method = "{METHOD}")
    Call<GifSuggestResponse> requestGifDataList(@Method("METHOD") String method, @Url String path,
            @QueryMap Map<String, String> query, @Body FormUrlEncodedTypedOutput body);
}
