/*
 * Puts the QQ channel behind the common share entry point. It first checks that its action reports
 * availability, then sends content through a generic action chosen by share strategy, and uses
 * QQShareAction only when no listed strategy applies.
 */
package com.bytedance.ug.sdk.share.channel.qq.impl;

import android.content.Context;

import com.bytedance.share_qq.R;
import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.api.entity.ShareStrategy;
import com.bytedance.ug.sdk.share.channel.qq.action.QQShareAction;
import com.bytedance.ug.sdk.share.impl.share.BaseShare;
import com.bytedance.ug.sdk.share.impl.share.action.ImageTokenShareAction;
import com.bytedance.ug.sdk.share.impl.share.action.SystemShareAction;
import com.bytedance.ug.sdk.share.impl.share.action.TokenShareAction;
import com.bytedance.ug.sdk.share.impl.share.action.VideoShareAction;
import com.bytedance.ug.sdk.share.impl.utils.ToastUtils;

public class QQShare extends BaseShare {

    public QQShare(Context context) {
        super(context);
        mShareAction = new QQShareAction(context);
    }

    @Override
    public boolean isEnable() {
        return mShareAction == null ? false : mShareAction.isAvailable();
    }

    @Override
    public boolean share(ShareContent shareContent) {
        // Unavailability is reported with code 10011 and a toast before any strategy is tried, so
        // even the component and token routes are blocked when the action is unavailable.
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
        // Any strategy other than the four checked above, including a null one, falls through to
        // the QQ action.
        return mShareAction.doShare(shareContent);
    }
}
