package com.bytedance.ug.sdk.share.api.entity;

import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;

/**
 * The outcome of a share; see ShareEventCallback for the codes.
 */
public class ShareResult {
    public int errorCode;
    public int detailErrorCode;
    public String errorMsg;
    public ShareChannelType channelType;

    public ShareResult(int errorCode, ShareChannelType channelType) {
        this.errorCode = errorCode;
        this.channelType = channelType;
    }
}
