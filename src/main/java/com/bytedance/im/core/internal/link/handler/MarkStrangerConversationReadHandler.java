/*
 * Asks the server to mark one stranger conversation read, identified by its short id and inbox
 * type, and reports true or the request's error to the listener given at construction.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.MarkStrangerConversationReadRequestBody;
import com.bytedance.im.core.proto.RequestBody;

/**
 * 标记陌生人消息已读
 */
final class MarkStrangerConversationReadHandler extends IMBaseHandler<Boolean> {

    MarkStrangerConversationReadHandler(IRequestListener<Boolean> requestListener) {
        super(IMCMD.MARK_STRANGER_CONVERSATION_READ.getValue(), requestListener);
    }

    /**
     * Only the short id goes into the body; the inbox type is passed separately to sendRequest.
     */
    void markRead(int inboxType, long conversationShortId) {
        MarkStrangerConversationReadRequestBody body = new MarkStrangerConversationReadRequestBody.Builder().conversation_short_id(conversationShortId).build();
        RequestBody request = new RequestBody.Builder().mark_stranger_conversation_read_body(body).build();
        sendRequest(inboxType, request, null);
    }

    /**
     * The outcome comes from requestItem.isSuccess(), because the isSuccess override below accepts
     * every item; this branch is where failures reach the listener.
     */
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

    @Override
    protected boolean isSuccess(RequestItem requestItem) {
        return true;
    }
}
