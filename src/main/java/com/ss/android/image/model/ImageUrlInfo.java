package com.ss.android.image.model;

import com.ss.android.http.legacy.message.BasicNameValuePair;

import java.util.List;

/**
 * One candidate url of an image, with the headers to send with it.
 */
public class ImageUrlInfo {
    public String mUrl;
    public List<BasicNameValuePair> mHeaders;

    public ImageUrlInfo(String url) {
        mUrl = url;
    }
}
