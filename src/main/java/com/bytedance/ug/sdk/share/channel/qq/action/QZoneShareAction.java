/*
 * Sends share content to QZone through the Tencent open SDK and reports the outcome. doShare calls
 * share, which picks a route from the content type. Web pages go to shareH5View and images to
 * shareImage. The other listed types fail at once, and an unlisted type tries both routes in turn.
 * A failing step leaves a code in mErrorCode for doShare to pass to sendShareError, while results
 * the SDK delivers later arrive at mUIListener, tagged with the mShareChannelType set by the
 * latest share call.
 */
package com.bytedance.ug.sdk.share.channel.qq.action;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.share_qq.R;
import com.bytedance.ug.sdk.share.api.callback.ShareEventCallback;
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
import com.bytedance.ug.sdk.share.impl.utils.ToastUtils;
import com.bytedance.ug.sdk.share.impl.utils.ToolUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QZoneShareAction implements IShareAction {

    /**
     * Failure code handed from share to doShare; each failing branch overwrites it before
     * returning false, so it only has meaning right after a false return.
     */
    private int mErrorCode = 10014;
    private Tencent mTencent;
    private Context mContext;
    /**
     * Written by share on each call and read by mUIListener, so results delivered later by the SDK
     * carry the channel type of the most recent share request.
     */
    private ShareChannelType mShareChannelType;

    //define a listener to get callback to tell if share is successful
    private IUiListener mUIListener;

    /**
     * Builds the Tencent instance from the configured QQ key and the application context, plus one
     * listener that every share call from this action reuses.
     */
    public QZoneShareAction(Context context) {
        // 第一个参数:APP_ID
        // 第二个参数：context中获取
        mContext = context;
        mTencent = Tencent.createInstance(ShareConfigManager.getInstance().getQQKey(), context.getApplicationContext());
        mUIListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // Each listener branch reports through the callback held by ShareSdkManager, not
                // the content's own callback, and only when one is set, then resets it there.
                final ShareResult shareResult = new ShareResult(10000, mShareChannelType);
                shareResult.errorMsg = response.toString();
                ShareEventCallback eventCallback = ShareSdkManager.getInstance().getShareEventCallback();
                if (eventCallback != null) {
                    eventCallback.onShareResultEvent(shareResult);
                    ShareSdkManager.getInstance().resetShareEventCallback();
                }
            }

            @Override
            public void onError(UiError e) {
                final ShareResult shareResult = new ShareResult(10002, mShareChannelType);
                shareResult.detailErrorCode = e.errorCode;
                // The SDK's message and detail are joined with no separator, while its own code is
                // kept apart in detailErrorCode.
                shareResult.errorMsg = e.errorMessage + e.errorDetail;
                ShareEventCallback eventCallback = ShareSdkManager.getInstance().getShareEventCallback();
                if (eventCallback != null) {
                    eventCallback.onShareResultEvent(shareResult);
                    ShareSdkManager.getInstance().resetShareEventCallback();
                }
            }

            @Override
            public void onCancel() {
                final ShareResult shareResult = new ShareResult(10001, mShareChannelType);
                ShareEventCallback eventCallback = ShareSdkManager.getInstance().getShareEventCallback();
                if (eventCallback != null) {
                    eventCallback.onShareResultEvent(shareResult);
                    ShareSdkManager.getInstance().resetShareEventCallback();
                }
            }
        };
    }

    /**
     * Returns true only when a share was handed to the SDK or an image download was started; a
     * null context or content fails before any routing.
     */
    private boolean share(final ShareContent shareContent) {
        if (mContext == null) {
            mErrorCode = 10012;
            return false;
        }

        if (shareContent == null) {
            mErrorCode = 10013;
            return false;
        }

        // 1.设置多分享渠道时， 每个分享渠道需要获取外面设置的 shareChannelType，以及shareType
        mShareChannelType = shareContent.getShareChanelType();
        final ShareContentType shareContentType = shareContent.getShareContentType();

        // In the default branch, content with an image URL but no target URL fails shareH5View
        // (10022) and then goes through shareImage. Content with neither ends in shareError, so
        // doShare reports 10014 rather than 10022 or 10051.
        switch (shareContentType) {
            case H5:
                return shareH5View(shareContent);
            case TEXT_IMAGE:
                mErrorCode = 10030;
                return false;
            case TEXT:
                mErrorCode = 10040;
                return false;
            case IMAGE:
                return shareImage(shareContent);
            case VIDEO:
                mErrorCode = 10060;
                return false;
            case FILE:
                // 不支持分享本地文件
                mErrorCode = 10070;
                return false;

            default:
                return shareH5View(shareContent) || shareImage(shareContent) || shareError();
        }

    }

    /**
     * Sets the generic 10014 and returns false, so it can end an || chain or a catch block in one
     * expression.
     */
    private boolean shareError() {
        mErrorCode = 10014;
        return false;
    }


    /**
     * A local image path goes straight to the SDK; any other URL is first saved to a local file by
     * ImageShareHelper and shared from its callback.
     */
    private boolean shareImage(final ShareContent shareContent) {
        if (TextUtils.isEmpty(shareContent.getImageUrl())) {
            mErrorCode = 10051;
            return false;
        }

        final Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putInt("cflag", 1);
        if (!TextUtils.isEmpty(shareContent.getImageUrl())) {
            ImageShareHelper imageShareHelper = new ImageShareHelper();
            if (imageShareHelper.isLocalUrl(shareContent.getImageUrl())) {
                params.putString("imageLocalUrl", shareContent.getImageUrl());
                String appName = ToolUtils.getAppName(mContext);
                params.putString("appName", TextUtils.isEmpty(appName) ? mContext.getString(R.string.app_name) : appName);
                // The top activity is preferred. The fallback casts mContext, which throws for a
                // non-Activity context; that exception is logged and reported as a failure.
                Activity activity = ShareConfigManager.getInstance().getTopActivity();
                if (activity != null) {
                    mTencent.shareToQQ(activity, params, mUIListener);
                } else {
                    try {
                        Activity context = (Activity) mContext;
                        mTencent.shareToQQ(context, params, mUIListener);
                    } catch (Exception e) {
                        Logger.e(e.toString());
                        return shareError();
                    }
                }
            } else {
                // 远程图片先保存到本地再分享
                imageShareHelper.shareImage(shareContent, new ImageShareCallback() {
                    // Runs after the download, when shareImage has already returned true, so a
                    // failure here can't go through doShare and is reported directly with 10014.
                    @Override
                    public void onShareSuccess(String filePath) {
                        params.putString("imageLocalUrl", filePath);
                        String appName = ToolUtils.getAppName(mContext);
                        params.putString("appName", TextUtils.isEmpty(appName) ? mContext.getString(R.string.app_name) : appName);
                        Activity activity = ShareConfigManager.getInstance().getTopActivity();
                        if (activity != null) {
                            mTencent.shareToQQ(activity, params, mUIListener);
                        } else {
                            try {
                                Activity context = (Activity) mContext;
                                mTencent.shareToQQ(context, params, mUIListener);
                            } catch (Exception e) {
                                Logger.e(e.toString());
                                sendShareError(10014, shareContent);
                            }
                        }
                    }

                    @Override
                    public void onShareFailed() {
                        sendShareError(10014, shareContent);
                    }
                }, false);
            }
        }

        // Reached both for a local share that was sent and for a remote one still downloading, so
        // true means started, not completed.
        return true;
    }

    /**
     * Target URL, title and image URL are checked in that order, so the first missing one picks
     * the code: content with a target URL but no title or image fails with 10021, not 10023.
     */
    private boolean shareH5View(final ShareContent shareContent) {
        if (TextUtils.isEmpty(shareContent.getTargetUrl())) {
            mErrorCode = 10022;
            return false;
        }
        // title 为 qq 必须参数，不管是单纯的文本还是图片，必须要设置标题
        if (TextUtils.isEmpty(shareContent.getTitle())) {
            mErrorCode = 10021;
            return false;
        }

        // 图片为 qq 必须参数，不管是单纯的文本还是图片，必须要设置图片
        if (TextUtils.isEmpty(shareContent.getImageUrl())) {
            mErrorCode = 10023;
            return false;
        }


        final Bundle params = new Bundle();
        params.putInt("req_type", 0);
        params.putString("title", shareContent.getTitle());
        // 分享文本
        if (!TextUtils.isEmpty(shareContent.getText())) {
            params.putString("summary", shareContent.getText());
        }
        ArrayList<String> imgUrls = new ArrayList<>();

        // When HttpUtils.isUrl accepts the image URL it goes under imageUrl, otherwise under
        // imageLocalUrl; either key takes a one-item list.
        if (!TextUtils.isEmpty(shareContent.getImageUrl())) {
            imgUrls.add(shareContent.getImageUrl());
            if (HttpUtils.isUrl(shareContent.getImageUrl())) {
                // 网络图片地址
                params.putStringArrayList("imageUrl", imgUrls);
            } else {
                // 本地图片地址
                params.putStringArrayList("imageLocalUrl", imgUrls);
            }
        }
        String appName = ToolUtils.getAppName(mContext);
        // Falls back to the app_name string resource when ToolUtils gives an empty name.
        params.putString("appName", TextUtils.isEmpty(appName) ? mContext.getString(R.string.app_name) : appName);
        params.putString("targetUrl", shareContent.getTargetUrl());

        // Same activity choice as in shareImage, but here a failed cast returns shareError, so
        // doShare reports 10014.
        Activity activity = ShareConfigManager.getInstance().getTopActivity();
        if (activity != null) {
            mTencent.shareToQzone(activity, params, mUIListener);
        } else {
            try {
                Activity context = (Activity) mContext;
                mTencent.shareToQzone(context, params, mUIListener);
            } catch (Exception e) {
                Logger.e(e.toString());
                return shareError();
            }
        }
        return true;
    }


    /**
     * 调用此接口进行相应分享，失败时回调错误码
     *
     * @param shareContent
     */
    @Override
    public boolean doShare(final ShareContent shareContent) {
        // On success nothing is sent here. For null content, share leaves 10013, but
        // sendShareError then sends nothing because there is no callback to reach.
        final boolean ret = share(shareContent);
        if (!ret) {
            sendShareError(mErrorCode, shareContent);
        }

        return ret;
    }

    @Override
    public boolean isAvailable() {
        // False when there is no Tencent instance; otherwise the SDK is asked whether QQ is
        // installed, using the constructor's context.
        return mTencent == null ? false : mTencent.isQQInstalled(mContext);
    }


    /**
     * Acts only when the content and its own event callback are present: it logs, shows a debug
     * toast, sends a result with the code and the content's channel type, then resets the
     * manager's callback.
     */
    protected void sendShareError(int error_code, ShareContent shareContent) {
        final ShareEventCallback shareEventCallback = shareContent == null ? null : shareContent.getEventCallBack();
        if (shareEventCallback != null) {

            Logger.d("share sdk", "share error code : " + error_code);
            ToastUtils.showDebugToast("error code : " + error_code);

            final ShareResult shareResult = new ShareResult(error_code, shareContent.getShareChanelType());

            shareEventCallback.onShareResultEvent(shareResult);
            ShareSdkManager.getInstance().resetShareEventCallback();
        }
    }


}
