/*
 * Base for share channels. It keeps the Context passed at construction and provides
 * sendShareError, which reports a result code to the content's event callback. Subclasses assign
 * mShareAction and mChannelType themselves; this class only holds them.
 */
package com.bytedance.ug.sdk.share.impl.share;

import android.content.Context;

import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.api.entity.ShareResult;
import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;
import com.bytedance.ug.sdk.share.impl.manager.ShareSdkManager;
import com.bytedance.ug.sdk.share.impl.share.action.IShareAction;
import com.bytedance.ug.sdk.share.impl.share.api.IShare;
import com.bytedance.ug.sdk.share.impl.utils.Logger;
import com.bytedance.ug.sdk.share.impl.utils.ToastUtils;

/**
 * IShare的基类
 *
 */
public abstract class BaseShare implements IShare {

    /**
     * 分享渠道
     */
    protected ShareChannelType mChannelType;

    /**
     * 分享的具体实现
     */
    protected IShareAction mShareAction;

    /**
     * 上下文
     */
    protected Context mContext;


    public BaseShare(Context context) {
        this.mContext = context;
    }

    /**
     * 分享失败回调处理
     *
     * @param errorCode 错误码
     * @param content   分享内容
     */
    protected void sendShareError(int errorCode, ShareContent content) {
        // Content that is null, or that has no event callback, reports nothing, not even a log
        // line.
        if (content == null) {
            return;
        }
        if (content.getEventCallBack() != null) {
            Logger.d("share sdk", "share error code : " + errorCode);
            ToastUtils.showDebugToast("error code : " + errorCode);
            ShareResult shareResult = new ShareResult(errorCode, content.getShareChanelType());
            content.getEventCallBack().onShareResultEvent(shareResult);

            // Reset after every result it delivers, so each registered callback hears at most one
            // result from here.
            ShareSdkManager.getInstance().resetShareEventCallback();
        }
    }
}
