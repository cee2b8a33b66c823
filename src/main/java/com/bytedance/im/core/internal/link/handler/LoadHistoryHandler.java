/*
 * Loads one older page of messages for a conversation that ConversationListModel holds. pull first
 * reads the smallest stored message index for that conversation on a background task and uses it
 * as the request anchor, so the request is sent from the task callback. The reply is saved as
 * LOAD_MORE on the send-message executor, and observers are notified afterwards. On failure
 * nothing is saved; only doneCall and the monitor run.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.internal.db.IMMsgDao;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.task.ExecutorFactory;
import com.bytedance.im.core.internal.task.ITaskCallback;
import com.bytedance.im.core.internal.task.ITaskRunnable;
import com.bytedance.im.core.internal.task.Task;
import com.bytedance.im.core.metric.IMMonitor;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.proto.GetMessagesByConversationRequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.MessagesResponseBody;
import com.bytedance.im.core.proto.RequestBody;

/**
 * 拉取历史消息: one page of the loaded conversation's messages before the oldest stored one; they
 * are stored and reach the observers through onLoadMore.
 */
final class LoadHistoryHandler extends IMBaseHandler {

    /**
     * The limit of each history request, in messages.
     */
    private static final long PAGE_SIZE = 20;

    LoadHistoryHandler() {
        super(IMCMD.GET_MESSAGES_BY_CONVERSATION.getValue());
    }

    void pull(final String conversationId) {
        final Conversation conversation = ConversationListModel.inst().getConversation(conversationId);
        // An unloaded conversation returns silently, with no request and no callback.
        if (conversation == null) {
            return;
        }
        Task.execute(new ITaskRunnable<Long>() {
            @Override
            public Long onRun() {
                // Runs off the calling thread. The value is passed straight to anchor_index in the
                // callback.
                return IMMsgDao.inst().getMinIndex(conversationId);
            }
        }, new ITaskCallback<Long>() {
            @Override
            public void onCallback(Long anchor) {
                GetMessagesByConversationRequestBody body = new GetMessagesByConversationRequestBody.Builder()
                        .conversation_id(conversationId)
                        .conversation_short_id(conversation.getConversationShortId())
                        .conversation_type(conversation.getConversationType())
                        .anchor_index(anchor)
                        .limit(PAGE_SIZE)
                        .build();
                // The request goes under the inbox of the conversation found at call time, which
                // was captured before the database read.
                sendRequest(conversation.getInboxType(),
                        new RequestBody.Builder().get_messages_by_conversation_body(body).build(), null);
            }
        });
    }

    @Override
    protected void handleResponse(final RequestItem item, final Runnable doneCall) {
        if (!(item.isSuccess() && isSuccess(item))) {
            doneCall.run();
            IMMonitor.wrapMonitor(item, false).monitor();
            return;
        }
        final MessagesResponseBody body = item.getResponse().body.get_messages_by_conversation_body;
        Task.execute(new ITaskRunnable<StoreUtils.Saved>() {
            @Override
            public StoreUtils.Saved onRun() {
                // The inbox is taken from the sent request, because the reply handler has no
                // conversation at hand.
                return StoreUtils.save(item.getRequest().inbox_type, null, body.messages,
                        IMEnum.MsgSource.LOAD_MORE, null);
            }
        }, new ITaskCallback<StoreUtils.Saved>() {
            @Override
            public void onCallback(StoreUtils.Saved saved) {
                saved.notifyObservers();
                // doneCall runs after the save and the notification, not when the reply arrives.
                doneCall.run();
                IMMonitor.wrapMonitor(item, true).putParam("count", saved.messages.size()).monitor();
            }
        }, ExecutorFactory.getSendMsgExecutor());
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return item.getResponse().body != null && item.getResponse().body.get_messages_by_conversation_body != null;
    }
}
