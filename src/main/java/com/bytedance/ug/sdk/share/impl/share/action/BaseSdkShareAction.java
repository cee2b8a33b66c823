/*
 * Base for channel actions that hand content to one target app through an ACTION_SEND intent
 * limited to getPackageName(). share() runs shareContent, which checks isAvailable, the context
 * and the content, then chooses a path by content type. Each path returns true once it has started
 * or queued a send, and otherwise leaves a code in mErrorCode. share() then reports either that
 * code or 10000 through sendShareError. Remote images and all videos are fetched by helpers whose
 * callbacks build the intent later, so true can come back before anything is sent, and a failed
 * fetch does not change the reported result.
 */
package com.bytedance.ug.sdk.share.impl.share.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.api.entity.ShareContentType;
import com.bytedance.ug.sdk.share.api.entity.ShareResult;
import com.bytedance.ug.sdk.share.impl.callback.ImageShareCallback;
import com.bytedance.ug.sdk.share.impl.callback.VideoShareCallback;
import com.bytedance.ug.sdk.share.impl.helper.ImageShareHelper;
import com.bytedance.ug.sdk.share.impl.helper.VideoShareHelper;
import com.bytedance.ug.sdk.share.impl.manager.ShareSdkManager;
import com.bytedance.ug.sdk.share.impl.utils.Logger;
import com.bytedance.ug.sdk.share.impl.utils.ShareUtils;
import com.bytedance.ug.sdk.share.impl.utils.ToastUtils;

/**
 * IShareAction的基类
 *
 */
public abstract class BaseSdkShareAction implements IShareAction {

    /**
     * 上下文
     */
    protected Context mContext;
    /**
     * 错误码
     */
    protected int mErrorCode;


    public BaseSdkShareAction(Context context) {
        this.mContext = context;
    }

    /**
     * 分享具体实现
     *
     * @param content 分享内容
     * @return 是否分享成功
     */
    protected boolean share(ShareContent content) {
        // mErrorCode is read only after shareContent returns, so on failure it holds the code from
        // the last failing check. On success it may still hold a code from an earlier failed
        // attempt, which is why success passes 10000 instead.
        boolean isSuccess = shareContent(content);

        if (!isSuccess) {
            sendShareError(mErrorCode, content);
        } else {
            sendShareError(10000, content);
        }
        return isSuccess;
    }

    /**
     * 根据分享类型，执行具体分享
     *
     * @param content 分享内容
     * @return 是否分享成功
     */
    private boolean shareContent(ShareContent content) {
        // The checks run in this order, so content with a null context and an unavailable target
        // reports 10011.
        if (!isAvailable()) {
            this.mErrorCode = 10011;
            return false;
        }

        if (this.mContext == null) {
            this.mErrorCode = 10012;
            return false;
        }

        if (content == null) {
            this.mErrorCode = 10013;
            return false;
        }

        Context context = this.mContext;
        ShareContentType shareContentType = content.getShareContentType();
        // getShareContentType() must not return null, because a switch on a null enum throws
        // NullPointerException. Any type without a case here uses the default order.
        switch (shareContentType) {
            case H5:
                return isOnlyShareH5(context, content);
            case IMAGE:
                return isOnlyShareImage(context, content);
            case TEXT:
                return isOnlyShareText(context, content);
            case VIDEO:
                return isOnlyShareVideo(context, content);
            case TEXT_IMAGE:
                return isOnlyShareImageAndText(context, content);
            // This class never sends files; it returns 10070 without trying any other type.
            case FILE:
                mErrorCode = 10070;
                return false;
            default:
                return shareContentByDefaultOrder(context, content);
        }
    }

