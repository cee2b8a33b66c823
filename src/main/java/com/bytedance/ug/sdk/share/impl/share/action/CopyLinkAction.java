/*
 * Implements IShareAction by copying the content's target URL, together with its title, through
 * ShareUtils.copyText. It then shows a success or failure toast and reports the outcome code
 * through ShareUtils.sendShareResult. It is always available.
 */
package com.bytedance.ug.sdk.share.impl.share.action;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ug.sdk.share.R;
import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.impl.utils.ShareUtils;
import com.bytedance.ug.sdk.share.impl.utils.ToastUtils;

/**
 * Puts the content's link on the clipboard, with a toast.
 */
public class CopyLinkAction implements IShareAction {
    private final Context mContext;

    public CopyLinkAction(Context context) {
        mContext = context;
    }

    @Override
    public boolean doShare(ShareContent shareContent) {
        // A null content returns false without reporting any result.
        if (shareContent == null) {
            return false;
        }
        if (TextUtils.isEmpty(shareContent.getTargetUrl())) {
            // An empty link is reported as 10022, and nothing is copied.
            ShareUtils.sendShareResult(10022, shareContent);
            return false;
        }
        boolean copied = ShareUtils.copyText(mContext, shareContent.getTitle(), shareContent.getTargetUrl());
        if (copied) {
            ToastUtils.showToastWithIcon(shareContent, mContext, R.drawable.share_sdk_doneicon_popup_textpage,
                    R.string.share_sdk_clip_sucess);
        } else {
            ToastUtils.showToastWithIcon(shareContent, mContext, R.drawable.share_sdk_close_popup_textpage,
                    R.string.share_sdk_clip_failed);
        }
        // The result code follows the copy: 10000 when it succeeded, 10002 when it did not.
        ShareUtils.sendShareResult(copied ? 10000 : 10002, shareContent);
        return copied;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
