/*
 * Holds one conversation's settings: a version, stick-top, mute and favorite flags stored as ints,
 * and a string map of extension values. The map can be read or set either as a map or as a string
 * converted by ConvertUtils.
 */
package com.bytedance.im.core.model;

import com.bytedance.im.core.internal.utils.ConvertUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ConversationSettingInfo implements Serializable {

    private String conversationId;
    private long version;
    private int stickTop;  // 是否置顶
    private int mute; // 是否免打扰；
    private int favor; // 是否收藏；
    private Map<String, String> ext;

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * True only when the stored int is exactly 1. Any other value, such as 2 or -1, counts as
     * false, and isMute and isFavor follow the same rule.
     */
    public boolean isStickTop() {
        return stickTop == 1;
    }

    public int getStickTop() {
        return stickTop;
    }

    public void setStickTop(int stickTop) {
        this.stickTop = stickTop;
    }

    public boolean isMute() {
        return mute == 1;
    }

    public int getMute() {
        return mute;
    }

    public void setMute(int muted) {
        this.mute = muted;
    }

    public boolean isFavor() {
        return favor == 1;
    }

    public int getFavor() {
        return favor;
    }

    public void setFavor(int favored) {
        this.favor = favored;
    }

    public String getExtStr() {
        return ConvertUtils.convertMap(ext);
    }

    public void setExtStr(String extStr) {
        this.ext = ConvertUtils.convertMap(extStr);
    }

    /**
     * Creates an empty HashMap on first use so callers never get null. It returns the held map
     * itself, so a caller's edits change this object's ext.
     */
    public synchronized Map<String, String> getExt() {
        if (ext == null) {
            ext = new HashMap<>();
        }
        return ext;
    }

    public void setExt(Map<String, String> ext) {
        this.ext = ext;
    }
}
