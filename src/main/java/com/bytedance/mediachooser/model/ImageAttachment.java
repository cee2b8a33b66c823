/*
 * A mutable image record exposed as an Attachment; the setters fill it, and the getters report it
 * as an image of the local-file create type whatever kind of URI it holds.
 */
package com.bytedance.mediachooser.model;

import com.bytedance.mediachooser.common.Attachment;

/**
 * One chosen image: its path or URL, its size and whether it goes out as the original file.
 */
public class ImageAttachment implements Attachment {
    private String originImageUri;
    /**
     * Width and height are zero until setWidth and setHeight are called.
     */
    private int width;
    private int height;
    /**
     * Only stored here; callers read it through isSendOriginal.
     */
    private boolean sendOriginal;

    public void setOriginImageUri(String uri) {
        originImageUri = uri;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isSendOriginal() {
        return sendOriginal;
    }

    public void setSendOriginal(boolean sendOriginal) {
        this.sendOriginal = sendOriginal;
    }

    @Override
    public int getAttachmentType() {
        return ATTACHMENT_IMAGE_TYPE;
    }

    @Override
    public String getAttachmentPath() {
        return originImageUri;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getCreateType() {
        return CREATE_TYPE_LOCALFILE;
    }
}
