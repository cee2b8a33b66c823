/*
 * Asks the server to delete one stranger conversation, identified only by its short id. It reports
 * true to the listener if the request succeeds and changes no local data.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.proto.DeleteStrangerConversationRequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;

final class DeleteStrangerConversationHandler extends IMBaseHandler<Boolean> {

    DeleteStrangerConversationHandler(IRequestListener<Boolean> listener) {
        super(IMCMD.DELETE_STRANGER_CONVERSATION.getValue(), listener);
    }

    @Override
    protected void handleResponse(RequestItem item, Runnable doneCallback) {
        if (item.isSuccess()) {
            callbackResult(true);
        } else {
            callbackError(item);
        }
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        // Always true, so handleResponse decides only on item.isSuccess.
        return true;
    }

    void delete(int inboxType, long conversationShortId) {
        DeleteStrangerConversationRequestBody body = new DeleteStrangerConversationRequestBody.Builder()
                .conversation_short_id(conversationShortId)
                .build();
        RequestBody requestBody = new RequestBody.Builder()
                .delete_stranger_conversation_body(body)
                .build();
        // A null per-request callback means the outcome reaches only the handler's listener.
        sendRequest(inboxType, requestBody, null);
    }

    @Override
    protected boolean forceHttp() {
        return true;
    }
}
