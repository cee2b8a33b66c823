/*
 * Sends a leave request for a conversation that ConversationListModel holds. Once the transport
 * reports success, it updates the local database and the in-memory list. Before sending, leave
 * drops the conversation from WaitChecker's waiting set and passes the id and the deleteLocal flag
 * as request params. handleResponse reads them back and deletes or updates the stored row on a
 * background task. It then notifies observers and the list model and calls the listener.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.db.IMConversationDao;
import com.bytedance.im.core.internal.link.WaitChecker;
import com.bytedance.im.core.internal.queue.RequestCallback;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.task.ITaskCallback;
import com.bytedance.im.core.internal.task.ITaskRunnable;
import com.bytedance.im.core.internal.task.Task;
import com.bytedance.im.core.internal.utils.ObserverUtils;
import com.bytedance.im.core.metric.IMMonitor;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.proto.ConversationRequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;

/**
 * 离开群聊: on success the conversation is deleted here (deleteLocal), or kept with the user no
 * longer a member. The listener gets the conversation id.
 */
final class LeaveConversationHandler extends IMBaseHandler<String> {

    LeaveConversationHandler() {
        super(IMCMD.LEAVE_CONVERSATION.getValue());
    }

    LeaveConversationHandler(IRequestListener<String> listener) {
        super(IMCMD.LEAVE_CONVERSATION.getValue(), listener);
    }

    long leave(String conversationId, RequestCallback callback) {
        // By default, leaving also deletes the local conversation.
        return leave(conversationId, callback, true);
    }

    /**
     * @return -1 if the request was not sent: the conversation is not loaded
     */
    long leave(String conversationId, RequestCallback callback, boolean deleteLocal) {
        Conversation conversation = ConversationListModel.inst().getConversation(conversationId);
        // A conversation not in memory fails both the given callback, when non-null, and the
        // listener with IM_LOCAL_CONVERSATION_NOT_EXIST.
        if (conversation == null) {
            RequestItem error = RequestItem.buildError(IMEnum.StatusCode.IM_LOCAL_CONVERSATION_NOT_EXIST);
            if (callback != null) {
                callback.onFailure(error);
            }
            callbackError(error);
            return -1;
        }
        WaitChecker.removeWaitConversation(conversation.getInboxType(), conversationId);
        ConversationRequestBody body = new ConversationRequestBody.Builder()
                .conversation_id(conversationId)
                .conversation_short_id(conversation.getConversationShortId())
                .conversation_type(conversation.getConversationType())
                .build();
        // Returns whatever sendRequest returns. The params order, id then deleteLocal, is the
        // order handleResponse relies on when it reads getParams().
        return sendRequest(conversation.getInboxType(), new RequestBody.Builder().leave_conversation_body(body).build(),
                callback, conversationId, deleteLocal);
    }

    @Override
    protected void handleResponse(final RequestItem item, final Runnable doneCall) {
        final String conversationId = (String) item.getParams()[0];
        final boolean deleteLocal = (boolean) item.getParams()[1];
        // Only item.isSuccess is checked here; the reply body is not inspected.
        if (!item.isSuccess()) {
            callbackError(item);
            doneCall.run();
            IMMonitor.wrapMonitor(item, false).putParam("conversation_id", conversationId).monitor();
            return;
        }
        Task.execute(new ITaskRunnable<Conversation>() {
            @Override
            public Conversation onRun() {
                // The conversation is read from the database before any delete, so observers still
                // get its object afterwards.
                Conversation conversation = IMConversationDao.inst().getConversation(conversationId);
                if (deleteLocal) {
                    IMConversationDao.inst().deleteConversation(conversationId);
                } else if (conversation != null) {
                    conversation.setIsMember(false);
                    IMConversationDao.inst().updateConversation(conversation);
                }
                return conversation;
            }
        }, new ITaskCallback<Conversation>() {
            @Override
            public void onCallback(Conversation conversation) {
                if (conversation != null) {
                    // Observers hear of the leave before the list model removes or updates the
                    // entry.
                    ObserverUtils.inst().onLeaveConversation(conversation);
                    if (deleteLocal) {
                        ConversationListModel.inst().onDeleteConversation(conversation);
                    } else {
                        ConversationListModel.inst().onUpdateConversation(conversation);
                    }
                }
                callbackResult(conversationId, item);
                doneCall.run();
                IMMonitor.wrapMonitor(item, true).putParam("conversation_id", conversationId).monitor();
            }
        });
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return true;
    }
}
