/*
 * Marks every locally unread conversation as read inside one database transaction, then refreshes
 * the conversation list and reports the new read positions to the server in batches. markAll runs
 * the database work as a task on the send-message executor, and its callback receives the list
 * that onRun returned. The callback pushes that list to ConversationListModel and hands it to
 * doRequest, which cuts it into slices of at most 50 and has doSliceRequest build one batch
 * request per slice. Server responses are ignored: handleResponse does nothing and isSuccess
 * always returns true.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.internal.db.IMConversationDao;
import com.bytedance.im.core.internal.db.IMMentionDao;
import com.bytedance.im.core.internal.db.IMMsgDao;
import com.bytedance.im.core.internal.db.base.IMDBProxy;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.task.ExecutorFactory;
import com.bytedance.im.core.internal.task.ITaskCallback;
import com.bytedance.im.core.internal.task.ITaskRunnable;
import com.bytedance.im.core.internal.task.Task;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.proto.BatchMarkConversationReadRequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.MarkConversationReadRequestBody;
import com.bytedance.im.core.proto.RequestBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 标记所有会话已读
 */
final class MarkAllConversationReadHandler extends IMBaseHandler {

    /**
     * Maximum number of conversations carried by one batch request; doRequest splits the unread
     * list into slices of this size.
     */
    private static final int UNREAD_CONVERSATION_REQUEST_SLICE = 50;

    MarkAllConversationReadHandler() {
        super(IMCMD.BATCH_MARK_CONVERSATION_READ.getValue());
    }

    /**
     * 标记所有会话为已读
     * <pre>
     * 1、获取所有未读会话列表
     * 2、根据会话id批量标记已读
     * 3、将会话列表未读数置0
     * 4、回调onNotify通知会话列表数据变更
     * 5、分片请求服务端，响应忽略
     * */
    public void markAll() {
        Task.execute(new ITaskRunnable<List<Conversation>>() {
            @Override
            public List<Conversation> onRun() {
                // The DAO's unread list is the only input; a null or empty result makes onRun
                // return null, so the callback skips both the list refresh and the server request.
                List<Conversation> unreadList = IMConversationDao.inst().getUnReadConversationList();
                if (unreadList == null || unreadList.isEmpty()) {
                    return null;
                }
                // The transaction is opened only after the empty check, so the early return never
                // leaves one open; mention deletion, conversation update and local message marking
                // all run inside it.
                IMDBProxy.getInstance().startTransaction("MarkAllConversationReadHandler.markAll");
                List<String> conversationIds = new ArrayList<>();
                for (Conversation conversation : unreadList) {
                    if (conversation == null) {
                        continue;
                    }
                    // A conversation that is already read (last index at or below read index and
                    // zero unread) is skipped, so its id goes to neither the mention DAO nor the
                    // message DAO. It stays in unreadList, though, so it is still written back,
                    // refreshed and sent to the server.
                    if (conversation.getLastMessageIndex() <= conversation.getReadIndex() && conversation.getUnreadCount() == 0L) {
                        continue;
                    }
                    conversation.setUnreadCount(0L);
                    // Reads up to the last message; for example, last index 120, read index 100
                    // and unread 20 become read index 120 and unread 0.
                    conversation.setReadIndex(conversation.getLastMessageIndex());
                    conversation.setUnreadSelfMentionedMessages(null);
                    conversationIds.add(conversation.getConversationId());
                }
                IMMentionDao.inst().deleteAll(conversationIds);
                // Local messages are marked read only if the bulk update reports success; on
                // failure the list is still returned, refreshed and sent to the server.
                if (IMConversationDao.inst().updateConversation(unreadList, false)) {
                    IMMsgDao.inst().markLocalMsgRead(conversationIds);
                }
                IMDBProxy.getInstance().endTransaction("MarkAllConversationReadHandler.markAll");
                return unreadList;
            }
        }, new ITaskCallback<List<Conversation>>() {
            @Override
            public void onCallback(List<Conversation> result) {
                if (result == null || result.isEmpty()) {
                    return;
                }
                // The whole list goes to the model as one array in a single call, before any
                // network work starts.
                ConversationListModel.inst().onUpdateConversation(result.toArray(new Conversation[result.size()]));
                doRequest(result);
            }
        }, ExecutorFactory.getSendMsgExecutor());
    }

    /**
     * Builds one batch request from a slice, with one entry per non-null conversation holding its
     * ids, type and already-updated read index, and sends it with inbox type 0 and no callback.
     */
    private void doSliceRequest(List<Conversation> conversations) {
        if (conversations == null || conversations.isEmpty()) {
            return;
        }
        List<MarkConversationReadRequestBody> bodyList = new ArrayList<>();
        for (Conversation conversation : conversations) {
            if (conversation == null) {
                continue;
            }
            MarkConversationReadRequestBody item = new MarkConversationReadRequestBody.Builder()
                    .conversation_id(conversation.getConversationId())
                    .conversation_short_id(conversation.getConversationShortId())
                    .conversation_type(conversation.getConversationType())
                    .read_message_index(conversation.getReadIndex())
                    .build();
            bodyList.add(item);
        }

        BatchMarkConversationReadRequestBody body = new BatchMarkConversationReadRequestBody.Builder().mark_read_requests(bodyList).build();
        RequestBody request = new RequestBody.Builder().batch_mark_read_body(body).build();

        sendRequest(0, request, null);
    }

    /**
     * Walks the list in windows of 50, and the last window shrinks to what remains; for example,
     * 120 conversations give slices [0,50), [50,100) and [100,120), which is three requests. Each
     * subList is a view over the returned list, which is not modified here.
     */
    private void doRequest(List<Conversation> unReadConversations) {
        if (unReadConversations == null || unReadConversations.isEmpty()) {
            return;
        }
        int size = unReadConversations.size();
        int slice = UNREAD_CONVERSATION_REQUEST_SLICE;
        int start = 0;
        while (start < size) {
            if (start + slice > size) {
                slice = size - start;
            }
            int end = start + slice;
            List<Conversation> sub = unReadConversations.subList(start, end);
            doSliceRequest(sub);
            start = end;
        }
    }

    /**
     * The local state was already changed before sending, so there is nothing to apply from the
     * response.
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
