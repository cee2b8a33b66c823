/*
 * A serializable message bean whose two ext maps are created on first use. Its helpers parse
 * mentions out of ext and compare the sender with the signed-in uid that IMClient's bridge
 * reports. The Builder fills in the conversation fields, type and content. build() then sets a new
 * uuid, the current time, the current user as sender, and pending and read status.
 */
package com.bytedance.im.core.model;

import android.text.TextUtils;

import com.bytedance.im.core.client.IMClient;
import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.IMInfoKeys;
import com.bytedance.im.core.internal.IMConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One message. uuid is the client's id, msgId the server's once it is sent; index is the
 * message's place in its conversation on the server. Gson sends it to the Dart side as it is, so
 * the field names are that side's keys.
 */
public class Message implements Serializable {

    private String uuid;
    private long msgId;
    private String conversationId;
    private long conversationShortId;
    private int conversationType;
    private int msgType;
    private String content;
    /**
     * Created by getExt on first use. setExt may put null back, and the next getExt call replaces
     * it with an empty map.
     */
    private Map<String, String> ext;
    private Map<String, String> localExt;
    /**
     * Wall-clock milliseconds when built with the Builder.
     */
    private long createdAt;
    private long index;
    private long sender;
    private int msgStatus;
    private int readStatus;
    private List<Attachment> attachments;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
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

    /**
     * Never null: callers put into the returned map.
     */
    public synchronized Map<String, String> getExt() {
        // synchronized so two threads making the first call share one map instead of each creating
        // its own.
        if (ext == null) {
            ext = new HashMap<>();
        }
        return ext;
    }

    public void setExt(Map<String, String> ext) {
        this.ext = ext;
    }

    public void putExt(Map<String, String> map) {
        // Skips null and the map's own instance, so putExt(getExt()) does nothing.
        if (map != null && map != getExt()) {
            getExt().putAll(map);
        }
    }

    public synchronized Map<String, String> getLocalExt() {
        if (localExt == null) {
            localExt = new HashMap<>();
        }
        return localExt;
    }

    public void setLocalExt(Map<String, String> localExt) {
        this.localExt = localExt;
    }

    public void addLocalExt(String key, String value) {
        // Goes through getLocalExt so the map exists before the put.
        getLocalExt().put(key, value);
    }

    public void clearLocalExt(String key) {
        // Removing a key that is absent does nothing, but the map is still created.
        getLocalExt().remove(key);
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public long getSender() {
        return sender;
    }

    public void setSender(long sender) {
        this.sender = sender;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public boolean isSelf() {
        // Reads the bridge's uid on every call rather than storing it.
        return sender == IMClient.inst().getBridge().getUid();
    }

    /**
     * The mentioned uids, kept in ext under "s:mentioned_users" as "uid,uid,..."; null when the
     * message mentions nobody.
     */
    public List<Long> getMentionIds() {
        // Reads the field directly, not getExt(), so asking never creates an empty ext map.
        String ids = ext == null ? null : ext.get(IMInfoKeys.SDK_MENTION_USER);
        // Both null and "" return null, never an empty list.
        if (TextUtils.isEmpty(ids)) {
            return null;
        }
        List<Long> list = new ArrayList<>();
        // "12, 34" splits into "12" and " 34", which trim to 12 and 34. "12,,34" gives an empty
        // piece, and parseLong throws NumberFormatException on it.
        for (String id : ids.split(",")) {
            list.add(Long.parseLong(id.trim()));
        }
        return list;
    }

    /**
     * Whether the message mentions the current user, by uid or by mentioning everyone.
     */
    public boolean isMention() {
        List<Long> ids = getMentionIds();
        // The uid is boxed to a Long, so contains matches by value. The cast makes the mention-all
        // constant a Long as well; an Integer would never equal any element.
        return ids != null && (ids.contains(IMClient.inst().getBridge().getUid())
                || ids.contains((long) IMConstants.MENTIONED_ID_ALL));
    }

    public static final class Builder {
        /**
         * One Message per Builder: each build() call stamps and returns this same instance again.
         */
        private final Message message = new Message();

        public Builder conversation(Conversation conversation) {
            // A null conversation leaves the three fields at their defaults: a null id, short id 0
            // and type 0.
            if (conversation != null) {
                message.conversationId = conversation.getConversationId();
                message.conversationShortId = conversation.getConversationShortId();
                message.conversationType = conversation.getConversationType();
            }
            return this;
        }

        public Builder msgType(int msgType) {
            message.msgType = msgType;
            return this;
        }

        public Builder content(String content) {
            message.content = content;
            return this;
        }

        /**
         * A new message of the current user, not sent yet and read by its sender.
         */
        public Message build() {
            // The chained setters never touch these five fields, so build() sets them without
            // overwriting a caller's value.
            message.uuid = UUID.randomUUID().toString();
            // Wall-clock time, unlike the uptime clock IMMonitor uses for request durations.
            message.createdAt = System.currentTimeMillis();
            message.sender = IMClient.inst().getBridge().getUid();
            message.msgStatus = IMEnum.SendMsgStatus.PENDING;
            message.readStatus = IMEnum.ReadStatus.READ;
            return message;
        }
    }
}
