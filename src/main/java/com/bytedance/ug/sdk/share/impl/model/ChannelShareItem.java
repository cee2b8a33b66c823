/*
 * Panel entry for one registered channel type. It reports that type as its item type and asks
 * ShareConfigManager for its label and icon. On click it builds the IShare through ShareFactory,
 * records the channel on ShareSdkManager and, when the share starts, emits the success monitor and
 * analytics events.
 */
package com.bytedance.ug.sdk.share.impl.model;

import android.content.Context;
import android.view.View;

import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.api.panel.PanelItemType;
import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;
import com.bytedance.ug.sdk.share.impl.event.MonitorEvent;
import com.bytedance.ug.sdk.share.impl.event.ShareEvent;
import com.bytedance.ug.sdk.share.impl.manager.ShareSdkManager;
import com.bytedance.ug.sdk.share.impl.share.ShareFactory;
import com.bytedance.ug.sdk.share.impl.share.api.IShare;

/**
 * Panel item of a channel that an app's SDK serves (WeChat, QQ): its icon and name come from the
 * channel's depend.
 */
public class ChannelShareItem extends BaseShareItem {
    private final ShareChannelType mChannelType;

    public ChannelShareItem(ShareChannelType channelType) {
        mChannelType = channelType;
    }

    @Override
    public PanelItemType getItemType() {
        return mChannelType;
    }

    @Override
    public String getTextStr() {
        return ShareConfigManager.getInstance().getResourceIconText(mChannelType);
    }

    @Override
    public int getIconId() {
        return ShareConfigManager.getInstance().getResourceIcon(mChannelType);
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public int getTextId() {
        return 0;
    }

    @Override
    public void onItemClick(Context context, View itemView, ShareContent shareContent) {
        if (shareContent == null) return;
        // The channel is taken from the content, not from mChannelType, so the content decides
        // which share runs.
        ShareChannelType shareChannelType = shareContent.getShareChanelType();
        IShare share = ShareFactory.getShare(context, shareChannelType);
        // Recorded before sharing, so code that handles a later answer can read which channel it
        // belongs to.
        ShareSdkManager.getInstance().setCurrentShareChannelType(shareChannelType);
        // Success events fire only when share reports that it started. A missing share or a false
        // return sends nothing.
        if (share != null && share.share(shareContent)) {
            MonitorEvent.monitorShareSuccess(shareContent);
            ShareEvent.sendShareSuccessEvent(shareContent);
        }
    }
}
