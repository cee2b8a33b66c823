/*
 * Asks for many conversations in one request. get turns each message body in the map into a
 * ConversationRequestBody and sends the list, with the map as the only request param.
 * handleResponse looks each returned conversation up in that map by conversation_id and saves it
 * with that message's create_time as its time value. No listener is involved: a failure only runs
 * doneCall and reports a failure metric, while a success notifies observers, runs doneCall, and
 * reports how many conversations the Saved recorded.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.task.ExecutorFactory;
import com.bytedance.im.core.internal.task.ITaskCallback;
import com.bytedance.im.core.internal.task.ITaskRunnable;
import com.bytedance.im.core.internal.task.Task;
import com.bytedance.im.core.metric.IMMonitor;
import com.bytedance.im.core.proto.ConversationInfoV2;
import com.bytedance.im.core.proto.ConversationRequestBody;
import com.bytedance.im.core.proto.GetConversationInfoListV2RequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.MessageBody;
import com.bytedance.im.core.proto.RequestBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks in one request for the conversations that came only with a message (WaitChecker), each
 * stamped, when new here, with its message's create time.
 */
final class GetConversationInfoListHandler extends IMBaseHandler {

    /**
     * Private, so the static get is the only way in, and it builds a new handler for each request.
     */
    private GetConversationInfoListHandler() {
        super(IMCMD.GET_CONVERSATION_INFO_LIST_V2.getValue());
    }

    static void get(int inboxType, Map<String, MessageBody> messages) {
        // A null or empty map sends nothing.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        List<ConversationRequestBody> list = new ArrayList<>();
        // Only the values build the request; the map is looked up by conversation id later, in
        // handleResponse.
        for (MessageBody body : messages.values()) {
            list.add(new ConversationRequestBody.Builder()
                    .conversation_id(body.conversation_id)
                    .conversation_short_id(body.conversation_short_id)
                    .conversation_type(body.conversation_type)
                    .build());
        }
        GetConversationInfoListV2RequestBody body = new GetConversationInfoListV2RequestBody.Builder()
                .conversations(list)
                .build();
        // The map goes along as params[0] so the response can be matched back to its messages.
        new GetConversationInfoListHandler().sendRequest(inboxType,
                new RequestBody.Builder().get_conversation_info_list_v2_body(body).build(), null, messages);
    }

    @Override
    protected void handleResponse(final RequestItem item, final Runnable doneCall) {
        if (!(item.isSuccess() && isSuccess(item))) {
            doneCall.run();
            IMMonitor.wrapMonitor(item, false).monitor();
            return;
        }
        // An unchecked cast of the map that get put in params[0].
        final Map<String, MessageBody> messages = (Map<String, MessageBody>) item.getParams()[0];
        Task.execute(new ITaskRunnable<StoreUtils.Saved>() {
            @Override
            public StoreUtils.Saved onRun() {
                StoreUtils.Saved saved = new StoreUtils.Saved(IMEnum.MsgSource.ONLINE);
                for (ConversationInfoV2 info : item.getResponse().body.get_conversation_info_list_v2_body.conversations) {
                    MessageBody message = messages.get(info.conversation_id);
                    // The current time is used when the server returns a conversation that isn't
                    // in the map or the message has no create_time; a message created at 1000
                    // gives 1000.
                    long createTime = message == null || message.create_time == null
                            ? System.currentTimeMillis() : message.create_time;
                    StoreUtils.saveConversation(item.getRequest().inbox_type, info, createTime, saved);
                }
                return saved;
            }
        }, new ITaskCallback<StoreUtils.Saved>() {
            @Override
            public void onCallback(StoreUtils.Saved saved) {
                saved.notifyObservers();
                doneCall.run();
                // The count is what Saved recorded as updated, which can differ from the number of
                // conversations the server returned.
                IMMonitor.wrapMonitor(item, true).putParam("count", saved.updated.size()).monitor();
            }
        }, ExecutorFactory.getSendMsgExecutor());
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return item.getResponse().body != null && item.getResponse().body.get_conversation_info_list_v2_body != null;
    }
}
