/*
 * Asks the server to delete one stranger message, identified by conversation short id and server
 * message id. The Message travels with the request as a parameter and is handed back to the
 * listener on success. No local data is changed.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.model.Message;
import com.bytedance.im.core.proto.DeleteStrangerMessageRequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;

final class DeleteStrangerMessageHandler extends IMBaseHandler<Message> {
    DeleteStrangerMessageHandler() {
        super(IMCMD.DELETE_STRANGER_MESSAGE.getValue());
    }

    DeleteStrangerMessageHandler(IRequestListener<Message> listener) {
        super(IMCMD.DELETE_STRANGER_MESSAGE.getValue(), listener);
    }

    @Override
    protected void handleResponse(RequestItem item, Runnable doneCallback) {
        if (item.isSuccess()) {
            // params[0] is the Message passed as the extra sendRequest argument in delete; the
            // cast depends on that argument order.
            callbackResult((Message) item.getParams()[0]);
        } else {
            callbackError(item);
        }
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        // Always true, so only item.isSuccess in handleResponse decides the outcome.
        return true;
    }

    void delete(int inboxType, Message message) {
        DeleteStrangerMessageRequestBody body = new DeleteStrangerMessageRequestBody.Builder()
                .conversation_short_id(message.getConversationShortId())
                .server_message_id(message.getMsgId())
                .build();
        RequestBody requestBody = new RequestBody.Builder()
                .delete_stranger_message_body(body)
                .build();
        // The trailing message argument becomes item.getParams()[0] when the response arrives.
        sendRequest(inboxType, requestBody, null, message);
    }

    @Override
    protected boolean forceHttp() {
        return true;
    }
}
