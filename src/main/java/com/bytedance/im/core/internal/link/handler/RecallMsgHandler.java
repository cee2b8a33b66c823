/*
 * Recalls a message the current user sent, marking it recalled in local storage and notifying
 * listeners. recall either sends a recall request to the server or, for messages that are not
 * eligible for a server recall, goes straight to the local step. handleResponse runs the same
 * local step once the server request succeeds. The local step, handleRecall, runs on a background
 * task and reports through the inherited callback on completion.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.db.IMConversationDao;
import com.bytedance.im.core.internal.db.IMMentionDao;
import com.bytedance.im.core.internal.db.IMMsgDao;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.task.ITaskCallback;
import com.bytedance.im.core.internal.task.ITaskRunnable;
import com.bytedance.im.core.internal.task.Task;
import com.bytedance.im.core.internal.utils.MessageUtils;
import com.bytedance.im.core.internal.utils.ObserverUtils;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.model.Message;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RecallMessageRequestBody;
import com.bytedance.im.core.proto.RequestBody;

import java.util.List;
import java.util.Map;

final class RecallMsgHandler extends IMBaseHandler<Message> {
    RecallMsgHandler() {
        super(IMCMD.RECALL_MESSAGE.getValue());
    }

    RecallMsgHandler(IRequestListener<Message> callback) {
        super(IMCMD.RECALL_MESSAGE.getValue(), callback);
    }

    @Override
    protected void handleResponse(RequestItem item, final Runnable listener) {
        // The message is the last argument recall passes to sendRequest, so it is the first
        // request parameter here.
        final Message msg = (Message) item.getParams()[0];
        if (item.isSuccess() && isSuccess(item)) {
            handleRecall(msg);
        } else {
            callbackError(item);
        }
    }

    public void recall(Message msg) {
        // Messages from other users are ignored without any callback, so the caller hears nothing
        // back.
        if (!msg.isSelf()) {
            return;
        }
        if (MessageUtils.isMsgEnableRecall(msg)) {
            // The conversation must already be loaded: its short id, type and inbox are sent.
            Conversation conversation = ConversationListModel.inst().getConversation(msg.
                    getConversationId());
            if (conversation == null) {
                callbackError(RequestItem.buildError(IMEnum.StatusCode.IM_LOCAL_CONVERSATION_NOT_EXIST));
                return;
            }
            RecallMessageRequestBody recall_message_body = new RecallMessageRequestBody.Builder()
                    .conversation_id(msg.getConversationId())
                    .conversation_short_id(conversation.getConversationShortId())
                    .conversation_type(conversation.getConversationType())
                    .server_message_id(msg.getMsgId())
                    .build();
            RequestBody body = new RequestBody.Builder().recall_message_body
                    (recall_message_body).build();
            // Passing msg here is what lets handleResponse get the message back from the request
            // parameters.
            sendRequest(conversation.getInboxType(), body, null, msg);
        } else {
            // A message that is not eligible for a server recall is still marked recalled, but
            // only locally.
            handleRecall(msg);
        }

    }

    private void handleRecall(final Message msg) {
        Task.execute(new ITaskRunnable<Boolean>() {
            @Override
            public Boolean onRun() {
                Map<String, String> localExt = msg.getExt();
                // The recalled flag is written into the message's extension map, which is then
                // stored by the update below.
                localExt.put("s:is_recalled", "true");
                msg.putExt(localExt);
                List<Long> mentionIdList = msg.getMentionIds();
                if (mentionIdList != null && !mentionIdList.isEmpty()) {
                    // Mention rows are deleted by the message uuid, and the conversation is
                    // reloaded only if a row was actually removed.
                    boolean deleteMention = IMMentionDao.inst().delete(msg.getUuid());
                    if (deleteMention) {
                        ConversationListModel.inst().onUpdateConversation(IMConversationDao
                                .inst().getConversation(msg.getConversationId()));
                    }
                }
                // The task's result is whether the message update succeeded, and that result alone
                // decides which callback fires.
                return IMMsgDao.inst().updateMessage(msg);
            }
        }, new ITaskCallback<Boolean>() {
            @Override
            public void onCallback(Boolean result) {
                if (result) {
                    callbackResult(msg);
                    // Observers are notified only after the caller's success callback, and only
                    // when the update succeeded.
                    ObserverUtils.inst().onRecallMessage(msg);
                } else {
                    callbackError(RequestItem.buildError(IMEnum.StatusCode.DB_INSERT_FAIL));
                }
            }
        });
    }

    /**
     * Always true, so handleResponse depends only on item.isSuccess().
     */
    @Override
    protected boolean isSuccess(RequestItem item) {
        return true;
    }
}
