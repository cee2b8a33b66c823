package com.bytedance.im.core.model;

import java.util.List;

/**
 * Conversation and member events. ConversationModel forwards each to its single registered
 * observer, and queryMemberList reports local members through onLoadMember.
 */
public interface IConversationObserver {

    /**
     * 会话新增
     *
     * @param conversation 新增的会话
     */
    void onCreateConversation(Conversation conversation);

    /**
     * 会话删除
     *
     * @param conversation 删除的会话
     */
    void onDeleteConversation(Conversation conversation);

    /**
     * 会话更新
     *
     * @param conversation 更新的会话
     */
    void onUpdateConversation(Conversation conversation);

    /**
     * 退群
     */
    void onLeaveConversation(Conversation conversation);

    /**
     * 解散群
     */
    void onDissolveConversation(Conversation conversation);

    /**
     * 加载群成员
     *
     * @param conversationId 会话id
     * @param memberList     成员列表
     */
    void onLoadMember(String conversationId, List<Member> memberList);

    /**
     * 更新成员信息
     * @param memberList 成员列表
     */
    void onUpdateMembers(List<Member> memberList);

    /**
     * 加群
     *
     * @param memberList 加群的成员信息
     */
    void onAddMembers(List<Member> memberList);

    /**
     * 踢群
     *
     * @param memberList 踢群的成员信息
     */
    void onRemoveMembers(List<Member> memberList);
}
