/*
 * System share channel. It passes each request straight to SystemShareAction.shareTo with the
 * SYSTEM type and the stored context, is always enabled, and never sets mShareAction or
 * mChannelType.
 */
package com.bytedance.ug.sdk.share.impl.share;

import android.content.Context;

import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;
import com.bytedance.ug.sdk.share.impl.share.action.SystemShareAction;

/**
 * 系统分享
 *
 */
class SystemShare extends BaseShare {

    public SystemShare(Context context) {
        super(context);
    }

    @Override
    public boolean share(ShareContent content) {
        return SystemShareAction.shareTo(mContext, ShareChannelType.SYSTEM, content);
    }

    @Override
    public boolean isEnable() {
        return true;
    }
}
