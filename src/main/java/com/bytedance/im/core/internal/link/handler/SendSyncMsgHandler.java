/*
 * Sends one PropertyMsg as a SEND_MESSAGE request and reports the outcome. send copies the
 * message's conversation ids, type, content, message type, uuid and optional ext into the request
 * body. It takes the inbox type from the conversation list model and falls back to 0. The message
 * itself rides along as the request's only parameter, so handleResponse can read it back. On the
 * answer, observers hear the status code first, then the listener gets the message or the error,
 * then doneCall runs, and the monitor is fed last.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.utils.ObserverUtils;
import com.bytedance.im.core.metric.IMMonitor;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.model.PropertyMsg;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;
import com.bytedance.im.core.proto.SendMessageRequestBody;

/**
 * Sends a property message, in order with the other messages; it is not stored here.
 */
final class SendSyncMsgHandler extends IMBaseHandler<PropertyMsg> {

    SendSyncMsgHandler(IRequestListener<PropertyMsg> listener) {
        super(IMCMD.SEND_MESSAGE.getValue(), listener);
    }

    void send(PropertyMsg msg) {
        // A null message is rejected with IM_ILLEGAL_PARAMETERS and no request is made.
        if (msg == null) {
            callbackError(RequestItem.buildError(IMEnum.StatusCode.IM_ILLEGAL_PARAMETERS));
            return;
        }
        // The conversation is looked up only for its inbox type; one missing from the list model
        // sends with inbox type 0.
        Conversation conversation = ConversationListModel.inst().getConversation(msg.getConversationId());
        SendMessageRequestBody.Builder builder = new SendMessageRequestBody.Builder()
                .conversation_id(msg.getConversationId())
                .conversation_short_id(msg.getConversationShortId())
                .conversation_type(msg.getConversationType())
                .content(msg.getContent())
                .message_type(msg.getMsgType())
                .client_message_id(msg.getUuid());
        // Ext is set only when the message has one, so the builder's ext stays unset otherwise.
        if (msg.getExt() != null) {
            builder.ext(msg.getExt());
        }
        // The null sits where the other handlers pass a per-call RequestCallback, so only the
        // listener hears the result; msg becomes getParams()[0].
        sendRequest(conversation == null ? 0 : conversation.getInboxType(),
                new RequestBody.Builder().send_message_body(builder.build()).build(), null, msg);
    }

    @Override
    protected void handleResponse(RequestItem item, Runnable doneCall) {
        // Index 0 holds the PropertyMsg that send passed as the last argument of sendRequest.
        PropertyMsg msg = (PropertyMsg) item.getParams()[0];
        // Because of the short circuit, isSuccess, which dereferences the response, runs only when
        // the transport already reported success.
        boolean success = item.isSuccess() && isSuccess(item);
        // Observers get the code for successes and failures alike, before the listener is called.
        ObserverUtils.inst().onSendPropertyMsg(item.getCode(), msg);
        if (success) {
            callbackResult(msg, item);
        } else {
            callbackError(item);
        }
        doneCall.run();
        IMMonitor.wrapMonitor(item, success).putParam("conversation_id", msg.getConversationId()).monitor();
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        // A response counts only if it carries a send_message_body; an empty body fails even when
        // the item succeeded.
        return item.getResponse().body != null && item.getResponse().body.send_message_body != null;
    }
}
