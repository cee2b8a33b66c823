/*
 * Describes one WeChat channel to the SDK. It makes a WXShare for the channel it was built with,
 * and gives the shared WeChat icon, a name chosen by channel and WeChat's package name.
 */
package com.bytedance.ug.sdk.share.channel.wechat.impl;

import android.content.Context;

import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;
import com.bytedance.ug.sdk.share.impl.share.api.IShare;
import com.bytedance.ug.sdk.share.impl.share.api.IShareChannelDepend;
import com.bytedance.ug.sdk.share.impl.share.api.IShareHandler;

/**
 * The WeChat channels (WX: a chat, WX_TIMELINE: Moments). WeChat answers through the app's
 * WXEntryActivity, not through an activity result, so there is no result handler.
 */
public class WXShareDependImpl implements IShareChannelDepend {
    public static final String PACKAGE_NAME = "com.tencent.mm";

    private final Context mContext;
    private final ShareChannelType mChannelType;

    public WXShareDependImpl(Context context, ShareChannelType channelType) {
        mContext = context;
        mChannelType = channelType;
    }

    @Override
    public IShare getChannel(Context context) {
        // Uses the context passed to this call; the context from construction is used for reading
        // the name string.
        return new WXShare(context, mChannelType);
    }

    @Override
    public int getChannelIcon() {
        // The same icon serves both the chat and the Moments channel.
        return R.drawable.share_sdk_share_icon_wx;
    }

    @Override
    public String getChannelName() {
        // WX_TIMELINE gets the Moments label; any other channel type gets the chat label.
        return mContext.getString(mChannelType == ShareChannelType.WX_TIMELINE
                ? R.string.share_sdk_action_wx_timeline_share : R.string.share_sdk_action_wx_share);
    }

    @Override
    public IShareHandler getChannelHandler() {
        return null;
    }

    @Override
    public String getPackageName() {
        return PACKAGE_NAME;
    }
}
