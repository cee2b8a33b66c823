package com.bytedance.ug.sdk.share.api.entity;

import com.google.gson.annotations.SerializedName;

/**
 * What the server tells of a recognised share token: what to show, and the page it opens.
 */
public class TokenInfoBean {
    @SerializedName("title")
    private String mTitle;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("open_url")
    private String mOpenUrl;
    @SerializedName("token_type")
    private String mTokenType;

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getOpenUrl() {
        return mOpenUrl;
    }

    public void setTokenType(String tokenType) {
        mTokenType = tokenType;
    }
}
