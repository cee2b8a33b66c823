/*
 * Gives every IConversationListObserver callback shown here an empty body, so a subclass overrides
 * only the conversation events it needs.
 */
package com.bytedance.ttim;

import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.IConversationListObserver;
import com.bytedance.im.core.model.Member;

import java.util.List;
import java.util.Map;

/**
 * ConversationUtil.getAllConversations subclasses it anonymously and overrides only
 * onQueryConversation.
 */
public class ConversationListObserver extends IConversationListObserver {
    @Override
    public void onCreateConversation(Conversation conversation) {
    }

    @Override
    public void onUpdateConversation(Conversation conversation) {
    }

    @Override
    public void onDeleteConversation(Conversation conversation) {
    }

    @Override
    public void onLeaveConversation(Conversation conversation) {
    }

    @Override
    public void onDissolveConversation(Conversation conversation) {
    }

    @Override
    public void onQueryConversation(Map<String, Conversation> originCodeConversationMap) {
    }

    @Override
    public void onLoadMember(String conversationId, List<Member> members) {
    }

    @Override
    public void onAddMembers(List<Member> members) {
    }

    @Override
    public void onUpdateMembers(List<Member> members) {
    }

    @Override
    public void onRemoveMembers(List<Member> members) {
    }
}
