package com.bytedance.ug.sdk.share.impl.share.action;

import android.content.Context;

import com.bytedance.ug.sdk.share.R;
import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;
import com.bytedance.ug.sdk.share.impl.utils.ShareUtils;

/**
 * Token share: puts the title and link on the clipboard as a text token, then opens the channel's
 * app for the user to paste it.
 */
public class TokenShareAction {
    private static final TokenShareAction sInstance = new TokenShareAction();

    public static TokenShareAction getInstance() {
        return sInstance;
    }

    public boolean shareTo(Context context, ShareChannelType channel, ShareContent content) {
        int error = ShareUtils.checkLink(content);
        if (error != 0) {
            ShareUtils.sendShareResult(error, content);
            return false;
        }
        String token = context.getString(R.string.share_sdk_system_share_fmt_new2, content.getTitle(),
                content.getTargetUrl());
        boolean opened = ShareUtils.copyText(context, content.getTitle(), token)
                && ShareUtils.openChannelApp(context, channel);
        ShareUtils.sendShareResult(opened ? 10000 : 10002, content);
        return opened;
    }
}
