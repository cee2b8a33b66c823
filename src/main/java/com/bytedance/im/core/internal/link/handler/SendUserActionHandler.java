/*
 * Sends a user action for a conversation as a SEND_USER_ACTION request carrying the action type's
 * value and its extra. send rejects bad input before building anything. It uses the conversation's
 * inbox type, or 0 when the list model lacks it. No parameters or callback travel with the
 * request, so the response is judged only by item.isSuccess(). The listener then gets the constant
 * true or the error before doneCall runs.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.model.UserAction2;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;
import com.bytedance.im.core.proto.SendUserActionRequestBody;

/**
 * Sends a user action (UserActionType) in a conversation, with its extra.
 */
final class SendUserActionHandler extends IMBaseHandler<Boolean> {

    SendUserActionHandler(IRequestListener<Boolean> listener) {
        super(IMCMD.SEND_USER_ACTION.getValue(), listener);
    }

    void send(UserAction2 action) {
        // All three checks must pass; the null actionType test guards the getValue() call below.
        if (action == null || !action.isLegal() || action.getActionType() == null) {
            callbackError(RequestItem.buildError(IMEnum.StatusCode.IM_ILLEGAL_PARAMETERS));
            return;
        }
        SendUserActionRequestBody body = new SendUserActionRequestBody.Builder()
                .conversation_id(action.getConversationId())
                .action_type(action.getActionType().getValue())
                .ext(action.getExtra())
                .build();
        // The lookup only chooses the inbox type; an unknown conversation still sends, with inbox
        // type 0.
        Conversation conversation = ConversationListModel.inst().getConversation(action.getConversationId());
        sendRequest(conversation == null ? 0 : conversation.getInboxType(),
                new RequestBody.Builder().send_user_action_body(body).build(), null);
    }

    @Override
    protected void handleResponse(RequestItem item, Runnable doneCall) {
        // The response body is never read; success yields the constant true.
        if (item.isSuccess()) {
            callbackResult(true, item);
        } else {
            callbackError(item);
        }
        doneCall.run();
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        // Always true, so only item.isSuccess() decides the outcome in handleResponse.
        return true;
    }
}
