package com.bytedance.ug.sdk.share.impl.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "data" of the share server's init answer.
 */
public class InitShareResponse {
    /** The WeChat share-key list, hidden by the SDK's own scheme (see ShareKeyManager). */
    @SerializedName("share_key")
    private String mShareKey;

    public String getShareKey() {
        return mShareKey;
    }
}
