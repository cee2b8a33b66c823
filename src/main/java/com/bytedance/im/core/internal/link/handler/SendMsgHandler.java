/*
 * Sends a message that lives in the store and keeps its stored copy in step with the outcome. send
 * may first merge attachments into the content, marks the message as sending, then stores it and
 * issues the request on the send-message executor, with the message as param. handleResponse
 * decides whether it was sent from the response status and records check and error details in the
 * message's local ext. It then stores the message on the same executor, keeping index, time and
 * ext from an already stored copy. Observers, then the listener, then doneCall and the metric
 * follow once that write is done.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMClient;
import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.IMInfoKeys;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.db.IMMsgDao;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.task.ExecutorFactory;
import com.bytedance.im.core.internal.task.ITaskCallback;
import com.bytedance.im.core.internal.task.ITaskRunnable;
import com.bytedance.im.core.internal.task.Task;
import com.bytedance.im.core.internal.utils.AttachmentUtils;
import com.bytedance.im.core.internal.utils.ObserverUtils;
import com.bytedance.im.core.metric.IMMonitor;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.model.Message;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;
import com.bytedance.im.core.proto.SendMessageRequestBody;
import com.bytedance.im.core.proto.SendMessageResponseBody;
import com.bytedance.im.core.proto.SendMessageStatus;

/**
 * Sends a stored message: it is stored as sending, goes out, and on the response is stored with
 * the server's id as sent, or as failed with the error in its local ext.
 */
final class SendMsgHandler extends IMBaseHandler<Message> {

    SendMsgHandler() {
        super(IMCMD.SEND_MESSAGE.getValue());
    }

    SendMsgHandler(IRequestListener<Message> listener) {
        super(IMCMD.SEND_MESSAGE.getValue(), listener);
    }

    void send(Message message) {
        if (message == null) {
            callbackError(RequestItem.buildError(IMEnum.StatusCode.IM_ILLEGAL_PARAMETERS));
            return;
        }
        // With autoMergeAttachment on, the merged message returned here is the one stored and
        // sent; otherwise the caller's object is used.
        final Message msg = IMClient.inst().getOptions().autoMergeAttachment
                ? AttachmentUtils.mergeAttachmentIntoContent(message) : message;
        msg.setMsgStatus(IMEnum.SendMsgStatus.SENDING);
        Conversation conversation = ConversationListModel.inst().getConversation(msg.getConversationId());
        // Computed now, on the caller's thread, and captured by the task; it is 0 when the
        // conversation is not in the model.
        final int inboxType = conversation == null ? 0 : conversation.getInboxType();
        SendMessageRequestBody.Builder builder = new SendMessageRequestBody.Builder();
        // Mentioned users are set only when the list exists.
        if (msg.getMentionIds() != null) {
            builder.mentioned_users(msg.getMentionIds());
        }
        final SendMessageRequestBody body = builder
                .conversation_id(msg.getConversationId())
                .conversation_short_id(msg.getConversationShortId())
                .conversation_type(msg.getConversationType())
                .content(msg.getContent())
                .ext(msg.getExt())
                .message_type(msg.getMsgType())
                .client_message_id(msg.getUuid())
                .build();
        // Stored as sending first, on the thread that keeps sends in order.
        Task.execute(new ITaskRunnable<Boolean>() {
            @Override
            public Boolean onRun() {
                // The store write precedes the request within the same task, so the sending row is
                // written before the request goes out.
                IMMsgDao.inst().updateMessage(msg);
                sendRequest(inboxType, new RequestBody.Builder().send_message_body(body).build(), null, msg);
                return true;
            }
        }, null, ExecutorFactory.getSendMsgExecutor());
    }

    @Override
    protected void handleResponse(final RequestItem item, final Runnable doneCall) {
        final Message msg = (Message) item.getParams()[0];
        // body is null for a failed request or for a response without send_message_body, and every
        // null case below counts as a failure.
        SendMessageResponseBody body = item.isSuccess() && isSuccess(item)
                ? item.getResponse().body.send_message_body : null;
        // Only these two statuses count as sent. Any other status, or none, is a failure even
        // though the request itself succeeded.
        final boolean sent = body != null && body.status != null
                && (body.status == SendMessageStatus.SEND_SUCCEED.getValue()
                || body.status == SendMessageStatus.CHECK_MSG_NOT_PASS_BUT_SELF_VISIBLE.getValue());
        // Check code and message are kept whether or not the message was sent.
        if (body != null) {
            if (body.check_code != null) {
                msg.addLocalExt(IMInfoKeys.SDK_SEND_RESPONSE_CHECK_CODE, String.valueOf(body.check_code));
            }
            if (body.check_message != null) {
                msg.addLocalExt(IMInfoKeys.SDK_SEND_RESPONSE_CHECK_MSG, body.check_message);
            }
        }
        if (sent) {
            msg.setMsgStatus(IMEnum.SendMsgStatus.SUCCESS);
            if (body.server_message_id != null) {
                msg.setMsgId(body.server_message_id);
            }
            // Error keys left in the local ext by an earlier failure are cleared on success.
            msg.clearLocalExt(IMInfoKeys.SDK_MSG_SEND_ERROR_CODE);
            msg.clearLocalExt(IMInfoKeys.SDK_MSG_SEND_ERROR_MSG);
            msg.addLocalExt(IMInfoKeys.LOG_ID, item.getResponseLogId());
        } else {
            msg.setMsgStatus(IMEnum.SendMsgStatus.FAIL);
            // The recorded error code is the request's, not the response status. A request that
            // succeeded but returned another status still records item.getCode().
            msg.addLocalExt(IMInfoKeys.SDK_MSG_SEND_ERROR_CODE, String.valueOf(item.getCode()));
            msg.addLocalExt(IMInfoKeys.SDK_MSG_SEND_ERROR_MSG, item.getExtraInfo());
        }
        Task.execute(new ITaskRunnable<Boolean>() {
            @Override
            public Boolean onRun() {
                // The server's push of this message may be stored already: its index, time and
                // ext stay, the answer adds the status and the server id.
                Message pushed = IMMsgDao.inst().getMessage(msg.getUuid());
                // Only a stored copy with an index above zero lends its fields; otherwise the
                // message is written as it is.
                if (pushed != null && pushed.getIndex() > 0) {
                    msg.setIndex(pushed.getIndex());
                    msg.setCreatedAt(pushed.getCreatedAt());
                    msg.setExt(pushed.getExt());
                }
                return IMMsgDao.inst().updateMessage(msg);
            }
        }, new ITaskCallback<Boolean>() {
            @Override
            public void onCallback(Boolean stored) {
                // Observers hear first, with the code whether sent or not, then the listener; the
                // stored flag is not used.
                ObserverUtils.inst().onSendMessage(item.getCode(), msg);
                if (sent) {
                    callbackResult(msg, item);
                } else {
                    callbackError(item);
                }
                doneCall.run();
                IMMonitor.wrapMonitor(item, sent)
                        .putParam("conversation_id", msg.getConversationId())
                        .putParam("message_type", msg.getMsgType())
                        .putParam("message_uuid", msg.getUuid())
                        .monitor();
            }
        }, ExecutorFactory.getSendMsgExecutor());
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        // Checks only that send_message_body is present; handleResponse judges the status itself.
        return item.getResponse().body != null && item.getResponse().body.send_message_body != null;
    }
}
