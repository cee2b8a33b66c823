/*
 * Deletes one message from the local database and, for a message the server knows, from the server
 * too. delete sends the request when the message has a positive server id. A background Task then
 * removes the row by uuid and reloads the conversation when needed. The Task's callback pushes any
 * reload into ConversationListModel and reports to the listener. Observers are told of the
 * deletion synchronously, before the database work finishes.
 */
package com.bytedance.im.core.internal.link.handler;

import android.text.TextUtils;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.db.IMConversationDao;
import com.bytedance.im.core.internal.db.IMMsgDao;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.task.ITaskCallback;
import com.bytedance.im.core.internal.task.ITaskRunnable;
import com.bytedance.im.core.internal.task.Task;
import com.bytedance.im.core.internal.utils.ObserverUtils;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.model.Message;
import com.bytedance.im.core.proto.DeleteMessageRequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;

final class DeleteMsgHandler extends IMBaseHandler<Message> {
    DeleteMsgHandler() {
        super(IMCMD.DELETE_MESSAGE.getValue());
    }

    DeleteMsgHandler(IRequestListener<Message> listener) {
        super(IMCMD.DELETE_MESSAGE.getValue(), listener);
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return true;
    }

    /**
     * The server reply only releases the queue, and since isSuccess always returns true, nothing
     * about it reaches the listener.
     */
    @Override
    protected void handleResponse(RequestItem item, Runnable doneCallback) {
        doneCallback.run();
    }

    public void delete(Message msg) {
        delete(msg, false);
    }

    public void delete(final Message msg, boolean onlyLocal) {
        final String msgUuid = msg.getUuid();
        final String conversationId = msg.getConversationId();
        // A message without a uuid or conversation id is ignored: no request, no database change,
        // no listener call.
        if (!TextUtils.isEmpty(msgUuid) && !TextUtils.isEmpty(conversationId)) {
            Conversation conversation = ConversationListModel.inst().getConversation(conversationId);
            // A msgId above zero marks a message the server knows. onlyLocal, or a conversation
            // missing from the model, skips the request.
            if (conversation != null && msg.getMsgId() > 0 && !onlyLocal) {
                doDeleteRequest(conversation.getInboxType(), conversationId, msg.getConversationShortId(), msg.getConversationType(), msg.getMsgId());
            }
            // The Task returns only one value, so this one-element array carries the delete result
            // from onRun to the callback alongside the reloaded conversation.
            final boolean[] deleted = new boolean[1];
            Task.execute(new ITaskRunnable<Conversation>() {
                @Override
                public Conversation onRun() {
                    // Reload the conversation only when the deleted message was its last message or a mention
                    boolean result = deleted[0] = IMMsgDao.inst().deleteMsg(msgUuid);
                    Conversation reloaded = null;
                    Conversation conversation = ConversationListModel.inst().getConversation(conversationId);
                    // The model is read again on the worker thread, so the check uses its state at
                    // delete time.
                    if (result && conversation != null && ((conversation.getLastMessage() != null && msgUuid.equals(conversation.getLastMessage().getUuid())) || msg.isMention())) {
                        reloaded = IMConversationDao.inst().getConversation(conversationId);
                    }
                    return reloaded;
                }
            }, new ITaskCallback<Conversation>() {
                // A null result is a delete that needed no reload, or a failed one, which reaches
                // the listener as error -3001.
                @Override
                public void onCallback(Conversation data) {
                    // TODO: 这里应该在更新前判断下是否是需要更新
                    if (data != null) {
                        // Replaces the model's copy with the one read from the database after the
                        // delete.
                        ConversationListModel.inst().onUpdateConversation(data);
                    }
                    if (deleted[0]) {
                        callbackResult(msg);
                    } else {
                        callbackError(RequestItem.buildError(IMEnum.StatusCode.DB_INSERT_FAIL));
                    }
                }
            });
            // Runs on the calling thread before the Task's callback, whether or not the database
            // delete later succeeds.
            ObserverUtils.inst().onDelMessage(msg);
        }
    }

    /**
     * Identifies the message by conversation id, short id, type and server message id; no
     * per-request callback is passed.
     */
    private void doDeleteRequest(int inboxType, String conversationId, long conversationShortId, int conversationType, long messageId) {
        DeleteMessageRequestBody body = new DeleteMessageRequestBody.Builder()
                .conversation_id(conversationId)
                .conversation_short_id(conversationShortId)
                .conversation_type(conversationType)
                .message_id(messageId)
                .build();
        RequestBody requestBody = new RequestBody.Builder()
                .delete_message_body(body)
                .build();
        sendRequest(inboxType, requestBody, null);
    }
}
