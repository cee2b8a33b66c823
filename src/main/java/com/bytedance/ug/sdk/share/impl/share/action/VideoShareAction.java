/*
 * Singleton that starts a video share. It checks for a video URL and has VideoShareHelper turn it
 * into a local file. It then sends that file in an ACTION_SEND intent to the content's channel
 * through ShareUtils.startShareIntent, and reports the outcome through ShareUtils.sendShareResult.
 */
package com.bytedance.ug.sdk.share.impl.share.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bytedance.ug.sdk.share.R;
import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.impl.callback.VideoShareCallback;
import com.bytedance.ug.sdk.share.impl.helper.VideoShareHelper;
import com.bytedance.ug.sdk.share.impl.manager.ShareSdkManager;
import com.bytedance.ug.sdk.share.impl.utils.ShareUtils;
import com.bytedance.ug.sdk.share.impl.utils.ToastUtils;

/**
 * Video share: gets the content's video into a local file and sends it to the channel's app.
 */
public class VideoShareAction {
    private static final VideoShareAction sInstance = new VideoShareAction();

    public static VideoShareAction getInstance() {
        return sInstance;
    }

    public boolean shareTo(final ShareContent content) {
        // An empty video URL is reported as 10061 and returns false.
        if (TextUtils.isEmpty(content.getVideoUrl())) {
            ShareUtils.sendShareResult(10061, content);
            return false;
        }
        // The intent and the toast use the application context held by ShareSdkManager.
        final Context context = ShareSdkManager.getInstance().getAppContext();
        new VideoShareHelper().shareVideo(content, new VideoShareCallback() {
            @Override
            public void onShareSuccess(String videoLocalPath) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                // The file is shared as a FileProvider URI, and the read-grant flag lets the
                // receiving app open it.
                intent.putExtra(Intent.EXTRA_STREAM, ShareUtils.getFileProviderUri(videoLocalPath));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                boolean started = ShareUtils.startShareIntent(context, intent, content.getShareChanelType(),
                        content.getTitle());
                ShareUtils.sendShareResult(started ? 10000 : 10002, content);
            }

            @Override
            public void onShareFailed() {
                ToastUtils.showToastWithIcon(content, context, R.drawable.share_sdk_close_popup_textpage,
                        R.string.share_sdk_video_share_save_failed);
                // Failing to get the file shows a toast and is reported as 10002.
                ShareUtils.sendShareResult(10002, content);
            }
        });
        // True means the video step started. When the URL is a local file, the result has already
        // been reported by this point.
        return true;
    }
}
