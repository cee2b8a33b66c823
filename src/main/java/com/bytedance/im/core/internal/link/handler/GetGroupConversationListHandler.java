/*
 * Requests one page of conversations of a single conversation type, starting at a cursor, through
 * ConversationPageHandler.request.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.callback.IPageRequestListener;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.proto.GetConversationListRequestBody;

import java.util.List;

/**
 * 获取某类型的会话列表
 */
final class GetGroupConversationListHandler extends ConversationPageHandler {

    /**
     * Set once in the constructor and added to every request this instance sends, so one handler
     * serves only one type.
     */
    private final int mConversationType;

    GetGroupConversationListHandler(IPageRequestListener<List<Conversation>> listener, int conversationType) {
        super(listener);
        mConversationType = conversationType;
    }

    void getGroupConversationList(int inboxType, long cursor) {
        request(inboxType, new GetConversationListRequestBody.Builder().cursor(cursor)
                .conversation_type(mConversationType));
    }
}
