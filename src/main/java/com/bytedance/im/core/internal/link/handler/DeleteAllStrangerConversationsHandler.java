/*
 * Asks the server to delete every stranger conversation in one inbox and reports true to the
 * listener when the request succeeds. delete builds an empty request body, handleResponse relays
 * the outcome, and no local data is touched.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.proto.DeleteStrangerAllConversationRequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;

final class DeleteAllStrangerConversationsHandler extends IMBaseHandler<Boolean> {
    DeleteAllStrangerConversationsHandler(IRequestListener<Boolean> listener) {
        super(IMCMD.DELETE_ALL_STRANGER_CONVERSATIONS.getValue(), listener);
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
        // Always true, so the outcome in handleResponse depends only on item.isSuccess.
        return true;
    }

    void delete(int inboxType) {
        DeleteStrangerAllConversationRequestBody body = new DeleteStrangerAllConversationRequestBody.Builder()
                .build();
        RequestBody requestBody = new RequestBody.Builder()
                .delete_stranger_all_conversation_body(body)
                .build();
        // With a null per-request callback, the result reaches only the handler's listener.
        sendRequest(inboxType, requestBody, null);
    }

    @Override
    protected boolean forceHttp() {
        return true;
    }
}
