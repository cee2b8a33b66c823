/*
 * Carries a share's WeChat extras; WXShare reads them to send MINI_APP content as a mini program.
 */
package com.bytedance.ug.sdk.share.api.entity;

import com.bytedance.ug.sdk.share.channel.wechat.model.WXExtra;

/**
 * Channel-specific extras of a share.
 */
public class ShareExtra {
    private WXExtra mWXExtra;

    public WXExtra getWXExtra() {
        return mWXExtra;
    }

    public void setWXExtra(WXExtra wxExtra) {
        mWXExtra = wxExtra;
    }
}
