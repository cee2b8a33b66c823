/*
 * Sends queued requests strictly one at a time, with the head of the queue sent only while no
 * earlier item is still in flight. mWaitingItem holds that in-flight item, and a done, removal,
 * timeout or retry callback for it clears the field so sendNextRequest can send the next head.
 */
package com.bytedance.im.core.internal.queue;

import com.bytedance.im.core.internal.utils.IMLog;
import com.bytedance.im.core.internal.utils.WeakHandler;

final class SerialRequestManager extends BaseRequestManager implements WeakHandler.IHandler {

    /**
     * Non-null while a request awaits its outcome; it blocks further sends.
     */
    private RequestItem mWaitingItem;

    protected void handleSend(final RequestItem requestItem) {
        if (!mQueue.contains(requestItem)) {
            mQueue.add(requestItem);
        }
        // Only the head starts a send; later items wait until the head's outcome arrives.
        if (isQueueFirst(requestItem)) {
            sendNextRequest();
        }
    }

    @Override
    protected void handleRetry(RequestItem requestItem) {
        // Retries of other items are ignored; clearing the field lets the same head be sent again.
        if (requestItem == mWaitingItem) {
            mWaitingItem = null;
            sendNextRequest();
        }
    }

    @Override
    protected void handleTimeOut(RequestItem requestItem) {
        super.handleTimeOut(requestItem);
        // A timeout of the in-flight item is handled as its removal, which advances the queue.
        if (requestItem == mWaitingItem) {
            notifyItemRemove(requestItem);
        }
    }

    private synchronized void sendNextRequest() {
        if (mQueue.isEmpty()) {
            IMLog.d(this.getClass().getSimpleName() + " sendNextRequest, mQueue empty");
            return;
        }
        if (mWaitingItem != null) {
            IMLog.d(this.getClass().getSimpleName() + "  sendNextRequest, has waitingItem");
            return;
        }
        // peek leaves the item queued, so it stays head while in flight.
        RequestItem item = mQueue.peek();
        if (item == null) {
            IMLog.d(this.getClass().getSimpleName() + "  sendNextRequest, peeked item null");
            return;
        }
        mWaitingItem = item;
        realSend(item);
    }

    @Override
    protected void notifyItemRemove(RequestItem requestItem) {
        super.notifyItemRemove(requestItem);
        mWaitingItem = null;
        sendNextRequest();
    }

    @Override
    protected void notifyItemDone(RequestItem requestItem) {
        super.notifyItemDone(requestItem);
        mWaitingItem = null;
        sendNextRequest();
    }

    @Override
    protected void doClean() {
        super.doClean();
        mWaitingItem = null;
    }

    @Override
    protected String getQueueName() {
        return "IM-REQUEST-QUEUE-S";
    }

}
