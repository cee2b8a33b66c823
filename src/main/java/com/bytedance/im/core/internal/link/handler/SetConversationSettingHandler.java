/*
 * Changes one conversation setting: stick on top, mute or favorite. Each boolean is mapped to the
 * matching IMEnum ON or OFF state in a SetConversationSettingInfoRequestBody builder. The shared
 * set method adds the conversation's id, short id and type, then sends with its inbox type, the
 * callback and the conversation id. info picks the setting-info part of the response. touch
 * returns true only for a stick-on-top request when the client option updateTimeWhenStickTop is
 * set.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMClient;
import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.queue.RequestCallback;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.proto.ConversationInfoV2;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;
import com.bytedance.im.core.proto.ResponseBody;
import com.bytedance.im.core.proto.SetConversationSettingInfoRequestBody;

/**
 * 会话设置: stick on top, mute, favorite.
 */
final class SetConversationSettingHandler extends ConversationEditHandler {

    SetConversationSettingHandler() {
        super(IMCMD.SET_CONVERSATION_SETTING_INFO.getValue());
    }

    SetConversationSettingHandler(IRequestListener<Conversation> listener) {
        super(IMCMD.SET_CONVERSATION_SETTING_INFO.getValue(), listener);
    }

    /**
     * Returns -1 if the conversation isn't found, else sendRequest's value; true becomes
     * StickTopState.ON.
     */
    long changeStickTop(String conversationId, boolean top, RequestCallback callback) {
        return set(conversationId, callback, new SetConversationSettingInfoRequestBody.Builder()
                .stick_on_top(top ? IMEnum.StickTopState.ON : IMEnum.StickTopState.OFF));
    }

    /**
     * Same flow as changeStickTop, with the mute field set instead.
     */
    long changeMute(String conversationId, boolean mute, RequestCallback callback) {
        return set(conversationId, callback, new SetConversationSettingInfoRequestBody.Builder()
                .mute(mute ? IMEnum.MuteState.ON : IMEnum.MuteState.OFF));
    }

    /**
     * Favorite has no callback, and the id from set is dropped, so callers can't follow this
     * request.
     */
    void changeFavorite(String conversationId, boolean favorite) {
        set(conversationId, null, new SetConversationSettingInfoRequestBody.Builder()
                .favorite(favorite ? IMEnum.FavoriteState.ON : IMEnum.FavoriteState.OFF));
    }

    private long set(String conversationId, RequestCallback callback, SetConversationSettingInfoRequestBody.Builder builder) {
        Conversation conversation = find(conversationId, callback);
        // A missing conversation stops here with -1 and nothing is sent.
        if (conversation == null) {
            return -1;
        }
        SetConversationSettingInfoRequestBody body = builder.conversation_id(conversationId)
                .conversation_short_id(conversation.getConversationShortId())
                .conversation_type(conversation.getConversationType())
                .build();
        return sendRequest(conversation.getInboxType(),
                new RequestBody.Builder().set_conversation_setting_info_body(body).build(), callback, conversationId);
    }

    @Override
    protected ConversationInfoV2 info(ResponseBody body) {
        // Setting changes come back in set_conversation_setting_info_body.
        return body.set_conversation_setting_info_body;
    }

    @Override
    protected boolean touch(RequestItem item) {
        // Reads the request, not the response. With the option on, a stick-top change gives true
        // and a mute change gives false; with the option off, every change gives false.
        return IMClient.inst().getOptions().updateTimeWhenStickTop
                && item.getRequest().body.set_conversation_setting_info_body.stick_on_top != null;
    }
}
