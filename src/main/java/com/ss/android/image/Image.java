package com.ss.android.image;

import android.text.TextUtils;

import com.facebook.imagepipeline.request.ImageRequest;

import java.io.Serializable;
import java.util.List;

/**
 * An image to show: its url, or a list of candidate urls tried in order, or a local uri, with its
 * size and type. The requests built for it are kept on it (not serialized).
 */
public class Image implements Serializable {
    public static final int TYPE_GIF = 2;

    public String url;
    public List<UrlItem> url_list;
    public String local_uri;
    public int width;
    public int height;
    public int type;
    public boolean isOpenSystrace;
    public transient ImageRequest[] imageRequests;

    public Image() {
    }

    public Image(String url, int type) {
        this.url = url;
        this.type = type;
    }

    public boolean isGif() {
        return type == TYPE_GIF;
    }

    /**
     * True for a local uri, or a url of the file or content scheme.
     */
    public boolean isLocal() {
        return !TextUtils.isEmpty(local_uri)
                || (url != null && (url.startsWith("file://") || url.startsWith("content://")));
    }

    public static class UrlItem implements Serializable {
        public String url;

        public UrlItem(String url) {
            this.url = url;
        }
    }
}