    /**
     * 根据默认分享类型，执行分享
     * H5-IMAGE_TEXT-TEXT-IMAGE-VIDEO
     *
     * @param context 上下文
     * @param content 分享内容
     * @return 是否分享成功
     */
    protected boolean shareContentByDefaultOrder(Context context, ShareContent content) {

        // Tries each path in turn and stops at the first one that starts a send. Example: content
        // with no target URL but with a title and an image URL fails the H5 check (10021), then
        // succeeds at image-and-text.
        boolean isSuccess = false;
        if (isOnlyShareH5(context, content)) {
            isSuccess = true;
        } else if (isOnlyShareImageAndText(context, content)) {
            isSuccess = true;
        } else if (isOnlyShareText(context, content)) {
            isSuccess = true;
        } else if (isOnlyShareImage(context, content)) {
            isSuccess = true;
        } else if (isOnlyShareVideo(context, content)) {
            isSuccess = true;
        }

        if (!isSuccess) {
            // Overwrites the code left by the last failed attempt, so callers see 10014 instead
            // of, for example, 10061 from the video check.
            mErrorCode = 10014;
        }

        return isSuccess;
    }

    /**
     * 执行H5分享
     *
     * @param context 上下文
     * @param content 分享内容
     * @return 是否分享成功
     */
    protected boolean isOnlyShareH5(Context context, ShareContent content) {
        // Both the URL and the title are required. The URL is checked first, so content missing
        // both reports 10021.
        String targetUrl = content.getTargetUrl();
        if (TextUtils.isEmpty(targetUrl)) {
            this.mErrorCode = 10021;
            return false;
        }

        String title = content.getTitle();
        if (TextUtils.isEmpty(title)) {
            this.mErrorCode = 10022;
            return false;
        }

        // Sent as plain text: title "Hi" and URL "u" become "Hi u".
        shareText(context, title + " " + targetUrl);
        return true;
    }


    /**
     * 执行图文分享
     *
     * @param context   上下文
     * @param shareContent 分享内容
     * @return 是否分享成功
     */
    protected boolean isOnlyShareImageAndText(Context context, ShareContent shareContent) {
        // The image is checked before the title, so content with neither reports 10032, not 10031.
        if (TextUtils.isEmpty(shareContent.getImageUrl()) && shareContent.getImage() == null) {
            this.mErrorCode = 10032;
            return false;
        }

        String title = shareContent.getTitle();
        if (TextUtils.isEmpty(title)) {
            this.mErrorCode = 10031;
            return false;
        }

        ImageShareHelper imageShareHelper = new ImageShareHelper();
        // When both an image URL and an in-memory image are set, the URL is used.
        if (!TextUtils.isEmpty(shareContent.getImageUrl())) { // 存在ImageUrl
            // A local image URL is converted by ShareUtils.getFileProviderUri and sent at once. A
            // remote one goes to ImageShareHelper.shareImage and is sent from onShareSuccess,
            // using the path that call provides.
            if (imageShareHelper.isLocalUrl(shareContent.getImageUrl())) {
                Uri uri = ShareUtils.getFileProviderUri(shareContent.getImageUrl());
                shareTextAndImage(context, shareContent.getTitle(), uri);
            } else {
                imageShareHelper.shareImage(shareContent, new ImageShareCallback() {
                    @Override
                    public void onShareSuccess(final String imagePath) {
                        Uri uri = ShareUtils.getFileProviderUri(imagePath);
                        shareTextAndImage(context, shareContent.getTitle(), uri);
                    }

                    @Override
                    public void onShareFailed() {

                    }
                }, false);
            }
            return true;
        } else if (shareContent.getImage() != null) { // 存在Image
            String imagePath = imageShareHelper.getSaveImagePath(shareContent.getImage());
            if (!TextUtils.isEmpty(imagePath)) {
                Uri uri = ShareUtils.getFileProviderUri(imagePath);
                shareImage(context, uri);
                return true;
            }
        }
        // Reached only when the in-memory image returns an empty saved path.
        mErrorCode = 10014;
        return false;
    }

    /**
     * 执行文本分享
     *
     * @param context 上下文
     * @param content 分享内容
     * @return 是否分享
     */
    protected boolean isOnlyShareText(Context context, ShareContent content) {
        // Only the title is sent as text; the target URL and any images are ignored.
        String title = content.getTitle();
        if (TextUtils.isEmpty(title)) {
            this.mErrorCode = 10041;
            return false;
        }
        shareText(context, title);
        return true;
    }

