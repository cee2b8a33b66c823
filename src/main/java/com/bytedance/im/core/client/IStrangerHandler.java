package com.bytedance.im.core.client;

import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.Message;

import java.util.List;

/**
 * What a stranger-inbox page hears from StrangerModel.
 */
public interface IStrangerHandler {

    void onInitConversation(List<Conversation> conversations);

    void onAppendConversation(List<Conversation> conversations);

    /**
     * @param firstPage whether the first page failed, rather than a later one
     */
    void onLoadConversationFail(boolean firstPage);

    void onDeleteConversation(String conversationId);

    void onDeleteMessage(Conversation conversation, Message message);

    void onTotalUnreadRefresh(int totalUnreadCount);

    void onNewMessage(Message message);
}
