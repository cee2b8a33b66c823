/*
 * Edits one core field of a conversation: its name, icon, description or notice. Each public
 * updater seeds a SetConversationCoreInfoRequestBody builder with just its field, then shares
 * update. update resolves the conversation through find, adds its id, short id and type, and sends
 * with the conversation's inbox type. The caller's callback and the conversation id go with the
 * request. The info override points at the core-info part of a ResponseBody.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.queue.RequestCallback;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.proto.ConversationInfoV2;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;
import com.bytedance.im.core.proto.ResponseBody;
import com.bytedance.im.core.proto.SetConversationCoreInfoRequestBody;

/**
 * 会话核心信息: name, icon, description, notice.
 */
final class SetConversationCoreHandler extends ConversationEditHandler {

    /**
     * Without a listener, results reach only the per-call RequestCallback.
     */
    SetConversationCoreHandler() {
        super(IMCMD.SET_CONVERSATION_CORE_INFO.getValue());
    }

    SetConversationCoreHandler(IRequestListener<Conversation> listener) {
        super(IMCMD.SET_CONVERSATION_CORE_INFO.getValue(), listener);
    }

    /**
     * Returns -1 when the conversation isn't found, otherwise whatever sendRequest returns.
     */
    long updateName(String conversationId, String name, RequestCallback callback) {
        return update(conversationId, callback, new SetConversationCoreInfoRequestBody.Builder().name(name));
    }

    long updateIcon(String conversationId, String icon, RequestCallback callback) {
        return update(conversationId, callback, new SetConversationCoreInfoRequestBody.Builder().icon(icon));
    }

    long updateDesc(String conversationId, String desc, RequestCallback callback) {
        return update(conversationId, callback, new SetConversationCoreInfoRequestBody.Builder().desc(desc));
    }

    long updateNotice(String conversationId, String notice, RequestCallback callback) {
        return update(conversationId, callback, new SetConversationCoreInfoRequestBody.Builder().notice(notice));
    }

    /**
     * The builder arrives with only the changed field set, so the other core fields stay absent
     * from the request.
     */
    private long update(String conversationId, RequestCallback callback, SetConversationCoreInfoRequestBody.Builder builder) {
        Conversation conversation = find(conversationId, callback);
        // A null from find ends the call with -1 before any request is built.
        if (conversation == null) {
            return -1;
        }
        SetConversationCoreInfoRequestBody body = builder.conversation_id(conversationId)
                .conversation_short_id(conversation.getConversationShortId())
                .conversation_type(conversation.getConversationType())
                .build();
        // The conversation id is passed as the request's parameter after the callback.
        return sendRequest(conversation.getInboxType(),
                new RequestBody.Builder().set_conversation_core_info_body(body).build(), callback, conversationId);
    }

    @Override
    protected ConversationInfoV2 info(ResponseBody body) {
        // The answer to this command carries the conversation in set_conversation_core_info_body.
        return body.set_conversation_core_info_body;
    }
}
