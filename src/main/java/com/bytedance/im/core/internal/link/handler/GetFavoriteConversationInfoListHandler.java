/*
 * Requests one page of favorite conversations for an inbox, starting at the given cursor. The
 * listener goes to the ConversationPageHandler constructor and the builder to its request method;
 * this class only adds favorite(true) and the cursor.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.callback.IPageRequestListener;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.proto.GetConversationListRequestBody;

import java.util.List;

/**
 * 获取收藏会话列表
 */
final class GetFavoriteConversationInfoListHandler extends ConversationPageHandler {

    GetFavoriteConversationInfoListHandler(IPageRequestListener<List<Conversation>> listener) {
        super(listener);
    }

    void getFavorite(int inboxType, long cursor) {
        request(inboxType, new GetConversationListRequestBody.Builder().cursor(cursor).favorite(true));
    }
}
