/*
 * Turns a ShareContent into the parameter bundle of QQ's open SDK and hands it to
 * Tencent.shareToQQ. doShare records the channel and builds the bundle. It then sends at once or,
 * for a remote image, after ImageShareHelper has saved the image. The shared listener and the
 * channel field turn QQ's later answer into a ShareResult. Since mShareChannelType is overwritten
 * on each doShare, a result reports the channel of the most recent call.
 */
package com.bytedance.ug.sdk.share.channel.qq.action;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.share_qq.R;
import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.api.entity.ShareContentType;
import com.bytedance.ug.sdk.share.api.entity.ShareResult;
import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;
import com.bytedance.ug.sdk.share.impl.callback.ImageShareCallback;
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;
import com.bytedance.ug.sdk.share.impl.helper.ImageShareHelper;
import com.bytedance.ug.sdk.share.impl.manager.ShareSdkManager;
import com.bytedance.ug.sdk.share.impl.share.action.IShareAction;
import com.bytedance.ug.sdk.share.impl.utils.HttpUtils;
import com.bytedance.ug.sdk.share.impl.utils.Logger;
import com.bytedance.ug.sdk.share.impl.utils.ShareUtils;
import com.bytedance.ug.sdk.share.impl.utils.ToolUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Share action for the QQ channel, the sibling of QZoneShareAction: IMAGE content goes as an image
 * (req_type 5, a remote image saved locally first), any other as a link (req_type 1: title,
 * summary, image, target URL). QQ's answer goes to ShareSdkManager's event callback: 10000 done,
 * 10001 cancel, 10002 error; missing content to the content's callback.
 */
public class QQShareAction implements IShareAction {
    private final Context mContext;
    private final Tencent mTencent;
    private ShareChannelType mShareChannelType;

    /**
     * One listener serves every share of this action; QQ's raw response becomes the message of a
     * 10000 result.
     */
    private final IUiListener mUIListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            sendResult(10000, String.valueOf(response), 0);
        }

        @Override
        public void onError(UiError e) {
            // The detail code keeps QQ's own error code; the message joins its text and detail
            // with no separator.
            sendResult(10002, e.errorMessage + e.errorDetail, e.errorCode);
        }

        @Override
        public void onCancel() {
            sendResult(10001, null, 0);
        }
    };

    public QQShareAction(Context context) {
        mContext = context;
        // Built once per action from the "qq" entry of the host's key config.
        mTencent = Tencent.createInstance(ShareConfigManager.getInstance().getQQKey(), context.getApplicationContext());
    }

    @Override
    public boolean doShare(ShareContent shareContent) {
        if (shareContent == null) {
            return false;
        }
        // Set before any result can be sent, because the listener and the image callback read it
        // later.
        mShareChannelType = shareContent.getShareChanelType();
        final Bundle params = new Bundle();
        String appName = ToolUtils.getAppName(mContext);
        // Falls back to the app_name string resource when the app's label is empty or null.
        params.putString("appName", TextUtils.isEmpty(appName) ? mContext.getString(R.string.app_name) : appName);
        String imageUrl = shareContent.getImageUrl();
        if (shareContent.getShareContentType() == ShareContentType.IMAGE) {
            // An image share without an image URL stops here, with 10051 going to the content's
            // callback rather than to ShareSdkManager.
            if (TextUtils.isEmpty(imageUrl)) {
                ShareUtils.sendShareResult(10051, shareContent);
                return false;
            }
            params.putInt("req_type", 5);
            ImageShareHelper imageShareHelper = new ImageShareHelper();
            // A local path goes straight into imageLocalUrl. A remote image is saved first, and
            // the bundle is finished and sent from the callback, which is why params is final.
            if (imageShareHelper.isLocalUrl(imageUrl)) {
                params.putString("imageLocalUrl", imageUrl);
                shareToQQ(params);
            } else {
                imageShareHelper.shareImage(shareContent, new ImageShareCallback() {
                    @Override
                    public void onShareSuccess(String filePath) {
                        params.putString("imageLocalUrl", filePath);
                        shareToQQ(params);
                    }

                    @Override
                    public void onShareFailed() {
                        // A failed save reports 10002 through ShareSdkManager, not through the
                        // content's callback.
                        sendResult(10002, null, 0);
                    }
                }, false);
            }
            // True means the share started, not that it succeeded; for a remote image the send is
            // still pending.
            return true;
        }
        // Link shares need ShareUtils.checkLink to pass; any nonzero code is sent to the content's
        // callback as the error.
        int error = ShareUtils.checkLink(shareContent);
        if (error != 0) {
            ShareUtils.sendShareResult(error, shareContent);
            return false;
        }
        params.putInt("req_type", 1);
        params.putString("title", shareContent.getTitle());
        params.putString("summary", shareContent.getText());
        params.putString("targetUrl", shareContent.getTargetUrl());
        if (!TextUtils.isEmpty(imageUrl)) {
            // A web URL goes as imageUrl for QQ to fetch; anything else is taken as a local file
            // path.
            params.putString(HttpUtils.isUrl(imageUrl) ? "imageUrl" : "imageLocalUrl", imageUrl);
        }
        shareToQQ(params);
        return true;
    }

    /**
     * Shares from the top activity, else from this action's context when that is an activity.
     */
    private void shareToQQ(Bundle params) {
        Activity activity = ShareConfigManager.getInstance().getTopActivity();
        // Example: with no tracked top activity, an action built with an Activity context still
        // shares from it, while one built with an application context fails with 10002.
        if (activity == null && mContext instanceof Activity) {
            activity = (Activity) mContext;
        }
        if (activity != null) {
            mTencent.shareToQQ(activity, params, mUIListener);
        } else {
            Logger.e("QQ share needs an activity");
            sendResult(10002, "QQ share needs an activity", 0);
        }
    }

    private void sendResult(int code, String msg, int detailErrorCode) {
        ShareResult shareResult = new ShareResult(code, mShareChannelType);
        shareResult.errorMsg = msg;
        shareResult.detailErrorCode = detailErrorCode;
        ShareSdkManager.getInstance().notifyShareResult(shareResult);
    }

    @Override
    public boolean isAvailable() {
        // False when there is no Tencent instance or QQ is not installed.
        return mTencent != null && mTencent.isQQInstalled(mContext);
    }
}
