/*
 * A serializable bean holding a conversation's ids and one status int, with no logic of its own.
 */
package com.bytedance.im.core.model;

import java.io.Serializable;

/**
 * Tells the other side of a conversation that the user is typing (status 1) or stopped (0).
 */
public class InputStatusAction implements Serializable {

    private String conversationId;
    /**
     * Carries both id forms of the conversation, like Message and Conversation.
     */
    private long conversationShortId;
    private int conversationType;
    private int inboxType;
    /**
     * Defaults to 0, so a new action means "stopped" until setStatus(1) is called.
     */
    private int status;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