    /**
     * 执行图片分享
     *
     * @param context 上下文
     * @param content 分享内容
     * @return 是否分享
     */
    protected boolean isOnlyShareImage(Context context, ShareContent content) {
        // Uses the same choice of URL over in-memory image and the same local/remote split as
        // isOnlyShareImageAndText, but checks no title and sends the image alone.
        if (TextUtils.isEmpty(content.getImageUrl()) && content.getImage() == null) {
            mErrorCode = 10051;
            return false;
        }

        ImageShareHelper imageShareHelper = new ImageShareHelper();
        if (!TextUtils.isEmpty(content.getImageUrl())) {
            if (imageShareHelper.isLocalUrl(content.getImageUrl())) {
                Uri uri = ShareUtils.getFileProviderUri(content.getImageUrl());
                shareImage(context, uri);
            } else {
                imageShareHelper.shareImage(content, new ImageShareCallback() {
                    @Override
                    public void onShareSuccess(final String imagePath) {
                        Uri uri = ShareUtils.getFileProviderUri(imagePath);
                        shareImage(context, uri);
                    }

                    @Override
                    public void onShareFailed() {

                    }
                }, false);
            }
            return true;
        } else if (content.getImage() != null) {
            String imagePath = imageShareHelper.getSaveImagePath(content.getImage());
            if (!TextUtils.isEmpty(imagePath)) {
                Uri uri = ShareUtils.getFileProviderUri(imagePath);
                shareImage(context, uri);
                return true;
            }
        }

        // As on the image-and-text path, only an in-memory image that could not be saved ends
        // here.
        this.mErrorCode = 10014;
        return false;
    }

    /**
     * 执行视频分享
     *
     * @param context 上下文
     * @param content 分享内容
     * @return 是否分享
     */
    protected boolean isOnlyShareVideo(Context context, ShareContent content) {
        // Only the video URL is checked. The video is always fetched through VideoShareHelper and
        // sent from its success callback, so true here means only that the fetch has started.
        if (TextUtils.isEmpty(content.getVideoUrl())) {
            mErrorCode = 10061;
            return false;
        }
        new VideoShareHelper().shareVideo(content, new VideoShareCallback() {
            @Override
            public void onShareSuccess(String videoLocalPath) {

                Uri uri = ShareUtils.getFileProviderUri(videoLocalPath);
                shareVideo(context, uri);
            }

            @Override
            public void onShareFailed() {

            }
        });
        return true;
    }

    /**
     * 分享文本到指定包
     */
    private void shareText(Context context, String text) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // The intent is limited to the target package, so no chooser appears. If that app is
        // missing, startActivity throws and the exception is caught, after the caller has already
        // returned true.
        intent.setPackage(getPackageName());
        intent.putExtra(Intent.EXTRA_TEXT, text);

        // A context that is not an Activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK
        // is needed or startActivity fails.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            // 启动失败时忽略
        }
    }

    /**
     * 分享图片和文本
     */
    private void shareTextAndImage(Context context, String text, Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

        intent.setPackage(getPackageName());
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // EXTRA_TEXT carries the title alongside the image; whether it is shown depends on the
        // receiving app.
        intent.putExtra(Intent.EXTRA_TEXT, text);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            // 启动失败时忽略
        }
    }

    /**
     * 分享图片
     */
    private void shareImage(Context context, Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

        intent.setPackage(getPackageName());
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            // 启动失败时忽略
        }
    }


    /**
     * 分享视频
     */
    private void shareVideo(Context context, Uri contentUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.setPackage(getPackageName());
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            // 启动失败时忽略
        }
    }

    /**
     * 获取包名
     *
     * @return 包名
     */
    protected abstract String getPackageName();

    /**
     * 分享失败回调处理
     *
     * @param errorCode 错误码
     * @param content   分享内容
     */
    protected void sendShareError(int errorCode, ShareContent content) {
        // Same behaviour as BaseShare.sendShareError: nothing is reported without content or an
        // event callback, and the shared callback in ShareSdkManager is reset after each report.
        if (content == null) {
            return;
        }
        if (content.getEventCallBack() != null) {
            Logger.d("share sdk", "share error code : " + errorCode);
            ToastUtils.showDebugToast("error code : " + errorCode);
            ShareResult shareResult = new ShareResult(errorCode, content.getShareChanelType());
            content.getEventCallBack().onShareResultEvent(shareResult);
            ShareSdkManager.getInstance().resetShareEventCallback();
        }
    }
}
