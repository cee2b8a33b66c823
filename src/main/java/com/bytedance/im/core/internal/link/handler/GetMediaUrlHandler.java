/*
 * Asks the server for the remote URL of an attachment by its uri and writes the outcome back into
 * that attachment. get sends the uri and media type under inbox 0 and passes the attachment itself
 * as a request param. handleResponse reads the attachment back and, on success, sets the remote
 * URL and GET_URL_SUCCESS; on failure it sets GET_URL_FAIL. It then calls the listener.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.metric.IMMonitor;
import com.bytedance.im.core.model.Attachment;
import com.bytedance.im.core.model.GetMediaUrlInfo;
import com.bytedance.im.core.proto.GetMediaUrlsRequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;

/**
 * 获取媒体地址 of an uploaded attachment (by its uri); the attachment takes the remote URL.
 */
final class GetMediaUrlHandler extends IMBaseHandler<GetMediaUrlInfo> {

    GetMediaUrlHandler(IRequestListener<GetMediaUrlInfo> listener) {
        super(IMCMD.GET_MEDIA_URLS.getValue(), listener);
    }

    void get(int mediaType, Attachment attachment) {
        // A null attachment fails at once with IM_ILLEGAL_PARAMETERS, so no request is sent and no
        // status changes.
        if (attachment == null) {
            callbackError(RequestItem.buildError(IMEnum.StatusCode.IM_ILLEGAL_PARAMETERS));
            return;
        }
        GetMediaUrlsRequestBody body = new GetMediaUrlsRequestBody.Builder()
                .uri(attachment.getUri())
                .media_type(mediaType)
                .build();
        sendRequest(0, new RequestBody.Builder().get_media_urls_body(body).build(), null, attachment);
    }

    @Override
    protected void handleResponse(RequestItem item, Runnable doneCall) {
        Attachment attachment = (Attachment) item.getParams()[0];
        boolean success = item.isSuccess() && isSuccess(item);
        if (success) {
            // The attachment is updated before callbackResult, so the listener already sees the
            // new URL and status.
            GetMediaUrlInfo info = new GetMediaUrlInfo(item.getResponse().body.get_media_urls_body);
            attachment.setRemoteUrl(info.getRemoteUrl());
            attachment.setStatus(IMEnum.AttachmentStatus.GET_URL_SUCCESS);
            callbackResult(info, item);
        } else {
            attachment.setStatus(IMEnum.AttachmentStatus.GET_URL_FAIL);
            callbackError(item);
        }
        doneCall.run();
        // The monitor tag is read from the sent request body, which get always fills with
        // media_type.
        IMMonitor.wrapMonitor(item, success).putParam("get_media_url_type", item.getRequest().body.get_media_urls_body.media_type).monitor();
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return item.getResponse().body != null && item.getResponse().body.get_media_urls_body != null;
    }
}
