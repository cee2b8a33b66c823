/*
 * Copy-link channel. It builds one CopyLinkAction per instance, passes every share request to it,
 * and always reports itself as enabled.
 */
package com.bytedance.ug.sdk.share.impl.share;

import android.content.Context;

import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;
import com.bytedance.ug.sdk.share.impl.share.action.CopyLinkAction;

/**
 * 拷贝链接分享
 *
 */
class CopyLinkShare extends BaseShare {

    public CopyLinkShare(Context context) {
        super(context);
        mShareAction = new CopyLinkAction(context);
    }

    @Override
    public boolean share(ShareContent content) {
        // Set on each call before delegating, because the constructor leaves mChannelType unset.
        mChannelType = ShareChannelType.COPY_LINK;
        return mShareAction.doShare(content);
    }

    @Override
    public boolean isEnable() {
        return true;
    }
}
