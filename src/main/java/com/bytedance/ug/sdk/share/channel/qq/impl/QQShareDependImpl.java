/*
 * Describes the QQ channel for the share SDK's channel interface: a new QQShare per request, its
 * icon, a display name, a QQShareResultImpl handler and the QQ package name.
 */
package com.bytedance.ug.sdk.share.channel.qq.impl;

import android.content.Context;

import com.bytedance.share_qq.R;
import com.bytedance.ug.sdk.share.impl.share.api.IShare;
import com.bytedance.ug.sdk.share.impl.share.api.IShareChannelDepend;
import com.bytedance.ug.sdk.share.impl.share.api.IShareHandler;

public class QQShareDependImpl implements IShareChannelDepend {
    public static final String PACKAGE_NAME = "com.tencent.mobileqq";

    private Context mContext;

    public QQShareDependImpl(Context context) {
        mContext = context;
    }

    @Override
    public IShare getChannel(Context context) {
        return new QQShare(context);
    }

    @Override
    public int getChannelIcon() {
        return R.drawable.share_sdk_share_icon_qq;
    }

    @Override
    public String getChannelName() {
        // The name is read from the context given to the constructor, while getChannel builds its
        // QQShare from the context passed in each call.
        return mContext.getString(R.string.share_sdk_action_qq_share);
    }

    @Override
    public IShareHandler getChannelHandler() {
        return new QQShareResultImpl();
    }

    @Override
    public String getPackageName() {
        return PACKAGE_NAME;
    }
}
