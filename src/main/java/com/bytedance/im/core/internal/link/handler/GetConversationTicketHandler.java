/*
 * Requests a conversation ticket for an index range in a given inbox and passes the ticket string
 * from the reply to the listener. getTicket sends the request with no extra params. handleResponse
 * judges success from both the item and the presence of the ticket body, and unlike the other
 * handlers here that record monitor events it records none.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.proto.GetConversationTicketRequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;

/**
 * 获取会话ticket for the index range; the listener gets the ticket.
 */
final class GetConversationTicketHandler extends IMBaseHandler<String> {

    GetConversationTicketHandler(IRequestListener<String> listener) {
        super(IMCMD.GET_CONVERSATION_TICKET.getValue(), listener);
    }

    void getTicket(int inboxType, long minIndex, long maxIndex) {
        GetConversationTicketRequestBody body = new GetConversationTicketRequestBody.Builder()
                .min_index(minIndex)
                .max_index(maxIndex)
                .build();
        sendRequest(inboxType, new RequestBody.Builder().get_conversation_ticket_body(body).build(), null);
    }

    @Override
    protected void handleResponse(RequestItem item, Runnable doneCall) {
        // A missing ticket body counts as failure even when the transport succeeded, and doneCall
        // runs on either branch.
        if (item.isSuccess() && isSuccess(item)) {
            callbackResult(item.getResponse().body.get_conversation_ticket_body.ticket, item);
        } else {
            callbackError(item);
        }
        doneCall.run();
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return item.getResponse().body != null && item.getResponse().body.get_conversation_ticket_body != null;
    }
}
