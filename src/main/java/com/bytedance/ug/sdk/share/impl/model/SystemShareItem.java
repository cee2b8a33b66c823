/*
 * Panel item for the system-share channel. Its label uses configured text when ShareConfigManager
 * has some and falls back to the bundled string. Its icon uses a configured id above zero, else
 * the bundled drawable. A click records the content's channel as current, looks up an IShare
 * through ShareFactory and fires monitor and share success events only when that share returns
 * true.
 */
package com.bytedance.ug.sdk.share.impl.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.ug.sdk.share.R;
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
 * Des : 系统分享Item
 */
public class SystemShareItem extends BaseShareItem {
    @Override
    public PanelItemType getItemType() {
        return ShareChannelType.SYSTEM;
    }

    @Override
    public String getTextStr() {
        // Null or empty configured text falls back to the bundled string. If there is no app
        // context either, an empty string is returned rather than null.
        String iconText = ShareConfigManager.getInstance().getResourceIconText(ShareChannelType.SYSTEM);
        if (!TextUtils.isEmpty(iconText)) {
            return iconText;
        } else {
            if (ShareSdkManager.getInstance().getAppContext() != null) {
                return ShareSdkManager.getInstance().getAppContext().getString(R.string.share_sdk_action_system_share);
            }
        }
        return "";
    }

    @Override
    public int getIconId() {
        int id = ShareConfigManager.getInstance().getResourceIcon(ShareChannelType.SYSTEM);
        // A configured id of 0 or below is treated as absent.
        if (id > 0) {
            return id;
        }
        return R.drawable.share_sdk_share_icon_system;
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
        // The share channel is read from the content, so a content naming another channel gets
        // that channel's IShare, not SYSTEM's.
        ShareChannelType shareChannelType = shareContent.getShareChanelType();
        IShare share = ShareFactory.getShare(context, shareChannelType);

        // This is recorded before checking whether an IShare exists, so it is set even when
        // nothing is shared.
        ShareSdkManager.getInstance().setCurrentShareChannelType(shareChannelType);
        if (share != null) {
            // Events are sent only on a true return. A null share or a false result stays silent.
            if (share.share(shareContent)) {
                MonitorEvent.monitorShareSuccess(shareContent);
                ShareEvent.sendShareSuccessEvent(shareContent);
            }
        }
    }
}
