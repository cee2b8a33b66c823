/*
 * Carries what a share sends: its title, text, links, image and video, plus its target channel,
 * content type, strategy, extras and the callback for its outcome. Fields are set only through the
 * Builder and read through the getters. ShareSdk.share reads the channel type to pick the panel
 * item that shares, and installs the callback to hear the result.
 */
package com.bytedance.ug.sdk.share.api.entity;

import android.graphics.Bitmap;

import com.bytedance.ug.sdk.share.api.callback.ShareEventCallback;
import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;

/**
 * What to share, where to, and who hears the outcome.
 */
public class ShareContent {
    private String mTitle;
    private String mText;
    private String mTargetUrl;
    /**
     * The image as a link; mImage holds one given as a bitmap.
     */
    private String mImageUrl;
    private Bitmap mImage;
    private String mVideoUrl;
    /**
     * ShareSdk.share compares this with each panel item's type and clicks the first item that
     * matches; with no match, nothing is shared.
     */
    private ShareChannelType mShareChannelType;
    private ShareContentType mShareContentType;
    private ShareStrategy mShareStrategy;
    private ShareExtra mExtraParams;
    /**
     * ShareSdk.share installs this as the SDK's share event callback before it clicks the item.
     */
    private ShareEventCallback mEventCallBack;

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public Bitmap getImage() {
        return mImage;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public ShareChannelType getShareChanelType() {
        return mShareChannelType;
    }

    public ShareContentType getShareContentType() {
        return mShareContentType;
    }

    public ShareStrategy getShareStrategy() {
        return mShareStrategy;
    }

    public ShareExtra getExtraParams() {
        return mExtraParams;
    }

    public ShareEventCallback getEventCallBack() {
        return mEventCallBack;
    }

    public static class Builder {
        /**
         * build returns this same object, so later setter calls still change content that was
         * already built.
         */
        private final ShareContent mContent = new ShareContent();

        /**
         * Each setter returns this builder for chaining; setting a field twice keeps the last
         * value, and any field left unset stays null.
         */
        public Builder setTitle(String title) {
            mContent.mTitle = title;
            return this;
        }

        public Builder setText(String text) {
            mContent.mText = text;
            return this;
        }

        public Builder setTargetUrl(String targetUrl) {
            mContent.mTargetUrl = targetUrl;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            mContent.mImageUrl = imageUrl;
            return this;
        }

        public Builder setImage(Bitmap image) {
            mContent.mImage = image;
            return this;
        }

        public Builder setVideoUrl(String videoUrl) {
            mContent.mVideoUrl = videoUrl;
            return this;
        }

        public Builder setShareChannelType(ShareChannelType channelType) {
            mContent.mShareChannelType = channelType;
            return this;
        }

        public Builder setShareContentType(ShareContentType contentType) {
            mContent.mShareContentType = contentType;
            return this;
        }

        public Builder setShareStrategy(ShareStrategy strategy) {
            mContent.mShareStrategy = strategy;
            return this;
        }

        public Builder setExtraParams(ShareExtra extra) {
            mContent.mExtraParams = extra;
            return this;
        }

        /**
         * The callback hears permission, token dialog, download and result events for this share.
         */
        public Builder setEventCallBack(ShareEventCallback callback) {
            mContent.mEventCallBack = callback;
            return this;
        }

        public ShareContent build() {
            return mContent;
        }
    }
}
