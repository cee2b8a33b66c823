/*
 * Requests an upload token of a given type and hands the reply, wrapped in UploadTokenInfo, to the
 * listener. The request goes with inbox type 0 and no params. A reply without the token body
 * counts as failure.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.metric.IMMonitor;
import com.bytedance.im.core.model.UploadTokenInfo;
import com.bytedance.im.core.proto.GetUploadTokenRequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;

/**
 * 获取上传凭证 of a type; the listener gets the key, hosts and token.
 */
final class GetUploadTokenHandler extends IMBaseHandler<UploadTokenInfo> {

    GetUploadTokenHandler(IRequestListener<UploadTokenInfo> listener) {
        super(IMCMD.GET_UPLOAD_TOKEN.getValue(), listener);
    }

    void getToken(int type) {
        GetUploadTokenRequestBody body = new GetUploadTokenRequestBody.Builder().token_type(type).build();
        // The caller gives no inbox, so the request is sent with inbox type 0.
        sendRequest(0, new RequestBody.Builder().get_upload_token_body(body).build(), null);
    }

    @Override
    protected void handleResponse(RequestItem item, Runnable doneCall) {
        boolean success = item.isSuccess() && isSuccess(item);
        if (success) {
            callbackResult(new UploadTokenInfo(item.getResponse().body.get_upload_token_body), item);
        } else {
            callbackError(item);
        }
        // On both branches doneCall runs before the monitor event is recorded.
        doneCall.run();
        IMMonitor.wrapMonitor(item, success).monitor();
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return item.getResponse().body != null && item.getResponse().body.get_upload_token_body != null;
    }
}
