/*
 * A serializable bean with no logic. IMessageObserver receives lists of these, grouped by key in
 * maps, for a message's properties before and after a change.
 */
package com.bytedance.im.core.model;

import java.io.Serializable;

/**
 * One value a user set under a key on a message (a reaction, for example).
 */
public class LocalPropertyItem implements Serializable {

    private String key;
    private String value;
    /**
     * The user is kept both as a numeric uid and as secUid, the same pair Member and Message
     * carry.
     */
    private long uid;
    private String secUid;
    private String idempotentId;
    /**
     * Stays 0 until setCreatedTime is called.
     */
    private long createdTime;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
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

    public String getIdempotentId() {
        return idempotentId;
    }

    public void setIdempotentId(String idempotentId) {
        this.idempotentId = idempotentId;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
}
