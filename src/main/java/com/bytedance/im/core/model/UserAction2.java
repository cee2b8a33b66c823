/*
 * Gson-mapped record of a user action with an enum action type and a string map of extras, built
 * through Builder and sent via IMHandlerCenter.sendUserAction2 with no callback. As in UserAction,
 * build() hands out the builder's single instance rather than a copy.
 */
package com.bytedance.im.core.model;

import android.text.TextUtils;

import com.bytedance.im.core.internal.link.handler.IMHandlerCenter;
import com.bytedance.im.core.proto.UserActionType;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户行为
 */
public final class UserAction2 {
    @SerializedName("action_type")
    private UserActionType actionType;
    @SerializedName("conversation_id")
    private String conversationId;
    @SerializedName("extra")
    private Map<String, String> extra;

    private UserAction2() {
    }

    public String getConversationId() {
        return conversationId;
    }

    public UserActionType getActionType() {
        return actionType;
    }

    public Map<String, String> getExtra() {
        // A null extra yields a fresh empty HashMap on each call, so entries put into it are not
        // kept by this object.
        return extra == null ? new HashMap<String, String>() : extra;
    }

    public boolean isLegal() {
        return !TextUtils.isEmpty(conversationId);
    }

    public static final class Builder {
        private final UserAction2 action = new UserAction2();

        /**
         * Stores the id as given, so null or empty leaves the action failing isLegal.
         */
        public Builder conversation(String conversationId) {
            action.conversationId = conversationId;
            return this;
        }

        public Builder conversation(final Conversation conv) {
            // A null conversation sets the id to "", which isLegal rejects.
            action.conversationId = conv == null ? "" : conv.getConversationId();
            return this;
        }

        public Builder actionType(UserActionType actionType) {
            action.actionType = actionType;
            return this;
        }

        public Builder extra(Map<String, String> extra) {
            action.extra = extra;
            return this;
        }

        public UserAction2 build() {
            return action;
        }

        public void send() {
            // Sends the builder's instance without requiring build(). The null callback means the
            // result is not returned to the caller.
            IMHandlerCenter.inst().sendUserAction2(action, null);
        }
    }

}
