/*
 * Asks the server for the user count of a list of conversations and writes each count into the
 * matching Conversation as its member count. get collects the ids and passes the same list object
 * as a request param. handleResponse reads that list back, updates it in place and returns it to
 * the listener, so the caller's own Conversation objects are changed.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.proto.GetConversationUserCountRequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The current user count of each conversation; each conversation given takes its count as its
 * member count, and the listener gets them back.
 */
final class GetUserCountHandler extends IMBaseHandler<List<Conversation>> {

    GetUserCountHandler(IRequestListener<List<Conversation>> listener) {
        super(IMCMD.GET_CONVERSATION_USER_COUNT.getValue(), listener);
    }

    void get(int inboxType, List<Conversation> conversations) {
        // A null or empty list fails at once with IM_ILLEGAL_PARAMETERS and sends nothing.
        if (conversations == null || conversations.isEmpty()) {
            callbackError(RequestItem.buildError(IMEnum.StatusCode.IM_ILLEGAL_PARAMETERS));
            return;
        }
        List<String> ids = new ArrayList<>();
        for (Conversation conversation : conversations) {
            ids.add(conversation.getConversationId());
        }
        GetConversationUserCountRequestBody body = new GetConversationUserCountRequestBody.Builder()
                .conversation_ids(ids)
                .build();
        sendRequest(inboxType, new RequestBody.Builder().get_conversation_user_count_body(body).build(), null,
                conversations);
    }

    @Override
    protected void handleResponse(RequestItem item, Runnable doneCall) {
        // This unchecked cast recovers the list stored by get, which is the same list the caller
        // gave.
        List<Conversation> conversations = (List<Conversation>) item.getParams()[0];
        if (item.isSuccess() && isSuccess(item)) {
            Map<String, Integer> counts = item.getResponse().body.get_conversation_user_count_body.user_counts;
            for (Conversation conversation : conversations) {
                // Conversations missing from the reply keep their old member count. For example,
                // ids a and b with counts {a=5} set a to 5 and leave b as it was.
                Integer count = counts.get(conversation.getConversationId());
                if (count != null) {
                    conversation.setMemberCount(count);
                }
            }
            callbackResult(conversations, item);
        } else {
            callbackError(item);
        }
        doneCall.run();
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return item.getResponse().body != null && item.getResponse().body.get_conversation_user_count_body != null;
    }
}
