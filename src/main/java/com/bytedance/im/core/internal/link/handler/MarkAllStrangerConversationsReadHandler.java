/*
 * Asks the server to mark all stranger conversations read and reports the outcome to the listener
 * given at construction: true on success, or the request's error otherwise.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.MarkStrangerAllConversationReadRequestBody;
import com.bytedance.im.core.proto.RequestBody;

/**
 * 标记所有陌生人消息已读
 */
final class MarkAllStrangerConversationsReadHandler extends IMBaseHandler<Boolean> {

    MarkAllStrangerConversationsReadHandler(IRequestListener<Boolean> requestListener) {
        super(IMCMD.MARK_ALL_STRANGER_CONVERSATIONS_READ.getValue(), requestListener);
    }

    /**
     * The request body carries no fields; only the inbox type passed to sendRequest scopes it.
     */
    void mark(int inboxType) {
        MarkStrangerAllConversationReadRequestBody body = new MarkStrangerAllConversationReadRequestBody.Builder().build();
        RequestBody request = new RequestBody.Builder().mark_stranger_all_conversation_read_body(body).build();
        sendRequest(inboxType, request, null);
    }

    @Override
    protected void handleResponse(RequestItem requestItem, Runnable callback) {
        if (requestItem.isSuccess()) {
            callbackResult(true);
        } else {
            callbackError(requestItem);
        }
    }

    /**
     * This command is always sent over HTTP.
     */
    @Override
    protected boolean forceHttp() {
        return true;
    }

    /**
     * This check accepts every item; handleResponse decides the outcome from
     * requestItem.isSuccess() instead.
     */
    @Override
    protected boolean isSuccess(RequestItem requestItem) {
        return true;
    }
}
