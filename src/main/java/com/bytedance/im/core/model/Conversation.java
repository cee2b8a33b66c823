/*
 * A serializable bean of one conversation's state, with one derived check, isTemp, which reads the
 * short id. ConversationListModel caches these by conversationId. It orders them by the stick-top
 * flag in settingInfo, then by updatedTime.
 */
package com.bytedance.im.core.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One conversation as stored locally. Gson sends it to the Dart side as it is, so the field names
 * are that side's keys.
 */
public class Conversation implements Serializable {

    private String conversationId;
    /**
     * Stays 0 until the server's id is set. isTemp reads 0 or below as a conversation the server
     * does not know yet.
     */
    private long conversationShortId;
    private int conversationType;
    private int inboxType;
    /**
     * ConversationListModel sorts by this value, largest first, once stuck-on-top conversations
     * have been placed ahead.
     */
    private long updatedTime;
    private long unreadCount;
    private long readIndex;
    private long lastMessageIndex;
    private Message lastMessage;
    private int memberCount;
    /**
     * The Dart side reads this under the field's own name, isMember. The getter is isMember() and
     * the setter is setIsMember.
     */
    private boolean isMember;
    private int status;
    private String draftContent;
    private long draftTime;
    /**
     * May be null; ConversationListModel then treats the conversation as not stuck on top.
     */
    private ConversationSettingInfo settingInfo;
    /**
     * Null until set. Unlike Message.getLocalExt, the getter here never creates an empty map, so
     * callers must check for null.
     */
    private Map<String, String> localExt;
    /**
     * Null until set, not an empty list.
     */
    private List<Message> unreadSelfMentionedMessages;

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public long getConversationShortId() {
        return conversationShortId;
    }

    public void setConversationShortId(long conversationShortId) {
        this.conversationShortId = conversationShortId;
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public int getInboxType() {
        return inboxType;
    }

    public void setInboxType(int inboxType) {
        this.inboxType = inboxType;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public long getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getReadIndex() {
        return readIndex;
    }

    public void setReadIndex(long readIndex) {
        this.readIndex = readIndex;
    }

    public long getLastMessageIndex() {
        return lastMessageIndex;
    }

    public void setLastMessageIndex(long lastMessageIndex) {
        this.lastMessageIndex = lastMessageIndex;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public boolean isMember() {
        return isMember;
    }

    public void setIsMember(boolean isMember) {
        this.isMember = isMember;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDraftContent() {
        return draftContent;
    }

    public void setDraftContent(String draftContent) {
        this.draftContent = draftContent;
    }

    public long getDraftTime() {
        return draftTime;
    }

    public void setDraftTime(long draftTime) {
        this.draftTime = draftTime;
    }

    public ConversationSettingInfo getSettingInfo() {
        return settingInfo;
    }

    public void setSettingInfo(ConversationSettingInfo settingInfo) {
        this.settingInfo = settingInfo;
    }

    public Map<String, String> getLocalExt() {
        return localExt;
    }

    public void setLocalExt(Map<String, String> localExt) {
        this.localExt = localExt;
    }

    public List<Message> getUnreadSelfMentionedMessages() {
        return unreadSelfMentionedMessages;
    }

    public void setUnreadSelfMentionedMessages(List<Message> unreadSelfMentionedMessages) {
        this.unreadSelfMentionedMessages = unreadSelfMentionedMessages;
    }

    /**
     * A conversation the server has not given a short id yet exists only here, so there is
     * nothing to tell the server about it.
     */
    public boolean isTemp() {
        // 0 and any negative id both count. A new Conversation, whose short id defaults to 0, is
        // temp until setConversationShortId gets a positive value.
        return conversationShortId <= 0;
    }
}
