/*
 * Gson-mapped record of a user action on a conversation, filled through Builder and sent by
 * IMHandlerCenter.sendUserAction with no callback. The builder owns one instance and build()
 * returns that same object, so builder calls made after build() still change it.
 */
package com.bytedance.im.core.model;

import android.text.TextUtils;

import com.bytedance.im.core.internal.link.handler.IMHandlerCenter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户行为
 */
@Deprecated
public final class UserAction {
    /**
     * Fixed at 12 with no setter, so every instance serializes the same command_type.
     */
    @SerializedName("command_type")
    private int cmdType = 12;
    @SerializedName("action_type")
    private int actionType;
    @SerializedName("conversation_id")
    private String conversationId;
    @SerializedName("conversation_type")
    private int conversationType;
    @SerializedName("inbox_type")
    private int inboxType;
    @SerializedName("extra")
    private Serializable extra;

    private UserAction() {
    }

    public static final class Builder {
        private final UserAction action = new UserAction();

        /**
         * The conversation must be non-null, since it is dereferenced directly. It fills the id,
         * type and inbox type in one step.
         */
        public Builder conversation(final Conversation conversation) {
            action.conversationId = conversation.getConversationId();
            action.conversationType = conversation.getConversationType();
            action.inboxType = conversation.getInboxType();
            return this;
        }

        public Builder actionType(final int actionType) {
            action.actionType = actionType;
            return this;
        }

        public Builder extra(final Serializable extra) {
            action.extra = extra;
            return this;
        }

        public UserAction build() {
            return action;
        }

        @Deprecated
        public void send() {
            // Sends the builder's instance directly, so build() is not needed first. The null
            // callback means the outcome is not reported back.
            IMHandlerCenter.inst().sendUserAction(action, null);
        }
    }

    public String getConversationId() {
        return conversationId;
    }

    public int getActionType() {
        return actionType;
    }

    public Serializable getExtra() {
        return extra;
    }

    /**
     * Legal only when a conversation with a non-empty id was set. Without one, the id stays null.
     */
    public boolean isLegal() {
        return !TextUtils.isEmpty(conversationId);
    }

}
