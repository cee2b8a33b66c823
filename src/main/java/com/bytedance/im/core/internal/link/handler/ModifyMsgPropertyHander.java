/*
 * Sends a change to a message's properties and keeps a change that failed locally so it can be
 * sent again. send turns each LocalPropertyItem into a proto PropertyItem and passes the message
 * as the request's param. handleResponse reads the message back and tells observers with the code
 * whatever the outcome, then the listener. A negative code puts the message into the shared static
 * sUnsent list, which triggerResend drains through send.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.utils.ObserverUtils;
import com.bytedance.im.core.metric.IMMonitor;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.model.LocalPropertyItem;
import com.bytedance.im.core.model.ModifyMsgPropertyMsg;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.ModifyMessagePropertyRequestBody;
import com.bytedance.im.core.proto.PropertyItem;
import com.bytedance.im.core.proto.RequestBody;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 消息属性修改. A change that could not reach the server (a local error) is kept until
 * triggerResend sends it again.
 */
final class ModifyMsgPropertyHander extends IMBaseHandler<ModifyMsgPropertyMsg> {

    /**
     * Static, so every handler instance shares one list of pending changes. The copy-on-write list
     * lets triggerResend remove entries while iterating, since its iterator walks a snapshot.
     */
    private static final List<ModifyMsgPropertyMsg> sUnsent = new CopyOnWriteArrayList<>();

    ModifyMsgPropertyHander() {
        super(IMCMD.MODIFY_MESSAGE_PROPERTY.getValue());
    }

    ModifyMsgPropertyHander(IRequestListener<ModifyMsgPropertyMsg> listener) {
        super(IMCMD.MODIFY_MESSAGE_PROPERTY.getValue(), listener);
    }

    void triggerResend() {
        // Each entry is taken off before it is sent. If the resend fails locally again,
        // handleResponse adds it back, so it waits for the next trigger.
        for (ModifyMsgPropertyMsg msg : sUnsent) {
            sUnsent.remove(msg);
            send(msg);
        }
    }

    void send(ModifyMsgPropertyMsg msg) {
        if (msg == null) {
            callbackError(RequestItem.buildError(IMEnum.StatusCode.IM_ILLEGAL_PARAMETERS));
            return;
        }
        List<PropertyItem> items = new ArrayList<>();
        // Null items send an empty list rather than failing.
        if (msg.getItems() != null) {
            for (LocalPropertyItem item : msg.getItems()) {
                items.add(new PropertyItem.Builder()
                        .key(item.getKey())
                        .value(item.getValue())
                        .uid(item.getUid())
                        .sec_uid(item.getSecUid())
                        .idempotent_id(item.getIdempotentId())
                        .create_time(item.getCreatedTime())
                        .build());
            }
        }
        ModifyMessagePropertyRequestBody body = new ModifyMessagePropertyRequestBody.Builder()
                .conversation_id(msg.getConversationId())
                .conversation_short_id(msg.getConversationShortId())
                .conversation_type(msg.getConversationType())
                .server_message_id(msg.getMessageId())
                .client_message_id(msg.getMessageUuid())
                .remove(msg.isRemove())
                .items(items)
                .build();
        Conversation conversation = ConversationListModel.inst().getConversation(msg.getConversationId());
        // A conversation not in the model is sent with inbox type 0.
        sendRequest(conversation == null ? 0 : conversation.getInboxType(),
                new RequestBody.Builder().modify_message_property_body(body).build(), null, msg);
    }

    @Override
    protected void handleResponse(RequestItem item, Runnable doneCall) {
        ModifyMsgPropertyMsg msg = (ModifyMsgPropertyMsg) item.getParams()[0];
        ObserverUtils.inst().onSendModifyPropertyMsg(item.getCode(), msg);
        if (item.isSuccess()) {
            callbackResult(msg, item);
        } else {
            // Only negative codes are kept for resend; a failure with a code of zero or above is
            // only reported.
            if (item.getCode() < 0) {
                sUnsent.add(msg);
            }
            callbackError(item);
        }
        doneCall.run();
        IMMonitor.wrapMonitor(item, item.isSuccess()).putParam("conversation_id", msg.getConversationId()).monitor();
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        // Always true, and handleResponse here relies on item.isSuccess alone.
        return true;
    }
}
