package com.bytedance.article.common.network;

import com.bytedance.common.utility.NetworkClient;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's NetworkClient, over okhttp. A response outside 2xx throws an IOException.
 */
public class SSNetworkClient extends NetworkClient {
    private final OkHttpClient mClient = new OkHttpClient();

    @Override
    public String post(String url, byte[] data, String contentType) throws Exception {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(data, MediaType.parse(contentType)))
                .build();
        try (Response response = mClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            return response.body() != null ? response.body().string() : null;
        }
    }
}
