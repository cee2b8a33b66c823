/*
 * Applies a mark-read notification from the server to the local conversation: it moves the read
 * index forward, recomputes the unread count and mentions, saves the conversation and refreshes
 * the conversation list. The database work runs in a background task, and the callback sees a
 * non-null conversation only when the stored update succeeded. Unlike the local mark calls, this
 * handler sends no request back and does not mark local messages read.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMClient;
import com.bytedance.im.core.internal.db.IMConversationDao;
import com.bytedance.im.core.internal.db.IMMentionDao;
import com.bytedance.im.core.internal.db.IMMsgDao;
import com.bytedance.im.core.internal.task.ITaskCallback;
import com.bytedance.im.core.internal.task.ITaskRunnable;
import com.bytedance.im.core.internal.task.Task;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.MarkConversationReadNotify;
import com.bytedance.im.core.proto.ResponseBody;

/**
 * 收到mark_read_notify标已读通知
 */
final class MarkReadNotifyHandler extends BaseNotifyHandler {

    MarkReadNotifyHandler() {
        super(IMCMD.MARK_READ_NOTIFY.getValue());
    }

    @Override
    protected void handleResponse(int index, ResponseBody body) {
        // The notify is read from the body once and captured by the task, which is why it is
        // final.
        final MarkConversationReadNotify notify = body.mark_conversation_read_notify;
        Task.execute(new ITaskRunnable<Conversation>() {
                         @Override
                         public Conversation onRun() {
                             Conversation conversation = IMConversationDao.inst().getConversation(notify.conversation_id);
                             if (conversation == null) {
                                 return null;
                             }
                             //无需更新已读位置
                             if (notify.read_index <= conversation.getReadIndex()) {
                                 // A notified index not beyond the stored one is ignored, so
                                 // repeated or out-of-order notifications cannot move the read
                                 // index back.
                                 return null;
                             }
                             // Example: stored read index 100, unread 7 and notified index 110; a
                             // diff of 7 gives unread 0 and deletes mentions, while a diff of 3
                             // gives unread 4 and reloads mentions for index 110.
                             long diff = IMMsgDao.inst().computeUnreadMsgCount(conversation.getConversationId(), conversation.getReadIndex(), notify.read_index, IMClient.inst().getBridge().getUid());
                             long unreadCount = conversation.getUnreadCount() - diff;
                             // A negative difference is stored as 0, but the branch below tests
                             // the unclamped value.
                             conversation.setUnreadCount(unreadCount < 0 ? 0 : unreadCount);
                             conversation.setReadIndex(notify.read_index);
                             if (unreadCount <= 0L) {
                                 IMMentionDao.inst().deleteAll(notify.conversation_id);
                                 conversation.setUnreadSelfMentionedMessages(null);
                             } else {
                                 conversation.setUnreadSelfMentionedMessages(IMMentionDao.inst().getUnreadSelfMentionedMsg(notify.conversation_id, notify.read_index));
                             }
                             boolean ret = IMConversationDao.inst().updateConversation(conversation);
                             // A failed update returns null, so the conversation list is not
                             // notified.
                             return !ret ? null : conversation;
                         }
                     }, new ITaskCallback<Conversation>() {
                         @Override
                         public void onCallback(Conversation result) {
                             if (result != null) {
                                 ConversationListModel.inst().onUpdateConversation(result);
                             }
                         }
                     }
        );
    }
}
