/*
 * Dissolves a conversation on the server, then either deletes it or marks it dissolved locally.
 * dissolve reads the conversation's inbox, short id and type from ConversationListModel and sends
 * the id and the deleteLocal flag as request parameters. handleResponse reads them back, updates
 * the database on a Task, then sets the status and notifies the list model and the listener. A
 * metric is reported for each outcome.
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
import com.bytedance.im.core.metric.IMMonitor;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.proto.DissolveConversationRequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;

final class DissolveConversationHandler extends IMBaseHandler<String> {
    DissolveConversationHandler(IRequestListener<String> listener) {
        super(IMCMD.DISSOLVE_CONVERSATION.getValue(), listener);
    }

    @Override
    protected void handleResponse(final RequestItem item, Runnable doneCallback) {
        // The order of parameters is fixed by the sendRequest call in dissolve: index 0 is the id
        // and index 1 is deleteLocal.
        final String conversationId = (String) item.getParams()[0];
        final boolean deleteLocal = (boolean) item.getParams()[1];
        // isSuccess always returns true here, so success rests on item.isSuccess.
        boolean success = item.isSuccess() && isSuccess(item);

        if (success) {
            Task.execute(new ITaskRunnable<Boolean>() {
                @Override
                public Boolean onRun() {
                    // With deleteLocal the row is removed; otherwise it stays, updated by
                    // dissolveConversation.
                    if (deleteLocal) {
                        return IMConversationDao.inst().deleteConversation(conversationId);
                    } else {
                        return IMConversationDao.inst().dissolveConversation(conversationId);
                    }
                }
            }, new ITaskCallback<Boolean>() {
                @Override
                public void onCallback(Boolean data) {
                    if (data) {
                        // If the model no longer holds the conversation, only the listener is
                        // told.
                        Conversation conv = ConversationListModel.inst().getConversation(conversationId);
                        if (conv != null) {
                            // Status 1 is set on the in-memory copy. When deleteLocal is true, the
                            // model hears onDeleteConversation before onDissolveConversation.
                            conv.setStatus(1);
                            if (deleteLocal) {
                                ConversationListModel.inst().onDeleteConversation(conv);
                            }
                            ConversationListModel.inst().onDissolveConversation(conv);
                        }
                        callbackResult(conversationId);
                    } else {
                        callbackError(RequestItem.buildError(IMEnum.StatusCode.DB_INSERT_FAIL));
                    }
                    // The metric's success flag is the database result, so a dissolve the server
                    // accepted but failed to store locally is reported as false.
                    IMMonitor.wrapMonitor(item, data)
                            .putParam("conversation_id", conversationId)
                            .monitor();
                }
            });
        } else {
            callbackError(item);
            doneCallback.run();
            IMMonitor.wrapMonitor(item, false)
                    .putParam("conversation_id", conversationId)
                    .monitor();
        }
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return true;
    }

    void dissolve(final String conversationId, final boolean deleteLocal) {
        final Conversation conv = ConversationListModel.inst().getConversation(conversationId);
        // An unknown conversation fails locally with IM_LOCAL_CONVERSATION_NOT_EXIST, and no
        // request is sent.
        if (conv == null) {
            callbackError(RequestItem.buildError(IMEnum.StatusCode.IM_LOCAL_CONVERSATION_NOT_EXIST));
            return;
        }
        // The conversation's pending entry in WaitChecker is removed before the request goes out.
        WaitChecker.removeWaitConversation(conv.getInboxType(), conversationId);
        DissolveConversationRequestBody body = new DissolveConversationRequestBody.Builder()
                .conversation_id(conversationId)
                .conversation_short_id(conv.getConversationShortId())
                .conversation_type(conv.getConversationType())
                .build();
        RequestBody requestBody = new RequestBody.Builder()
                .dissolve_conversation_body(body)
                .build();
        sendRequest(conv.getInboxType(), requestBody, null, conversationId, deleteLocal);
    }
}
