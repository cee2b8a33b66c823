/*
 * Defines what a picked media item must expose: its kind as an int flag, its file path, its pixel
 * width and height, and a string naming how it was obtained. Two source-only marker annotations
 * tag the kind and origin values.
 */
package com.bytedance.mediachooser.common;

import com.bytedance.utils.commonutils.keep.SerializableCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Attachment extends SerializableCompat {

    /**
     * Image and video kinds use separate bits (1 and 2), so a kind can be tested with a bitwise
     * AND.
     */
    int ATTACHMENT_IMAGE_TYPE = 1;
    int ATTACHMENT_VIDEO_TYPE = 1 << 1;

    String CREATE_TYPE_SHOOTING = "shooting";//拍摄
    String CREATE_TYPE_LOCALFILE = "localfile";//从本地文件列表中选取
    String CREATE_TYPE_SHARE = "share";//从系统分享中获取
    String CREATE_TYPE_OTHER = "other";//其他

    long serialVersionUID = -6884343021017173501L;

    @AttachmentType
    int getAttachmentType();

    String getAttachmentPath();

    int getWidth();

    int getHeight();

    @CreateType
    String getCreateType();

    /**
     * SOURCE retention drops these annotations at compile time, so they have no effect at run
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface AttachmentType {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface CreateType {
    }
}
