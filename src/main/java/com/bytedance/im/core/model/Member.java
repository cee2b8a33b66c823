/*
 * A serializable bean of one member's conversation, user ids, role, alias and sort order, with no
 * logic of its own.
 */
package com.bytedance.im.core.model;

import java.io.Serializable;

/**
 * One member of a conversation. A role other than 0 marks an owner or a manager.
 */
public class Member implements Serializable {

    /**
     * ConversationListModel.onAddMembers passes lists of these to observers unchanged.
     */
    private String conversationId;
    private long uid;
    private String secUid;
    /**
     * Defaults to 0 until setRole is called, so a new Member counts as neither owner nor manager.
     */
    private int role;
    private String alias;
    private long sortOrder;

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getSecUid() {
        return secUid;
    }

    public void setSecUid(String secUid) {
        this.secUid = secUid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public long getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }
}
