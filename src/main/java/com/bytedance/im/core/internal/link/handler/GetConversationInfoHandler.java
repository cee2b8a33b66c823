/*
 * Fetches one conversation from the server and stores it. get takes the ids from the loaded
 * conversation, or builds a request from the id alone, marks the id as being fetched in
 * WaitChecker, and carries conversationId and updateTime as request params. handleResponse reads
 * those params back by position and clears the WaitChecker mark before it checks the result, so
 * both outcomes end the mark. On success it saves on the send-message executor, notifies
 * observers, and gives the listener the conversation as the list holds it after saving.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.link.WaitChecker;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.task.ExecutorFactory;
import com.bytedance.im.core.internal.task.ITaskCallback;
import com.bytedance.im.core.internal.task.ITaskRunnable;
import com.bytedance.im.core.internal.task.Task;
import com.bytedance.im.core.metric.IMMonitor;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.proto.ConversationRequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;

/**
 * 从网络同步会话信息: stores the server's view of one conversation and tells the list.
 */
final class GetConversationInfoHandler extends IMBaseHandler<Conversation> {

    GetConversationInfoHandler() {
        super(IMCMD.GET_CONVERSATION_INFO_V2.getValue());
    }

    GetConversationInfoHandler(IRequestListener<Conversation> listener) {
        super(IMCMD.GET_CONVERSATION_INFO_V2.getValue(), listener);
    }

    /**
     * By the loaded conversation's ids; an unknown one is asked for by its id alone.
     */
    void get(String conversationId) {
        Conversation conversation = ConversationListModel.inst().getConversation(conversationId);
        // An unknown conversation is requested with inbox 0, short id 0, type 0 and the current
        // time; onlyOnce is false on both branches, so repeated calls always send.
        if (conversation == null) {
            get(0, conversationId, 0, 0, System.currentTimeMillis(), false);
        } else {
            get(conversation.getInboxType(), conversationId, conversation.getConversationShortId(),
                    conversation.getConversationType(), conversation.getUpdatedTime(), false);
        }
    }

    /**
     * updateTime stamps a conversation new here. With onlyOnce, a second get of a conversation
     * whose info is on its way fails with IM_GET_CONVERSATION_INFO_ALREADY_EXIST.
     */
    void get(int inboxType, String conversationId, long conversationShortId, int conversationType,
             long updateTime, boolean onlyOnce) {
        // With onlyOnce false the check is skipped but the mark below is still added, so a later
        // onlyOnce call for the same id is refused while this request is out.
        if (onlyOnce && WaitChecker.hasGettingConversation(conversationId)) {
            callbackError(RequestItem.buildError(IMEnum.StatusCode.IM_GET_CONVERSATION_INFO_ALREADY_EXIST));
            return;
        }
        // The mark is only removed in handleResponse.
        WaitChecker.addGettingConversation(conversationId);
        ConversationRequestBody body = new ConversationRequestBody.Builder()
                .conversation_id(conversationId)
                .conversation_short_id(conversationShortId)
                .conversation_type(conversationType)
                .build();
        // Params go in the order [conversationId, updateTime], and handleResponse reads them back
        // by index, so the two places must change together.
        sendRequest(inboxType, new RequestBody.Builder().get_conversation_info_v2_body(body).build(), null,
                conversationId, updateTime);
    }

    @Override
    protected void handleResponse(final RequestItem item, final Runnable doneCall) {
        final String conversationId = (String) item.getParams()[0];
        // The long was boxed into the params array; this cast unboxes it again.
        final long updateTime = (long) item.getParams()[1];
        // Removed before the success check, so a failed request also lets a later onlyOnce get
        // through.
        WaitChecker.removeGettingConversation(conversationId);
        if (!(item.isSuccess() && isSuccess(item))) {
            callbackError(item);
            doneCall.run();
            IMMonitor.wrapMonitor(item, false).putParam("conversation_id", conversationId).monitor();
            return;
        }
        Task.execute(new ITaskRunnable<StoreUtils.Saved>() {
            @Override
            public StoreUtils.Saved onRun() {
                StoreUtils.Saved saved = new StoreUtils.Saved(IMEnum.MsgSource.ONLINE);
                // Uses the updateTime given to get; for a loaded conversation that is its own
                // current updated time.
                StoreUtils.saveConversation(item.getRequest().inbox_type,
                        item.getResponse().body.get_conversation_info_v2_body, updateTime, saved);
                return saved;
            }
        }, new ITaskCallback<StoreUtils.Saved>() {
            @Override
            public void onCallback(StoreUtils.Saved saved) {
                saved.notifyObservers();
                // The listener gets the list's conversation after the save, not the raw response
                // object.
                callbackResult(ConversationListModel.inst().getConversation(conversationId), item);
                doneCall.run();
                IMMonitor.wrapMonitor(item, true).putParam("conversation_id", conversationId).monitor();
            }
        }, ExecutorFactory.getSendMsgExecutor());
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return item.getResponse().body != null && item.getResponse().body.get_conversation_info_v2_body != null;
    }
}
