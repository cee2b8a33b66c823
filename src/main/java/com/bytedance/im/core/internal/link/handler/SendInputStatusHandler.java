/*
 * Sends the user's input status for a conversation and reports true or the error to the listener.
 * Unlike the other senders here, it takes the inbox type from the action itself, not from the
 * conversation model.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.model.InputStatusAction;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;
import com.bytedance.im.core.proto.SendInputStatusRequestBody;

/**
 * Tells the other side that the user is typing, or stopped.
 */
final class SendInputStatusHandler extends IMBaseHandler<Boolean> {

    SendInputStatusHandler(IRequestListener<Boolean> listener) {
        super(IMCMD.SEND_INPUT_STATUS.getValue(), listener);
    }

    void send(InputStatusAction action) {
        // A null action fails with illegal parameters and nothing is sent.
        if (action == null) {
            callbackError(RequestItem.buildError(IMEnum.StatusCode.IM_ILLEGAL_PARAMETERS));
            return;
        }
        SendInputStatusRequestBody body = new SendInputStatusRequestBody.Builder()
                .conversation_id(action.getConversationId())
                .conversation_short_id(action.getConversationShortId())
                .conversation_type(action.getConversationType())
                .status(action.getStatus())
                .build();
        sendRequest(action.getInboxType(), new RequestBody.Builder().send_input_status_body(body).build(), null);
    }

    @Override
    protected void handleResponse(RequestItem item, Runnable doneCall) {
        // Only the request's success counts. The body is not read, and isSuccess always returns
        // true.
        if (item.isSuccess()) {
            callbackResult(true, item);
        } else {
            callbackError(item);
        }
        doneCall.run();
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return true;
    }
}
