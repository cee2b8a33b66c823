/*
 * A serializable bean for one change to one message's properties. It names the conversation by
 * string id, short id and type, and the message by id and uuid. Nothing is validated, and every
 * field starts at its Java default until set.
 */
package com.bytedance.im.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * A change of a message's properties: the items to add, or to remove when remove is set.
 */
public class ModifyMsgPropertyMsg implements Serializable {

    private String conversationId;
    private long conversationShortId;
    private int conversationType;
    private long messageId;
    private String messageUuid;
    /**
     * When false, the items are additions. When true, the same items are removals.
     */
    private boolean remove;
    /**
     * Null until set. The setter keeps the caller's list as passed.
     */
    private List<LocalPropertyItem> items;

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

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public String getMessageUuid() {
        return messageUuid;
    }

    public void setMessageUuid(String messageUuid) {
        this.messageUuid = messageUuid;
    }

    public boolean isRemove() {
        return remove;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    public List<LocalPropertyItem> getItems() {
        return items;
    }

    public void setItems(List<LocalPropertyItem> items) {
        this.items = items;
    }
}
