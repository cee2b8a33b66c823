/*
 * Requests one page of stick-on-top conversations for an inbox from the given cursor.
 * ConversationPageHandler gets the listener and the builder, and this class only adds
 * stick_on_top(true).
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.callback.IPageRequestListener;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.proto.GetConversationListRequestBody;

import java.util.List;

/**
 * 获取置顶会话列表
 */
final class GetTopConversationInfoListHandler extends ConversationPageHandler {

    GetTopConversationInfoListHandler(IPageRequestListener<List<Conversation>> listener) {
        super(listener);
    }

    void getTop(int inboxType, long cursor) {
        request(inboxType, new GetConversationListRequestBody.Builder().cursor(cursor).stick_on_top(true));
    }
}
