/*
 * Adds or replaces keys in a conversation's core ext with an UPSERT_CONVERSATION_CORE_EXT request.
 * upsertCoreExt resolves the conversation through find and returns -1 when it isn't found.
 * Otherwise it builds an UpsertConversationExtRequestBody with the conversation's id, short id,
 * type and the given map, and sends it with the inbox type, the callback and the conversation id.
 * The info override reads the updated conversation from the core-ext part of the response.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.queue.RequestCallback;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.proto.ConversationInfoV2;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;
import com.bytedance.im.core.proto.ResponseBody;
import com.bytedance.im.core.proto.UpsertConversationExtRequestBody;

import java.util.Map;

/**
 * 会话核心扩展: the given keys are added or replaced, the others stay.
 */
final class UpsertConversationCoreExtHandler extends ConversationEditHandler {

    UpsertConversationCoreExtHandler() {
        super(IMCMD.UPSERT_CONVERSATION_CORE_EXT.getValue());
    }

    UpsertConversationCoreExtHandler(IRequestListener<Conversation> listener) {
        super(IMCMD.UPSERT_CONVERSATION_CORE_EXT.getValue(), listener);
    }

    long upsertCoreExt(String conversationId, Map<String, String> ext, RequestCallback callback) {
        Conversation conversation = find(conversationId, callback);
        // No request is sent when find returns null; the caller sees -1.
        if (conversation == null) {
            return -1;
        }
        UpsertConversationExtRequestBody body = new UpsertConversationExtRequestBody.Builder()
                .conversation_id(conversationId)
                .conversation_short_id(conversation.getConversationShortId())
                .conversation_type(conversation.getConversationType())
                .ext(ext)
                .build();
        // The same body type serves the setting ext; the command and the RequestBody field set
        // here make it the core ext.
        return sendRequest(conversation.getInboxType(),
                new RequestBody.Builder().upsert_conversation_core_ext_body(body).build(), callback, conversationId);
    }

    @Override
    protected ConversationInfoV2 info(ResponseBody body) {
        // The core-ext answer arrives in upsert_conversation_core_ext_body.
        return body.upsert_conversation_core_ext_body;
    }
}
