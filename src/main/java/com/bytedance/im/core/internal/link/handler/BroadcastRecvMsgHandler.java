/*
 * Fetches messages of a broadcast conversation and reports one MessagePageData for each pull. pull
 * stores the inbox, direction, limit and conversation in fields and sends the request.
 * handleResponse converts the returned bodies; a reverse pull reports its page at once. A forward
 * pull instead keeps re-pulling from next_cursor while has_more, collects the pages in mMessages
 * and reports them together. handleResult derives the two cursors from the resulting list.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.utils.ConvertUtils;
import com.bytedance.im.core.internal.utils.MessageUtils;
import com.bytedance.im.core.metric.IMMonitor;
import com.bytedance.im.core.model.Message;
import com.bytedance.im.core.model.MessagePageData;
import com.bytedance.im.core.proto.BroadcastRecvMessageRequestBody;
import com.bytedance.im.core.proto.BroadcastRecvMessageResponseBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.MessageBody;
import com.bytedance.im.core.proto.RequestBody;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is focus on getting messages of broadcast conversations
 */
final class BroadcastRecvMsgHandler extends IMBaseHandler<MessagePageData>{

    // temporary messages from getting messages
    private List<Message> mMessages;
    /**
     * These fields carry the current pull's arguments from one page request to the next, and each
     * pull() call overwrites them.
     */
    private int mInboxType;
    private boolean mReverse;
    // args of the current pull
    private long mLimit;
    private long mConversationShortId;

    BroadcastRecvMsgHandler(IRequestListener<MessagePageData> listener) {
        super(IMCMD.BROADCAST_RECV_MESSAGE.getValue(), listener);
    }

    @Override
    protected void handleResponse(final RequestItem request, Runnable doneCall) {
        boolean success = request.isSuccess() && isSuccess(request);
        if (success) {
            BroadcastRecvMessageResponseBody responseBody =
                    request.getResponse().body.broadcast_recv_message_body;
            // convert messages
            List<Message> messages = convert(responseBody.messages);
            // handle result according to messages and has_more
            if (mReverse) {
                // A reverse pull reports a single page, with isMerge set to true.
                handleResult(messages, responseBody.next_cursor, true);
            } else {
                if (mMessages == null) {
                    mMessages = new ArrayList<>();
                }
                if (messages != null) {
                    mMessages.addAll(messages);
                }
                // While the server reports more, another forward page is requested with the same
                // inbox, conversation and limit, starting from next_cursor.
                if (responseBody.has_more) {
                    pull(mInboxType, mConversationShortId, responseBody.next_cursor,
                            mLimit, false);
                } else {
                    // return all collected messages
                    handleResult(mMessages, responseBody.next_cursor, false);
                    // Reset so that the next forward pull starts with an empty collection.
                    mMessages = null;
                }
            }
            IMMonitor.wrapMonitor(request, true).monitor();
        } else {
            callbackError(request);
            // An error discards any pages a forward pull has gathered so far.
            mMessages = null;
            IMMonitor.wrapMonitor(request, false).monitor();
        }
    }

    @Override
    protected boolean isSuccess(RequestItem requestItem) {
        return requestItem.getResponse().body != null
                && requestItem.getResponse().body.broadcast_recv_message_body != null;
    }

    public void pull(int inboxType, long convShortId, long cursor, boolean reverse) {
        // The page size defaults to 50.
        pull(inboxType, convShortId, cursor, 50, reverse);
    }

    public void pull(int inboxType, long convShortId, long cursor, long limit, boolean reverse) {
        mInboxType = inboxType;
        mReverse = reverse;
        mConversationShortId = convShortId;
        mLimit = limit;
        // The short id is also used, as a string, for the request's conversation_id.
        BroadcastRecvMessageRequestBody requestBody =
                new BroadcastRecvMessageRequestBody.Builder()
                        .conversation_id(String.valueOf(convShortId))
                        .conversation_short_id(convShortId)
                        .conversation_type(IMEnum.ConversationType.BROADCAST_CHAT)
                        .cursor(cursor)
                        .limit(limit)
                        .reverse(reverse)
                        .build();

        RequestBody body = new RequestBody.Builder()
                .broadcast_recv_message_body(requestBody).build();
        sendRequest(inboxType, body, null);
    }

    private List<Message> convert(List<MessageBody> pbs) {
        if (pbs == null) {
            return null;
        }
        List<Message> messages = new ArrayList<>();
        String clientMsgId;
        for (MessageBody body : pbs) {
            // Bodies that MessageUtils.isMsgEnable rejects are left out, so the list can be empty;
            // it is null only when the input is null.
            if (!MessageUtils.isMsgEnable(body)) {
                continue;
            }
            clientMsgId = null;
            // The client message id comes from the ext entry s:client_message_id when present;
            // otherwise null is passed to the converter.
            if (body.ext != null && body.ext.containsKey("s:client_message_id")) {
                clientMsgId = body.ext.get("s:client_message_id");
            }
            messages.add(ConvertUtils.convert(clientMsgId, null, body, false, true));
        }
        return messages;
    }

    private long getCursor(Message message) {
        return message == null ? 0 : message.getIndex();
    }

    /**
     * For a merge (reverse) page, the last message's index becomes localCursor and the server
     * cursor becomes serverIndex; for example, indices 10, 20 and 30 with next_cursor 5 give
     * serverIndex 5 and localCursor 30. Otherwise the first message's index becomes serverIndex
     * and next_cursor becomes localCursor, and an empty list gives 0 in place of the index.
     */
    private void handleResult(List<Message> messages, long serverCursor, boolean isMerge) {
        long localCursor = 0;
        long serverIndex = 0;
        if (isMerge) {
            if (messages == null || messages.isEmpty()) {
                localCursor = 0;
            } else {
                localCursor = getCursor(messages.get(messages.size() - 1));
            }
            serverIndex = serverCursor;
        } else {
            if (messages == null || messages.isEmpty()) {
                serverIndex = 0;
            } else {
                serverIndex = getCursor(messages.get(0));
            }
            localCursor = serverCursor;
        }
        callbackResult(new MessagePageData(messages, serverIndex, localCursor));
    }

    @Override
    protected boolean forceHttp() {
        return true;
    }
}
