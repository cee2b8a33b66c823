/*
 * Stores a message pushed by the server in a new-message notification, then notifies observers.
 * The save runs as a task on the send-message executor, the same one SendMsgHandler uses for its
 * store work. notifyObservers runs in the task's callback on what was saved.
 */
package com.bytedance.im.core.internal.link.handler;

import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.internal.task.ExecutorFactory;
import com.bytedance.im.core.internal.task.ITaskCallback;
import com.bytedance.im.core.internal.task.ITaskRunnable;
import com.bytedance.im.core.internal.task.Task;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.NewMessageNotify;
import com.bytedance.im.core.proto.ResponseBody;

import java.util.Collections;

/**
 * 收到new_msg_notify新消息通知: stores the message and its conversation, then tells the observers
 */
final class NewMsgNotifyHandler extends BaseNotifyHandler {

    NewMsgNotifyHandler() {
        super(IMCMD.NEW_MSG_NOTIFY.getValue());
    }

    @Override
    protected void handleResponse(final int inboxType, ResponseBody body) {
        final NewMessageNotify notify = body.new_message_notify;
        // A notification without a message is dropped with nothing stored.
        if (notify == null || notify.message == null) {
            return;
        }
        Task.execute(new ITaskRunnable<StoreUtils.Saved>() {
            @Override
            public StoreUtils.Saved onRun() {
                // The single message is saved as an online-sourced message for the inbox the
                // notification came on.
                return StoreUtils.save(inboxType, null, Collections.singletonList(notify.message),
                        IMEnum.MsgSource.ONLINE, null);
            }
        }, new ITaskCallback<StoreUtils.Saved>() {
            @Override
            public void onCallback(StoreUtils.Saved saved) {
                saved.notifyObservers();
            }
        }, ExecutorFactory.getSendMsgExecutor());
    }
}
