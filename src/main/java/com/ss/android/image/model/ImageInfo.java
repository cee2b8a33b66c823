package com.ss.android.image.model;

import android.text.TextUtils;

import com.bytedance.common.utility.DigestUtils;
import com.ss.android.http.legacy.message.BasicNameValuePair;
import com.ss.android.image.Image;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An image as the server describes it: its uri, the JSON list of its urls
 * ([{"url": ..., "header": {name: value}}]) and its size. mKey, the md5 of the uri, names its
 * file in the image cache.
 */
public class ImageInfo {
    public final String mKey;
    public final String mUri;
    public final String mUrlList;
    public int mWidth;
    public int mHeight;
    public Image mImage;
    /** Shown with transparency kept, as badges are. */
    public boolean mNeedAlpha;
    /** The page that a tap on the image opens. */
    public String mOpenUrl;

    public ImageInfo(String uri, String urlList) {
        mUri = uri;
        mUrlList = urlList;
        mKey = uri == null ? null : DigestUtils.md5Hex(uri);
    }

    /**
     * The urls of urlsJson in order; uri alone when the list is empty or can't be read.
     */
    public static List<ImageUrlInfo> extractImageUrlList(String uri, String urlsJson) {
        List<ImageUrlInfo> infos = new ArrayList<>();
        if (!TextUtils.isEmpty(urlsJson)) {
            try {
                JSONArray array = new JSONArray(urlsJson);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    String url = item == null ? null : item.optString("url");
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    ImageUrlInfo info = new ImageUrlInfo(url);
                    JSONObject header = item.optJSONObject("header");
                    if (header != null) {
                        info.mHeaders = new ArrayList<>();
                        for (Iterator<String> it = header.keys(); it.hasNext(); ) {
                            String name = it.next();
                            info.mHeaders.add(new BasicNameValuePair(name, header.optString(name)));
                        }
                    }
                    infos.add(info);
                }
            } catch (Exception ignored) {
            }
        }
        if (infos.isEmpty() && !TextUtils.isEmpty(uri)) {
            infos.add(new ImageUrlInfo(uri));
        }
        return infos;
    }

    public static Image createImage(ImageInfo info) {
        Image image = new Image(info.mUri, 0);
        image.width = info.mWidth;
        image.height = info.mHeight;
        image.url_list = new ArrayList<>();
        for (ImageUrlInfo urlInfo : extractImageUrlList(info.mUri, info.mUrlList)) {
            image.url_list.add(new Image.UrlItem(urlInfo.mUrl));
        }
        return image;
    }
}
