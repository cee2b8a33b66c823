/*
 * Carries a POST's URL, body and content type; transmit builds one from httpHost plus HTTP_PATH
 * and HTTP_CONTENT_TYPE.
 */
package com.bytedance.im.core.internal.queue.http;

/**
 * One encoded IM Request for the host to POST (IClientBridge.sendHttp).
 */
public class HttpRequest {

    private final String url;
    private final byte[] data;
    private final String contentType;

    public HttpRequest(String url, byte[] data, String contentType) {
        this.url = url;
        // Keeps the array it is given, so later changes to it show through getData.
        this.data = data;
        this.contentType = contentType;
    }

    public String getUrl() {
        return url;
    }

    public byte[] getData() {
        return data;
    }

    public String getContentType() {
        return contentType;
    }
}
