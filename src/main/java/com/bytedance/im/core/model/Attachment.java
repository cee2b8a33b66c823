/*
 * A serializable bean of one file's fields, with a getter and setter for each and no logic of its
 * own.
 */
package com.bytedance.im.core.model;

import java.io.Serializable;

/**
 * A file attached to a message: where it is locally and on the server, and its upload state (IMEnum.AttachmentStatus).
 */
public class Attachment implements Serializable {

    private String type;
    private String uri;
    private String remoteUrl;
    private String localPath;
    private String mimeType;
    /**
     * A long, so sizes past the int range fit; it stays 0 until setLength is called.
     */
    private long length;
    /**
     * A plain int, so a new Attachment starts at 0 until setStatus is called.
     */
    private int status;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
