package com.bytedance.ug.sdk.share.api.entity;

/**
 * How a channel shares instead of through its app's SDK: the system share screen, a text token or
 * an image on the clipboard or in the album, or a video file.
 */
public enum ShareStrategy {
    SHARE_WITH_COMPONENT, SHARE_WITH_TOKEN, SHARE_WITH_IMAGE_TOKEN, SHARE_WITH_VIDEO
}
