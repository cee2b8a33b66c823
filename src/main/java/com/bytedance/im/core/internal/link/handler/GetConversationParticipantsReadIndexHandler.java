/*
 * Fetches the read index of each participant for one conversation that ConversationListModel
 * already holds. get looks the conversation up, builds the request body from its id, short id and
 * type, and sends it under the conversation's inbox. The conversation id goes along as a request
 * param. handleResponse passes the returned index list to the listener and reads that param back
 * for the monitor event.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.metric.IMMonitor;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.proto.ConversationRequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.ParticipantReadIndex;
import com.bytedance.im.core.proto.RequestBody;

import java.util.List;

/**
 * The read index of each member of a loaded conversation.
 */
final class GetConversationParticipantsReadIndexHandler extends IMBaseHandler<List<ParticipantReadIndex>> {

    GetConversationParticipantsReadIndexHandler(IRequestListener<List<ParticipantReadIndex>> listener) {
        super(IMCMD.GET_CONVERSATION_PARTICIPANTS_READ_INDEX.getValue(), listener);
    }

    void get(String conversationId) {
        Conversation conversation = ConversationListModel.inst().getConversation(conversationId);
        // A conversation that is not loaded in memory fails at once with
        // IM_LOCAL_CONVERSATION_NOT_EXIST, and nothing is sent.
        if (conversation == null) {
            callbackError(RequestItem.buildError(IMEnum.StatusCode.IM_LOCAL_CONVERSATION_NOT_EXIST));
            return;
        }
        ConversationRequestBody body = new ConversationRequestBody.Builder()
                .conversation_id(conversationId)
                .conversation_short_id(conversation.getConversationShortId())
                .conversation_type(conversation.getConversationType())
                .build();
        sendRequest(conversation.getInboxType(),
                new RequestBody.Builder().get_participants_read_index_body(body).build(), null, conversationId);
    }

    @Override
    protected void handleResponse(RequestItem item, Runnable doneCall) {
        // Success needs both the transport result and a non-null read-index body, so a reply
        // without that body goes to callbackError.
        boolean success = item.isSuccess() && isSuccess(item);
        if (success) {
            callbackResult(item.getResponse().body.get_participants_read_index_body.indexes, item);
        } else {
            callbackError(item);
        }
        doneCall.run();
        // This runs after doneCall, and getParams()[0] is the conversation id that get handed to
        // sendRequest.
        IMMonitor.wrapMonitor(item, success).putParam("conversation_id", item.getParams()[0]).monitor();
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return item.getResponse().body != null && item.getResponse().body.get_participants_read_index_body != null;
    }
}
