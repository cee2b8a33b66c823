/*
 * Subclasses fill a GetConversationListRequestBody.Builder and call request, which caps the page
 * at PAGE_SIZE and sends it for the given inbox. On a good response, handleResponse saves each
 * returned conversation on the send-message executor and collects the changes in a Saved. Its
 * callback then notifies observers, gives the listener the page with the next cursor and the
 * has-more flag, runs doneCall, and reports a metric with the page size. Failures reach
 * callbackError first, then doneCall and a failure metric.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IPageRequestListener;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.task.ExecutorFactory;
import com.bytedance.im.core.internal.task.ITaskCallback;
import com.bytedance.im.core.internal.task.ITaskRunnable;
import com.bytedance.im.core.internal.task.Task;
import com.bytedance.im.core.metric.IMMonitor;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.proto.ConversationInfoV2;
import com.bytedance.im.core.proto.ConversationsResponseBody;
import com.bytedance.im.core.proto.GetConversationListRequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.RequestBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the handlers that fetch a page of the user's conversations (those stuck on top, the
 * favorites, those of a type): the page is stored, told to the list, and the listener gets it with
 * the next cursor.
 */
abstract class ConversationPageHandler extends IMBaseHandler<List<Conversation>> {

    /**
     * request sets the limit last, so it replaces any limit a subclass put on the builder.
     */
    static final long PAGE_SIZE = 50;

    ConversationPageHandler(IPageRequestListener<List<Conversation>> listener) {
        super(IMCMD.GET_CONVERSATION_LIST.getValue(), listener);
    }

    void request(int inboxType, GetConversationListRequestBody.Builder builder) {
        sendRequest(inboxType, new RequestBody.Builder()
                .get_conversation_list_body(builder.limit(PAGE_SIZE).build()).build(), null);
    }

    @Override
    protected void handleResponse(final RequestItem item, final Runnable doneCall) {
        if (!(item.isSuccess() && isSuccess(item))) {
            callbackError(item);
            doneCall.run();
            IMMonitor.wrapMonitor(item, false).monitor();
            return;
        }
        final ConversationsResponseBody body = item.getResponse().body.get_conversation_list_body;
        // Filled in onRun on the executor and read in onCallback, which receives onRun's result.
        final List<Conversation> page = new ArrayList<>();
        Task.execute(new ITaskRunnable<StoreUtils.Saved>() {
            @Override
            public StoreUtils.Saved onRun() {
                StoreUtils.Saved saved = new StoreUtils.Saved(IMEnum.MsgSource.ONLINE);
                for (ConversationInfoV2 info : body.conversations) {
                    // Each conversation is saved under the request's inbox type with the current
                    // time as its time value, and the page keeps the server's order.
                    page.add(StoreUtils.saveConversation(item.getRequest().inbox_type, info,
                            System.currentTimeMillis(), saved));
                }
                return saved;
            }
        }, new ITaskCallback<StoreUtils.Saved>() {
            @Override
            public void onCallback(StoreUtils.Saved saved) {
                saved.notifyObservers();
                // A missing next_cursor becomes 0, and a missing has_more counts as false through
                // Boolean.TRUE.equals; a last page without has_more therefore reports no more
                // pages.
                callbackResult(page, body.next_cursor == null ? 0 : body.next_cursor, Boolean.TRUE.equals(body.has_more));
                doneCall.run();
                IMMonitor.wrapMonitor(item, true).putParam("count", page.size()).monitor();
            }
        }, ExecutorFactory.getSendMsgExecutor());
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return item.getResponse().body != null && item.getResponse().body.get_conversation_list_body != null;
    }
}
