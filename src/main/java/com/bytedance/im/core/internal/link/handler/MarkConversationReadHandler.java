/*
 * Marks a single conversation read locally and then reports its new read index to the server. Both
 * mark overloads do their database work in a background task that returns the updated conversation
 * or null. The callback refreshes ConversationListModel and calls doRequest only for a non-null
 * result, so nothing is sent when the conversation is missing, already read, or its update failed.
 * The one-argument form reads up to the last message; the two-argument form reads up to a given
 * index and recomputes the unread count and mentions. Server responses are ignored.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMClient;
import com.bytedance.im.core.internal.db.IMConversationDao;
import com.bytedance.im.core.internal.db.IMMentionDao;
import com.bytedance.im.core.internal.db.IMMsgDao;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.task.ITaskCallback;
import com.bytedance.im.core.internal.task.ITaskRunnable;
import com.bytedance.im.core.internal.task.Task;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.MarkConversationReadRequestBody;
import com.bytedance.im.core.proto.RequestBody;

/**
 * 标记会话已读
 */
final class MarkConversationReadHandler extends IMBaseHandler {

    MarkConversationReadHandler() {
        super(IMCMD.MARK_CONVERSATION_READ_V3.getValue());
    }

    /**
     * 标记会话已读，标记值为当前会话内最大消息的序号（conversation.getLastMessageIndex()）
     * <pre>
     * 1、获取本地会话详情
     * 2、根据会话id批量删除数据库内的at消息
     * 3、将会话未读数置0
     * 4、根据会话id标记本地消息已读
     * 5、回调onNotify通知会话列表数据变更
     * 6、请求服务端
     * */
    public void mark(final String conversationId) {
        Task.execute(new ITaskRunnable<Conversation>() {
                         @Override
                         public Conversation onRun() {
                             Conversation conversation = IMConversationDao.inst().getConversation(conversationId);
                             // Mentions are deleted before the null check, so they are removed
                             // even when the conversation is not found locally or is already read.
                             IMMentionDao.inst().deleteAll(conversationId);
                             if (conversation == null) {
                                 return null;
                             }
                             // An already-read conversation (last index at or below read index, no
                             // unread) returns null, so no update, refresh or request happens.
                             if (conversation.getLastMessageIndex() <= conversation.getReadIndex() && conversation.getUnreadCount() == 0L) {
                                 return null;
                             }
                             conversation.setUnreadCount(0L);
                             conversation.setReadIndex(conversation.getLastMessageIndex());
                             conversation.setUnreadSelfMentionedMessages(null);
                             boolean ret = IMConversationDao.inst().updateConversation(conversation);
                             if (ret) {
                                 IMMsgDao.inst().markLocalMsgRead(conversationId);
                             }
                             // Local messages are marked read only after a successful update, and
                             // a failed update returns null, which suppresses both the list
                             // refresh and the server request.
                             return !ret ? null : conversation;
                         }
                     }, new ITaskCallback<Conversation>() {
                         @Override
                         public void onCallback(Conversation result) {
                             if (result != null) {
                                 ConversationListModel.inst().onUpdateConversation(result);
                                 doRequest(result);
                             }
                         }
                     }
        );
    }

    /**
     * 标记会话已读，标记值为指定的readIndex
     * <pre>
     * 1、获取本地会话详情
     * 2、计算[conversation.getReadIndex(),readIndex]区间内的未读消息数
     * 3、由本地会话未读数 - 区间内未读消息数，进而获取最新的未读数
     * 4、未读数不大于0时删除会话内的at消息，否则重新获取readIndex之后的at消息
     * 5、根据会话id标记本地消息已读
     * 6、回调onNotify通知会话列表数据变更
     * 7、请求服务端
     * */
    public void mark(final String conversationId, final long readIndex) {
        Task.execute(new ITaskRunnable<Conversation>() {
                         @Override
                         public Conversation onRun() {
                             Conversation conversation = IMConversationDao.inst().getConversation(conversationId);
                             if (conversation == null) {
                                 return null;
                             }
                             //无需更新已读位置
                             if (readIndex <= conversation.getReadIndex()) {
                                 // The read index only moves forward; an equal or lower target
                                 // returns null, so a stale call changes nothing and sends
                                 // nothing.
                                 return null;
                             }
                             // diff is the count IMMsgDao computes between the stored read index
                             // and the target readIndex, passing the current user's uid from the
                             // bridge.
                             long diff = IMMsgDao.inst().computeUnreadMsgCount(conversationId, conversation.getReadIndex(), readIndex, IMClient.inst().getBridge().getUid());
                             long unreadCount = conversation.getUnreadCount() - diff;
                             // A negative result is stored as 0. For example, unread 5 with diff 8
                             // gives -3, so 0 is stored and mentions are cleared; unread 10 with
                             // diff 4 gives 6, so 6 is stored and mentions are reloaded.
                             conversation.setUnreadCount(unreadCount < 0 ? 0 : unreadCount);
                             conversation.setReadIndex(readIndex);
                             // The unclamped value is tested here, which leads to the same branch
                             // because both negative values and zero satisfy <= 0.
                             if (unreadCount <= 0L) {
                                 IMMentionDao.inst().deleteAll(conversationId);
                                 conversation.setUnreadSelfMentionedMessages(null);
                             } else {
                                 // While unread messages remain, the self-mentioned list is
                                 // reloaded from the mention DAO using the new readIndex rather
                                 // than cleared.
                                 conversation.setUnreadSelfMentionedMessages(IMMentionDao.inst().getUnreadSelfMentionedMsg(conversationId, readIndex));
                             }
                             boolean ret = IMConversationDao.inst().updateConversation(conversation);
                             if (ret) {
                                 IMMsgDao.inst().markLocalMsgRead(conversationId);
                             }
                             return !ret ? null : conversation;
                         }
                     }, new ITaskCallback<Conversation>() {
                         @Override
                         public void onCallback(Conversation result) {
                             if (result != null) {
                                 ConversationListModel.inst().onUpdateConversation(result);
                                 doRequest(result);
                             }
                         }
                     }
        );
    }

    /**
     * Sends the conversation's ids, type and its now-updated read index, routed by the
     * conversation's inbox type, with no callback.
     */
    private void doRequest(Conversation conversation) {
        MarkConversationReadRequestBody body = new MarkConversationReadRequestBody.Builder().conversation_id(conversation.getConversationId())
                .conversation_short_id(conversation.getConversationShortId())
                .conversation_type(conversation.getConversationType())
                .read_message_index(conversation.getReadIndex())
                .build();
        RequestBody request = new RequestBody.Builder().mark_conversation_read_body(body).build();
        sendRequest(conversation.getInboxType(), request, null);
    }

    /**
     * The local state was already changed before sending, so the response is not used.
     */
    @Override
    protected void handleResponse(RequestItem requestItem, Runnable callback) {
        // do nothing
    }

    /**
     * Every response is treated as success.
     */
    @Override
    protected boolean isSuccess(RequestItem requestItem) {
        return true;
    }
}
