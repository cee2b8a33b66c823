/*
 * Sends one message into a broadcast conversation and applies the server's verdict to that same
 * Message object. send can merge attachments into the content, sets status 1, builds the request
 * from the message fields and passes the message along as the request parameter. handleResponse
 * reads the message back and copies the response status and check fields into its local ext. On an
 * accepted status it sets status 2 and reports the message; otherwise it sets status 3 with the
 * error code and text. It then records two monitor events.
 */
package com.bytedance.im.core.internal.link.handler;

import android.os.SystemClock;

import com.bytedance.im.core.client.IMClient;
import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.utils.AttachmentUtils;
import com.bytedance.im.core.metric.IMEventMonitorBuilder;
import com.bytedance.im.core.metric.IMMonitor;
import com.bytedance.im.core.model.Message;
import com.bytedance.im.core.proto.BroadcastSendMessageRequestBody;
import com.bytedance.im.core.proto.BroadcastSendMessageResponseBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;
import com.bytedance.im.core.proto.SendMessageStatus;

import java.util.List;

final class BroadcastSendMsgHandler extends IMBaseHandler<Message> {

    BroadcastSendMsgHandler(IRequestListener<Message> listener) {
        super(IMCMD.BROADCAST_SEND_MESSAGE.getValue(), listener);
    }

    @Override
    protected void handleResponse(RequestItem request, Runnable doneCall) {
        boolean success = request.isSuccess() && isSuccess(request);
        // The message that send passed as the single request parameter; it is updated in place.
        Message message = (Message) request.getParams()[0];
        if (success) {
            BroadcastSendMessageResponseBody responseBody =
                    request.getResponse().body.broadcast_send_message_body;
            if (responseBody.status != null) {
                // Response fields are copied into local ext, and the three optional text fields
                // are cleared when absent, so values from an earlier send of the same message
                // object do not linger.
                message.addLocalExt("s:send_response_extra_code",
                        String.valueOf(responseBody.status));
            }
            if (responseBody.extra_info != null) {
                message.addLocalExt("s:send_response_extra_msg",
                        responseBody.extra_info);
            } else {
                message.clearLocalExt("s:send_response_extra_msg");
            }
            if (responseBody.check_code != null) {
                message.addLocalExt("s:send_response_check_code",
                        String.valueOf(responseBody.check_code));
            } else {
                message.clearLocalExt("s:send_response_check_code");
            }
            if (responseBody.check_message != null) {
                message.addLocalExt("s:send_response_check_msg",
                        responseBody.check_message);
            } else {
                message.clearLocalExt("s:send_response_check_msg");
            }

            // Only SEND_SUCCEED and CHECK_MSG_NOT_PASS_BUT_SELF_VISIBLE count as accepted; any
            // other or missing status takes the error path even though the request itself
            // succeeded.
            if (responseBody.status != null
                    && (responseBody.status == SendMessageStatus.SEND_SUCCEED.getValue()
                    || responseBody.status
                    == SendMessageStatus.CHECK_MSG_NOT_PASS_BUT_SELF_VISIBLE.getValue())) {
                message.setMsgStatus(2);
                if (responseBody.server_message_id != null) {
                    // The server id replaces the message id only when the response carries one.
                    message.setMsgId(responseBody.server_message_id);
                }
                // Error ext left by an earlier failure is removed, and the response log id is
                // recorded.
                message.clearLocalExt("s:err_code");
                message.clearLocalExt("s:err_msg");
                message.addLocalExt("s:log_id", request.getResponseLogId());
                callbackResult(message);
            } else {
                message.setMsgStatus(3);
                // The error code and text come from the request item.
                message.addLocalExt("s:err_code", request.getCode() + "");
                message.addLocalExt("s:err_msg", request.getErrorMsg());
                callbackError(request);
            }
        } else {
            message.setMsgStatus(3);
            message.addLocalExt("s:err_code", request.getCode() + "");
            message.addLocalExt("s:err_msg", request.getErrorMsg());
            callbackError(request);
        }
        // Runs on every response outcome; duration is the current uptime minus the item's create
        // time, so it is counted from when the request was created.
        IMEventMonitorBuilder.newBuilder()
                .service("core")
                .name("broadcast_msg_send")
                .putParam("duration",
                        SystemClock.uptimeMillis() - request.getCreateTime())
                .putParam("create_time", message.getCreatedAt())
                .putParam("conversation_id", message.getConversationId())
                .putParam("message_type", message.getMsgType())
                .putParam("message_uuid", message.getUuid())
                .monitor();
        // The success flag here is the transport and body check, so a rejected send status is
        // still reported as true.
        IMMonitor
                .wrapMonitor(request, success)
                .putParam("conversation_id", message.getConversationId())
                .putParam("message_type", message.getMsgType())
                .putParam("message_uuid", message.getUuid())
                .monitor();
    }

    @Override
    protected boolean isSuccess(RequestItem requestItem) {
        return requestItem.getResponse().body != null
                && requestItem.getResponse().body.broadcast_send_message_body != null;
    }

    public void send(int inboxType, final Message message) {
        if (message == null) {
            // A null message fails at once with IM_ILLEGAL_PARAMETERS, and no request is sent.
            callbackError(RequestItem.buildError(IMEnum.StatusCode.IM_ILLEGAL_PARAMETERS));
            return;
        }

        Message finalMessage = message;
        if (IMClient.inst().getOptions().autoMergeAttachment) {
            // With autoMergeAttachment on, the message returned by mergeAttachmentIntoContent is
            // the one that is sent and later updated by handleResponse.
            finalMessage = AttachmentUtils.mergeAttachmentIntoContent(message);
        }

        finalMessage.setMsgStatus(1);

        BroadcastSendMessageRequestBody.Builder builder =
                new BroadcastSendMessageRequestBody.Builder();

        List<Long> mentionIds = finalMessage.getMentionIds();
        // Mentions are set only when the message has a mention list.
        if (mentionIds != null) {
            builder.mentioned_users(mentionIds);
        }
        BroadcastSendMessageRequestBody body = builder
                .conversation_id(finalMessage.getConversationId())
                .conversation_short_id(finalMessage.getConversationShortId())
                .conversation_type(finalMessage.getConversationType())
                .content(finalMessage.getContent())
                .ext(finalMessage.getExt())
                .message_type(finalMessage.getMsgType())
                .client_message_id(finalMessage.getUuid())
                .build();

        RequestBody requestBody = new RequestBody.Builder()
                .broadcast_send_message_body(body)
                .build();

        // finalMessage rides along as the request parameter that handleResponse reads back at
        // index 0.
        sendRequest(inboxType, requestBody, null, finalMessage);
    }

    @Override
    protected boolean forceHttp() {
        // Returns true for every send made by this handler.
        return true;
    }
}
