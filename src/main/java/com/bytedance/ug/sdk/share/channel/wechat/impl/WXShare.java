/*
 * Sends a link or a mini program message to WeChat, as a chat share or a Moments share. The
 * constructor picks an app key and registers it with the WeChat API. share checks that WeChat is
 * installed and that the link passes, fetches the thumbnail through the host's image config, then
 * calls send. send builds the WXMediaMessage and the request. The thumbnail fetch is asynchronous,
 * so send may run after share has returned true.
 */
package com.bytedance.ug.sdk.share.channel.wechat.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bytedance.ug.sdk.share.api.callback.GetImageCallback;
import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.api.entity.ShareContentType;
import com.bytedance.ug.sdk.share.api.entity.WxShareKey;
import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;
import com.bytedance.ug.sdk.share.channel.wechat.model.WXExtra;
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;
import com.bytedance.ug.sdk.share.impl.config.ShareKeyManager;
import com.bytedance.ug.sdk.share.impl.share.BaseShare;
import com.bytedance.ug.sdk.share.impl.utils.ShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * WeChat channel: shares a link (or, for MINI_APP content with a WXExtra, a mini program) to a
 * chat or to Moments through the WeChat open SDK, with the content's image as thumbnail. WeChat
 * not installed: 10011. The key is the first of the server's share keys, else the app's.
 */
public class WXShare extends BaseShare {
    private final IWXAPI mApi;

    public WXShare(Context context, ShareChannelType channelType) {
        super(context);
        // mChannelType is inherited from BaseShare; send reads it to pick the WeChat scene.
        mChannelType = channelType;
        List<WxShareKey> keys = ShareKeyManager.getInstance().getAppKey();
        // The first entry of the server's list is used as given. Example: keys [A, B] send under
        // A.key, and an empty list sends under the host's "wechat" key.
        String key = keys.isEmpty() ? ShareConfigManager.getInstance().getWxKey() : keys.get(0).key;
        mApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), key, true);
        // Registers the chosen key with WeChat so that requests from this API go out under it.
        mApi.registerApp(key);
    }

    @Override
    public boolean isEnable() {
        return mApi.isWXAppInstalled();
    }

    @Override
    public boolean share(final ShareContent content) {
        // Checks run in order: installed (10011), then the link check's own code. Each failure
        // goes to sendShareError and returns false.
        if (!isEnable()) {
            sendShareError(10011, content);
            return false;
        }
        int error = ShareUtils.checkLink(content);
        if (error != 0) {
            sendShareError(error, content);
            return false;
        }
        if (TextUtils.isEmpty(content.getImageUrl())) {
            send(content, null);
        } else {
            // A failed image fetch still shares, only without a thumbnail.
            ShareConfigManager.getInstance().getImageBitmap(content.getImageUrl(), new GetImageCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    send(content, bitmap);
                }

                @Override
                public void onFailed() {
                    send(content, null);
                }
            });
        }
        // True as soon as the send has been made or queued behind the image fetch.
        return true;
    }

    private void send(ShareContent content, Bitmap thumb) {
        // Null extras or a missing WXExtra make this a plain webpage share, even for MINI_APP
        // content.
        WXExtra extra = content.getExtraParams() != null ? content.getExtraParams().getWXExtra() : null;
        WXMediaMessage message;
        if (content.getShareContentType() == ShareContentType.MINI_APP && extra != null) {
            WXMiniProgramObject miniProgram = new WXMiniProgramObject();
            miniProgram.webpageUrl = content.getTargetUrl();
            miniProgram.userName = extra.getMiniAppId();
            miniProgram.path = extra.getMiniAppPath();
            message = new WXMediaMessage(miniProgram);
        } else {
            message = new WXMediaMessage(new WXWebpageObject(content.getTargetUrl()));
        }
        message.title = content.getTitle();
        message.description = content.getText();
        // Scaled to exactly 120 by 120 pixels, so a non-square image is stretched.
        if (thumb != null) {
            // WeChat takes thumbnails of at most 32 KB.
            message.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The send time in milliseconds tags the request; two sends within the same millisecond
        // get the same tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // Only WX_TIMELINE goes to Moments; WX and any other channel type go to a chat.
        req.scene = mChannelType == ShareChannelType.WX_TIMELINE
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        mApi.sendReq(req);
    }
}
