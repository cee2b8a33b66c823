/*
 * Runs the first, full pull of one inbox, starting at cursor 0 and following next_cursor while
 * has_more is set. init does not start while the same inbox is already initialising, and for an
 * inbox SPUtils marks as done it reports INIT_ALREADY unless this is a retry. Each page is saved
 * on the send-message executor. The callback reports progress and then either requests the next
 * page or clears the WaitChecker marks and reports INIT_SUCCESS. An error clears the marks and
 * reports INIT_ERROR.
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
 * 初始化inbox: the first pull of an inbox brings its conversations and messages page by page; at
 * the end the inbox is marked initialised and later pulls start at the server's per-user cursor.
 * Pages reach the observers one by one, or all at the end in PullConversationMode.ALL_PAGES.
 */
final class IMInitHandler extends IMBaseHandler {

    private final int mInboxType;
    /**
     * Holds the previous page's result while notification is held back. It is passed to the next
     * StoreUtils.save and reset to null once observers are notified.
     */
    private StoreUtils.Saved mPending;
    /**
     * A running count of messages across pages, reported with each page. For example, pages of 30
     * and 20 messages report 30, then 50. Nothing resets it, so a retry on the same instance keeps
     * adding to it.
     */
    private long mTotal;

    IMInitHandler(int inboxType) {
        super(IMCMD.GET_MESSAGES_BY_USER_INIT.getValue());
        mInboxType = inboxType;
    }

    void init() {
        init(false);
    }

    /**
     * A retry runs again even for an inbox already initialised.
     */
    void init(boolean retry) {
        if (WaitChecker.hasInitingBox(mInboxType)) {
            return;
        }
        if (!retry && SPUtils.get().isImInit(mInboxType)) {
            IMClient.inst().getBridge().onIMInitResult(mInboxType, IMEnum.IMInitResult.INIT_ALREADY);
            return;
        }
        // Both marks are set before the first request. While the init mark is set,
        // GetMsgByUserHandler.pull returns early.
        WaitChecker.addInitingBoxMsg(mInboxType);
        WaitChecker.flagGlobalPulling(mInboxType);
        IMClient.inst().getBridge().onIMInitResult(mInboxType, IMEnum.IMInitResult.INIT_START);
        request(0);
    }

    private void request(long cursor) {
        GetMessagesByUserRequestBody body = new GetMessagesByUserRequestBody.Builder().cursor(cursor).build();
        sendRequest(mInboxType, new RequestBody.Builder().get_messages_by_user_init_body(body).build(), null);
    }

    @Override
    protected void handleResponse(final RequestItem item, final Runnable doneCall) {
        if (!(item.isSuccess() && isSuccess(item))) {
            WaitChecker.removeInitingBox(mInboxType);
            WaitChecker.unflagGlobalPulling(mInboxType, IMEnum.GlobalPullResult.END_ERROR);
            IMClient.inst().getBridge().onIMInitResult(mInboxType, IMEnum.IMInitResult.INIT_ERROR);
            doneCall.run();
            IMMonitor.wrapMonitor(item, false).monitor();
            return;
        }
        final MessagesResponseBody body = item.getResponse().body.get_messages_by_user_init_body;
        final boolean more = Boolean.TRUE.equals(body.has_more);
        final long next = body.next_cursor == null ? 0 : body.next_cursor;
        Task.execute(new ITaskRunnable<StoreUtils.Saved>() {
            @Override
            public StoreUtils.Saved onRun() {
                StoreUtils.Saved saved = StoreUtils.save(mInboxType, body.conversations, body.messages,
                        IMEnum.MsgSource.INIT, mPending);
                if (!more) {
                    // Later pulls start from per_user_cursor when the server sends it, otherwise
                    // from the last next_cursor, or 0 if that is null too. This cursor and the
                    // init flag are written only after the final page is saved.
                    SPUtils.get().setCursor(mInboxType, body.per_user_cursor == null ? next : body.per_user_cursor);
                    SPUtils.get().setImInit(mInboxType, true);
                }
                return saved;
            }
        }, new ITaskCallback<StoreUtils.Saved>() {
            @Override
            public void onCallback(StoreUtils.Saved saved) {
                mTotal += body.messages.size();
                IMClient.inst().getBridge().onIMInitPageResult(mInboxType, next, mTotal);
                boolean allPages = IMClient.inst().getOptions().pullConversationMode == IMEnum.PullConversationMode.ALL_PAGES;
                // A page is held only in ALL_PAGES mode while more pages follow. Otherwise,
                // including on the last page, observers are notified now.
                mPending = allPages && more ? saved : null;
                if (mPending == null) {
                    saved.notifyObservers();
                }
                if (more) {
                    request(next);
                } else {
                    WaitChecker.removeInitingBox(mInboxType);
                    WaitChecker.unflagGlobalPulling(mInboxType, IMEnum.GlobalPullResult.END);
                    IMClient.inst().getBridge().onIMInitResult(mInboxType, IMEnum.IMInitResult.INIT_SUCCESS);
                }
                doneCall.run();
                IMMonitor.wrapMonitor(item, true).monitor();
            }
        }, ExecutorFactory.getSendMsgExecutor());
    }

    @Override
    protected boolean isSuccess(RequestItem item) {
        return item.getResponse().body != null && item.getResponse().body.get_messages_by_user_init_body != null;
    }
}
