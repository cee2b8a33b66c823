package com.bytedance.ug.sdk.share.api.entity;

/**
 * A WeChat app key that a share may go out under, for the app of packageName.
 */
public class WxShareKey {
    public String packageName;
    public String key;
    public int priority;
}
