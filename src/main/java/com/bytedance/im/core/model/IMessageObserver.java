/*
 * Declares thirteen callbacks with no default bodies, so an implementer must supply every one.
 * Send callbacks pass a code with the item, while load and update callbacks pass lists.
 */
package com.bytedance.im.core.model;

import java.util.List;
import java.util.Map;

/**
 * Message events of one conversation's message list, or of every conversation for a global
 * observer.
 */
public interface IMessageObserver {

    void onGetMessage(List<Message> list);

    void onLoadMore(List<Message> list);

    void onSendMessage(int code, Message message);

    void onGetPropertyMsg(List<PropertyMsg> list);

    void onSendPropertyMsg(int code, PropertyMsg propertyMsg);

    void onUpdateMessage(List<Message> list);

    void onDelMessage(Message message);

    void onClearMessage(String conversationId, boolean deleteConversation);

    /**
     * Gets the message's property maps before and after the change, each mapping a key to the
     * items set under it.
     */
    void onGetModifyPropertyMsg(Message message, Map<String, List<LocalPropertyItem>> oldProperties,
                                Map<String, List<LocalPropertyItem>> newProperties);

    void onSendModifyPropertyMsg(int code, ModifyMsgPropertyMsg modifyMsg);

    void onRecallMessage(Message message);

    /**
     * Passes the queried messages together with an unread count for them.
     */
    void onQueryMessage(List<Message> list, int unreadCount);

    void onAddMessage(int code, Message message);
}
