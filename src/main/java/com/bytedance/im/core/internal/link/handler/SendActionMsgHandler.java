/*
 * Sends an action message and tracks its status only on the Message object, with no store writes.
 * send marks it as sending and passes it as the request's param. handleResponse takes it back,
 * sets success with the server's id or fail, and reports to the listener before doneCall and the
 * metric.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.metric.IMMonitor;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.model.Message;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;
import com.bytedance.im.core.proto.SendMessageRequestBody;
import com.bytedance.im.core.proto.SendMessageResponseBody;

/**
 * Sends an action message: one that is passed on to the other side but not stored.
 */
final class SendActionMsgHandler extends IMBaseHandler<Message> {

    SendActionMsgHandler(IRequestListener<Message> listener) {
        super(IMCMD.SEND_ACTION_MESSAGE.getValue(), listener);
    }

    void send(Message msg) {
        if (msg == null) {
            callbackError(RequestItem.buildError(IMEnum.StatusCode.IM_ILLEGAL_PARAMETERS));
            return;
        }
        // Status is set on the caller's object before sending, so that object shows sending from
        // this point.
        msg.setMsgStatus(IMEnum.SendMsgStatus.SENDING);
        Conversation conversation = ConversationListModel.inst().getConversation(msg.getConversationId());
        SendMessageRequestBody body = new SendMessageRequestBody.Builder()
                .conversation_id(msg.getConversationId())
                .conversation_short_id(msg.getConversationShortId())
                .conversation_type(msg.getConversationType())
                .content(msg.getContent())
                .ext(msg.getExt())
                .message_type(msg.getMsgType())
                .client_message_id(msg.getUuid())
                .build();
        // Inbox type 0 is used when the conversation is not in the model.
        sendRequest(conversation == null ? 0 : conversation.getInboxType(),
                new RequestBody.Builder().send_action_message_body(body).build(), null, msg);
    }

    @Override
    protected void handleResponse(RequestItem item, Runnable doneCall) {
        Message msg = (Message) item.getParams()[0];
        // A response without send_action_message_body is a failure, which also keeps the body read
        // below non-null.
        boolean success = item.isSuccess() && isSuccess(item);
        if (success) {
            SendMessageResponseBody body = item.getResponse().body.send_action_message_body;
            // The server id replaces the message's id only when returned; otherwise the message
            // keeps the id it had.
            if (body.server_message_id != null) {
                msg.setMsgId(body.server_message_id);
            }
            msg.setMsgStatus(IMEnum.SendMsgStatus.SUCCESS);
            callbackResult(msg, item);
        } else {
            msg.setMsgStatus(IMEnum.SendMsgStatus.FAIL);
            callbackError(item);
        }
        doneCall.run();
        // Reported after doneCall, with the same outcome the listener got.
        IMMonitor.wrapMonitor(item, success).putParam("conversation_id", msg.getConversationId()).monitor();
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return item.getResponse().body != null && item.getResponse().body.send_action_message_body != null;
    }
}
