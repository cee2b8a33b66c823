/*
 * Implements every IMessageObserver callback with an empty body, so an instance ignores all
 * message events and a subclass can override only the callbacks it needs. It follows the same
 * pattern ConversationListObserver uses for conversation events.
 */
package com.bytedance.ttim;

import com.bytedance.im.core.model.IMessageObserver;
import com.bytedance.im.core.model.LocalPropertyItem;
import com.bytedance.im.core.model.Message;
import com.bytedance.im.core.model.ModifyMsgPropertyMsg;
import com.bytedance.im.core.model.PropertyMsg;

import java.util.List;
import java.util.Map;

/**
 * Implements the IMessageObserver interface instead of extending a class, and all thirteen
 * overrides here are empty, so registering a plain instance has no effect.
 */
public class MessageObserver implements IMessageObserver {


    @Override
    public void onGetMessage(List<Message> list) {

    }

    @Override
    public void onLoadMore(List<Message> list) {

    }

    @Override
    public void onSendMessage(int code, Message message) {

    }

    @Override
    public void onGetPropertyMsg(List<PropertyMsg> list) {

    }

    @Override
    public void onSendPropertyMsg(int code, PropertyMsg propertyMsg) {

    }

    @Override
    public void onUpdateMessage(List<Message> list) {

    }

    @Override
    public void onDelMessage(Message message) {

    }

    @Override
    public void onClearMessage(String conversationId, boolean deleteConversation) {

    }

    @Override
    public void onGetModifyPropertyMsg(Message message, Map<String, List<LocalPropertyItem>> oldProperties, Map<String, List<LocalPropertyItem>> newProperties) {

    }

    @Override
    public void onSendModifyPropertyMsg(int code, ModifyMsgPropertyMsg modifyMsg) {

    }

    @Override
    public void onRecallMessage(Message message) {

    }

    @Override
    public void onQueryMessage(List<Message> list, int unreadCount) {

    }

    @Override
    public void onAddMessage(int code, Message message) {

    }
}
