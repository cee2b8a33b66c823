/*
 * Deletes a conversation locally and, when it is known and not temporary, asks the server to mark
 * it deleted. The local row is removed on a background Task, whose callback notifies the listener
 * with the id. The list model is told at once. The server reply is not reported, since
 * handleResponse only runs the done callback and isSuccess always returns true.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.db.IMConversationDao;
import com.bytedance.im.core.internal.link.WaitChecker;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.task.ITaskCallback;
import com.bytedance.im.core.internal.task.ITaskRunnable;
import com.bytedance.im.core.internal.task.Task;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.proto.DeleteConversationRequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;

final class DeleteConversationHandler extends IMBaseHandler<String> {
    DeleteConversationHandler() {
        super(IMCMD.MARK_CONVERSATION_DELETE.getValue());
    }

    DeleteConversationHandler(IRequestListener<String> listener) {
        super(IMCMD.MARK_CONVERSATION_DELETE.getValue(), listener);
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return true;
    }

    @Override
    protected void handleResponse(RequestItem item, Runnable doneCallback) {
        doneCallback.run();
    }

    public void delete(final String conversationId) {
        delete(conversationId, false);
    }

    public void delete(final String conversationId, boolean sync) {
        Conversation conversation = ConversationListModel.inst().getConversation(conversationId);
        // If sync is true, or the conversation is temporary or missing from ConversationListModel,
        // no server request is sent, but local deletion still runs.
        if (conversation != null && !conversation.isTemp() && !sync) {
            doDeleteReq(conversation.getInboxType(), conversationId, conversation.getConversationShortId(), conversation.getConversationType(), conversation.getLastMessageIndex());
        }
        Task.execute(new ITaskRunnable<Boolean>() {
            @Override
            public Boolean onRun() {
                // The DAO result decides the listener outcome: false becomes DB_INSERT_FAIL.
                return IMConversationDao.inst().deleteConversation(conversationId);
            }
        }, new ITaskCallback<Boolean>() {
            @Override
            public void onCallback(Boolean data) {
                if (data) {
                    callbackResult(conversationId);
                } else {
                    callbackError(RequestItem.buildError(IMEnum.StatusCode.DB_INSERT_FAIL));
                }
            }
        });
        // This runs right after the Task is scheduled, so the list model changes before the
        // database delete finishes. conversation is null here when the model did not hold it.
        ConversationListModel.inst().onDeleteConversation(conversation);
    }

    /**
     * Sends only the server request, with no local change, after clearing the conversation's
     * pending entry in WaitChecker; no per-request callback is passed.
     */
    void doDeleteReq(int inboxType, String conversationId, long conversationShortId, int conversationType, long lastMessageIndex) {
        WaitChecker.removeWaitConversation(inboxType, conversationId);
        DeleteConversationRequestBody body = new DeleteConversationRequestBody.Builder()
                .conversation_id(conversationId)
                .conversation_short_id(conversationShortId)
                .conversation_type(conversationType)
                .last_message_index(lastMessageIndex)
                .build();
        RequestBody requestBody = new RequestBody.Builder()
                .delete_conversation_body(body)
                .build();
        sendRequest(inboxType, requestBody, null);
    }
}
