/*
 * A serializable bean for one property message. It carries a uuid, the conversation as string id,
 * short id and type, a message type, a content string, an extension map, a creation time and a
 * sender id. It has only plain getters and setters, with no checks or derived values. Every field
 * starts at its Java default until set.
 */
package com.bytedance.im.core.model;

import java.io.Serializable;
import java.util.Map;

/**
 * A message that is not shown itself but sets properties, synced to the user's other devices.
 */
public class PropertyMsg implements Serializable {

    /**
     * Nothing here generates or checks this value. Whatever is set is kept.
     */
    private String uuid;
    private String conversationId;
    private long conversationShortId;
    private int conversationType;
    private int msgType;
    private String content;
    /**
     * Stored as given, not copied, so later changes to the caller's map show through getExt.
     */
    private Map<String, String> ext;
    private long createdAt;
    /**
     * The sender is held as a numeric id, not a name.
     */
    private long sender;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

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

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Map<String, String> getExt() {
        return ext;
    }

    public void setExt(Map<String, String> ext) {
        this.ext = ext;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getSender() {
        return sender;
    }

    public void setSender(long sender) {
        this.sender = sender;
    }
}
