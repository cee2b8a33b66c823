/*
 * The kinds of content a share carries; channel share code branches on them.
 */
package com.bytedance.ug.sdk.share.api.entity;

public enum ShareContentType {
    H5, TEXT, IMAGE, TEXT_IMAGE, VIDEO, FILE, MINI_APP
}
