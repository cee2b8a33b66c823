/*
 * Static helper that checks the content's link, builds a plain-text ACTION_SEND intent and starts
 * it through ShareUtils.startShareIntent. The outcome is reported through
 * ShareUtils.sendShareResult.
 */
package com.bytedance.ug.sdk.share.impl.share.action;

import android.content.Context;
import android.content.Intent;

import com.bytedance.ug.sdk.share.R;
import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;
import com.bytedance.ug.sdk.share.impl.utils.ShareUtils;

/**
 * Shares title and link as text through ACTION_SEND: to the channel's app when it names one, else
 * through the system's chooser.
 */
public class SystemShareAction {

    public static boolean shareTo(Context context, ShareChannelType channel, ShareContent content) {
        // Null arguments return false without reporting a result.
        if (context == null || content == null) {
            return false;
        }
        int error = ShareUtils.checkLink(content);
        // A nonzero code from checkLink is reported as the share's result, and nothing is sent.
        if (error != 0) {
            ShareUtils.sendShareResult(error, content);
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        // The text is the resource format filled with the title and the target URL.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_sdk_system_share_fmt_new2,
                content.getTitle(), content.getTargetUrl()));
        boolean started = ShareUtils.startShareIntent(context, intent, channel, content.getTitle());
        // 10000 when the intent started, 10002 when it did not.
        ShareUtils.sendShareResult(started ? 10000 : 10002, content);
        return started;
    }
}
