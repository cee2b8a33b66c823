/*
 * Fetches one page of stranger conversations for an inbox over HTTP and turns each reply entry
 * into a Conversation for the page listener, saving nothing. Each entry gets its unread count and,
 * when present, its last message together with that message's index and time. The total stranger
 * unread count is pushed to StrangerModel before the page is delivered.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMInfoKeys;
import com.bytedance.im.core.client.callback.IPageRequestListener;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.utils.ConvertUtils;
import com.bytedance.im.core.metric.IMMonitor;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.Message;
import com.bytedance.im.core.model.StrangerModel;
import com.bytedance.im.core.proto.GetStrangerConversationListRequestBody;
import com.bytedance.im.core.proto.GetStrangerConversationListResponseBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;
import com.bytedance.im.core.proto.StrangerConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取陌生人会话列表: one page of count conversations from the cursor, not stored; the stranger
 * inbox's unread count comes with it.
 */
final class GetStrangerConversationListHandler extends IMBaseHandler<List<Conversation>> {

    GetStrangerConversationListHandler(IPageRequestListener<List<Conversation>> listener) {
        super(IMCMD.GET_STRANGER_CONVERSATION_LIST.getValue(), listener);
    }

    void get(int inboxType, long cursor, long count) {
        GetStrangerConversationListRequestBody body = new GetStrangerConversationListRequestBody.Builder()
                .cursor(cursor)
                .count(count)
                .build();
        sendRequest(inboxType, new RequestBody.Builder().get_stranger_conversation_list_body(body).build(), null);
    }

    @Override
    protected void handleResponse(RequestItem item, Runnable doneCall) {
        boolean success = item.isSuccess() && isSuccess(item);
        if (success) {
            GetStrangerConversationListResponseBody body = item.getResponse().body.get_stranger_conversation_list_body;
            List<Conversation> list = new ArrayList<>();
            for (StrangerConversation sc : body.conversations) {
                Conversation conversation = ConvertUtils.convert(item.getRequest().inbox_type, null, sc.conversation, 0);
                // A missing unread count is treated as 0.
                conversation.setUnreadCount(sc.unread == null ? 0 : sc.unread);
                if (sc.last_message != null) {
                    // The value under IMInfoKeys.SDK_MSG_UUID in the message ext is passed as the
                    // first argument to convert. The conversation's updated time is then taken
                    // from the last message's creation time.
                    Message last = ConvertUtils.convert(sc.last_message.ext.get(IMInfoKeys.SDK_MSG_UUID), null,
                            sc.last_message, true, true);
                    conversation.setLastMessage(last);
                    conversation.setLastMessageIndex(last.getIndex());
                    conversation.setUpdatedTime(last.getCreatedAt());
                }
                list.add(conversation);
            }
            // StrangerModel is told only when the reply carries a total, and this happens before
            // the listener gets the page.
            if (body.total_unread_count != null) {
                StrangerModel.inst().notifyUnreadCountRefresh(body.total_unread_count);
            }
            // A null next_cursor becomes 0 and a null has_more becomes false, so the listener
            // always receives a cursor and a stop flag; for example, a final page with no cursor
            // is reported as cursor 0, no more.
            callbackResult(list, body.next_cursor == null ? 0 : body.next_cursor, Boolean.TRUE.equals(body.has_more));
        } else {
            callbackError(item);
        }
        doneCall.run();
        IMMonitor.wrapMonitor(item, success).monitor();
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return item.getResponse().body != null && item.getResponse().body.get_stranger_conversation_list_body != null;
    }

    @Override
    protected boolean forceHttp() {
        return true;
    }
}
