package com.bytedance.ug.sdk.share.channel.wechat.model;

/**
 * WeChat extras of a share: the mini program (its original id and page path) that a MINI_APP
 * share opens.
 */
public class WXExtra {
    private String mMiniAppId;
    private String mMiniAppPath;

    public String getMiniAppId() {
        return mMiniAppId;
    }

    public void setMiniAppId(String miniAppId) {
        mMiniAppId = miniAppId;
    }

    public String getMiniAppPath() {
        return mMiniAppPath;
    }

    public void setMiniAppPath(String miniAppPath) {
        mMiniAppPath = miniAppPath;
    }
}
