/*
 * Singleton that starts an image token share. After checking that the content has an image URL, it
 * asks ImageShareHelper to save the image into the album. The callback runs on the main thread,
 * shows a toast and reports the outcome code through ShareUtils.sendShareResult.
 */
package com.bytedance.ug.sdk.share.impl.share.action;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ug.sdk.share.R;
import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;
import com.bytedance.ug.sdk.share.impl.callback.ImageShareCallback;
import com.bytedance.ug.sdk.share.impl.helper.ImageShareHelper;
import com.bytedance.ug.sdk.share.impl.utils.ShareUtils;
import com.bytedance.ug.sdk.share.impl.utils.ToastUtils;

/**
 * Image token share: saves the content's image into the album, then opens the channel's app for
 * the user to pick it there.
 */
public class ImageTokenShareAction {
    private static final ImageTokenShareAction sInstance = new ImageTokenShareAction();

    public static ImageTokenShareAction getInstance() {
        return sInstance;
    }

    public boolean shareTo(final Context context, final ShareChannelType channel, final ShareContent content) {
        // An empty image URL is reported as 10051 and stops before any saving.
        if (TextUtils.isEmpty(content.getImageUrl())) {
            ShareUtils.sendShareResult(10051, content);
            return false;
        }
        // The final argument true sends the image to the album. The album URI handed to
        // onShareSuccess is not used.
        new ImageShareHelper().shareImage(content, new ImageShareCallback() {
            @Override
            public void onShareSuccess(String filePath) {
                ToastUtils.showToastWithIcon(content, context, R.drawable.share_sdk_doneicon_popup_textpage,
                        R.string.share_sdk_pic_had_saved_to_album);
                // 10000 when the channel's app opens, 10002 otherwise.
                ShareUtils.sendShareResult(ShareUtils.openChannelApp(context, channel) ? 10000 : 10002, content);
            }

            @Override
            public void onShareFailed() {
                ToastUtils.showToastWithIcon(content, context, R.drawable.share_sdk_close_popup_textpage,
                        R.string.share_sdk_pic_save_failed);
                ShareUtils.sendShareResult(10002, content);
            }
        }, true);
        // True means only that saving started; the outcome arrives later through sendShareResult.
        return true;
    }
}
