/*
 * Pulls new messages for one inbox in pages, starting at the cursor stored in SPUtils. If the
 * inbox is not yet initialised, pull hands it to IMHandlerCenter.initIM instead. It also skips
 * when a pull or an init is already running; otherwise it marks the inbox as pulling in
 * WaitChecker and sends the first page. Each reply is saved and the cursor advanced on the
 * send-message executor. The callback then notifies observers and either requests the next page or
 * clears the pulling mark. An error also clears the mark, so a later pull can start.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMClient;
import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.internal.link.WaitChecker;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.task.ExecutorFactory;
import com.bytedance.im.core.internal.task.ITaskCallback;
import com.bytedance.im.core.internal.task.ITaskRunnable;
import com.bytedance.im.core.internal.task.Task;
import com.bytedance.im.core.internal.utils.SPUtils;
import com.bytedance.im.core.metric.IMMonitor;
import com.bytedance.im.core.proto.GetMessagesByUserRequestBody;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.MessagesResponseBody;
import com.bytedance.im.core.proto.RequestBody;

/**
 * 按用户拉取消息: the messages of an inbox since its stored cursor, page by page, each page stored
 * before the cursor moves on. An inbox never initialised is initialised instead.
 */
final class GetMsgByUserHandler extends IMBaseHandler {

    /**
     * The upper bound sent as limit in each request. Paging goes on while the reply says has_more,
     * not by comparing the page count with this value.
     */
    private static final long PAGE_SIZE = 100;

    private final int mInboxType;

    GetMsgByUserHandler(int inboxType) {
        super(IMCMD.GET_MESSAGES_BY_USER.getValue());
        mInboxType = inboxType;
    }

    void pull(int reason) {
        if (!SPUtils.get().isImInit(mInboxType)) {
            IMHandlerCenter.inst().initIM(mInboxType);
            return;
        }
        // Returns with no callback and no bridge event when a pull or an init for this inbox is
        // already in flight.
        if (WaitChecker.hasPullingMsg(mInboxType) || WaitChecker.hasInitingBox(mInboxType)) {
            return;
        }
        WaitChecker.addPullingMsg(mInboxType);
        IMClient.inst().getBridge().onPullMsg(mInboxType, reason);
        request();
    }

    private void request() {
        // The cursor is read fresh for each request, so a follow-up page starts where the previous
        // save left it.
        GetMessagesByUserRequestBody body = new GetMessagesByUserRequestBody.Builder()
                .cursor(SPUtils.get().getCursor(mInboxType))
                .limit(PAGE_SIZE)
                .build();
        sendRequest(mInboxType, new RequestBody.Builder().get_messages_by_user_body(body).build(), null);
    }

    @Override
    protected void handleResponse(final RequestItem item, final Runnable doneCall) {
        if (!(item.isSuccess() && isSuccess(item))) {
            WaitChecker.removePullingMsg(mInboxType);
            IMClient.inst().getBridge().onPullMsg(mInboxType, IMEnum.PullMsgReason.END_ERROR);
            doneCall.run();
            IMMonitor.wrapMonitor(item, false).monitor();
            return;
        }
        final MessagesResponseBody body = item.getResponse().body.get_messages_by_user_body;
        Task.execute(new ITaskRunnable<StoreUtils.Saved>() {
            @Override
            public StoreUtils.Saved onRun() {
                StoreUtils.Saved saved = StoreUtils.save(mInboxType, null, body.messages, IMEnum.MsgSource.INIT, null);
                // The cursor is written only after the page is saved. A null next_cursor keeps the
                // old value, so the next request sends the same cursor again.
                if (body.next_cursor != null) {
                    SPUtils.get().setCursor(mInboxType, body.next_cursor);
                }
                return saved;
            }
        }, new ITaskCallback<StoreUtils.Saved>() {
            @Override
            public void onCallback(StoreUtils.Saved saved) {
                saved.notifyObservers();
                if (Boolean.TRUE.equals(body.has_more)) {
                    // The next page is requested before doneCall runs. The pulling mark stays set
                    // until a page comes back without has_more, or an error occurs.
                    request();
                } else {
                    WaitChecker.removePullingMsg(mInboxType);
                    IMClient.inst().getBridge().onPullMsg(mInboxType, IMEnum.PullMsgReason.DONE);
                }
                doneCall.run();
                IMMonitor.wrapMonitor(item, true).putParam("count", saved.messages.size()).monitor();
            }
        }, ExecutorFactory.getSendMsgExecutor());
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return item.getResponse().body != null && item.getResponse().body.get_messages_by_user_body != null;
    }
}
