/*
 * Puts the QZone channel behind the common share entry point. It checks availability through
 * QZoneShareAction, then dispatches content by share strategy to a generic action, with
 * QZoneShareAction.doShare as the default route.
 */
package com.bytedance.ug.sdk.share.channel.qq.impl;

import android.content.Context;

import com.bytedance.share_qq.R;
import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.api.entity.ShareStrategy;
import com.bytedance.ug.sdk.share.channel.qq.action.QZoneShareAction;
import com.bytedance.ug.sdk.share.impl.share.BaseShare;
import com.bytedance.ug.sdk.share.impl.share.action.ImageTokenShareAction;
import com.bytedance.ug.sdk.share.impl.share.action.SystemShareAction;
import com.bytedance.ug.sdk.share.impl.share.action.TokenShareAction;
import com.bytedance.ug.sdk.share.impl.share.action.VideoShareAction;
import com.bytedance.ug.sdk.share.impl.utils.ToastUtils;

public class QZoneShare extends BaseShare {

    public QZoneShare(Context context) {
        super(context);
        mShareAction = new QZoneShareAction(context);
    }

    @Override
    public boolean isEnable() {
        return mShareAction == null ? false : mShareAction.isAvailable();
    }

    @Override
    public boolean share(ShareContent shareContent) {
        // QZoneShareAction.isAvailable asks whether QQ is installed, so a missing QQ app fails
        // with code 10011 and the not-installed toast before any strategy runs, the token routes
        // included.
        if (!isEnable()) {
            sendShareError(10011, shareContent);
            ToastUtils.showToastWithIcon(shareContent, mContext, R.drawable.share_sdk_close_popup_textpage, R.string.share_sdk_toast_qq_not_install);
            return false;
        }

        if (shareContent.getShareStrategy() == ShareStrategy.SHARE_WITH_COMPONENT) {
            return SystemShareAction.shareTo(mContext, shareContent.getShareChanelType(), shareContent);
        } else if (shareContent.getShareStrategy() == ShareStrategy.SHARE_WITH_TOKEN) {
            return TokenShareAction.getInstance().shareTo(mContext, shareContent.getShareChanelType(), shareContent);
        } else if (shareContent.getShareStrategy() == ShareStrategy.SHARE_WITH_IMAGE_TOKEN) {
            return ImageTokenShareAction.getInstance().shareTo(mContext, shareContent.getShareChanelType(), shareContent);
        } else if (shareContent.getShareStrategy() == ShareStrategy.SHARE_WITH_VIDEO) {
            return VideoShareAction.getInstance().shareTo(shareContent);
        }
        // Strategies other than the four above fall through here, where doShare validates the
        // content and reports any failure code itself.
        return mShareAction.doShare(shareContent);
    }
}
