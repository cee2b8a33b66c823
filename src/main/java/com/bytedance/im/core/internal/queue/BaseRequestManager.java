package com.bytedance.im.core.internal.queue;

import android.os.HandlerThread;
import android.os.Message;

import com.bytedance.im.core.client.IMClient;
import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.internal.utils.IMLog;
import com.bytedance.im.core.internal.utils.WeakHandler;
import com.bytedance.im.core.proto.Response;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The requests of one queue, from sending until their Response, worked on the queue's own thread.
 * This queue sends each request as it comes; SerialRequestManager sends one at a time. A request
 * ends with its Response, with its time-out (IMOptions.requestTimeOutMills), or with a send that
 * failed again after its retries.
 */
class BaseRequestManager implements WeakHandler.IHandler {

    private static final int MSG_SEND = 1;
    private static final int MSG_RETRY = 2;
    private static final int MSG_TIMEOUT = 3;

    protected final Queue<RequestItem> mQueue = new ConcurrentLinkedQueue<>();

    private final WeakHandler mHandler;

    BaseRequestManager() {
        HandlerThread thread = new HandlerThread(getQueueName());
        thread.start();
        mHandler = new WeakHandler(thread.getLooper(), this);
    }

    void send(RequestItem requestItem) {
        mHandler.obtainMessage(MSG_SEND, requestItem).sendToTarget();
    }

    /**
     * The request in this queue with this sequence id, or null.
     */
    RequestItem find(long seqId) {
        for (RequestItem item : mQueue) {
            if (item.getSeqId() == seqId) {
                return item;
            }
        }
        return null;
    }

    /**
     * From any thread: the request's Response came. One that ended meanwhile is left as it is.
     */
    void onResponse(final RequestItem requestItem, final Response response) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mQueue.contains(requestItem)) {
                    requestItem.setResponse(response);
                    notifyItemDone(requestItem);
                }
            }
        });
    }

    /**
     * From any thread: a try failed. It is tried again after interval ms while fewer than
     * maxRetry retries were made, else the request fails with code.
     */
    void onSendFail(final RequestItem requestItem, final int code, final String msg, final int maxRetry,
                    final int interval) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mQueue.contains(requestItem)) {
                    return;
                }
                IMLog.d(getQueueName() + " send " + requestItem.getSeqId() + " failed: " + code + " " + msg);
                if (requestItem.retryCount < maxRetry) {
                    requestItem.retryCount++;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_RETRY, requestItem), interval);
                    return;
                }
                requestItem.setError(code, msg);
                notifyItemRemove(requestItem);
                IMRequestQueueManager.inst().deliver(requestItem);
            }
        });
    }

    @Override
    public void handleMsg(Message msg) {
        RequestItem item = (RequestItem) msg.obj;
        switch (msg.what) {
            case MSG_SEND:
                handleSend(item);
                break;
            case MSG_RETRY:
                if (mQueue.contains(item)) {
                    handleRetry(item);
                }
                break;
            case MSG_TIMEOUT:
                if (mQueue.contains(item)) {
                    handleTimeOut(item);
                }
                break;
            default:
        }
    }

    protected boolean isQueueFirst(RequestItem requestItem) {
        return mQueue.peek() == requestItem;
    }

    /**
     * Hands the request to the transport, each try with a time-out of its own.
     */
    protected void realSend(RequestItem requestItem) {
        mHandler.removeMessages(MSG_TIMEOUT, requestItem);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TIMEOUT, requestItem),
                IMClient.inst().getOptions().requestTimeOutMills);
        IMRequestQueueManager.inst().transmit(this, requestItem);
    }

    protected void handleSend(RequestItem requestItem) {
        mQueue.add(requestItem);
        realSend(requestItem);
    }

    protected void handleRetry(RequestItem requestItem) {
        realSend(requestItem);
    }

    /**
     * The request fails with IM_SEND_TIME_OUT; a Response that comes later is dropped.
     */
    protected void handleTimeOut(RequestItem requestItem) {
        cancel(requestItem);
        mQueue.remove(requestItem);
        requestItem.setError(IMEnum.StatusCode.IM_SEND_TIME_OUT, "time out");
        IMRequestQueueManager.inst().deliver(requestItem);
    }

    protected void notifyItemDone(RequestItem requestItem) {
        cancel(requestItem);
        mQueue.remove(requestItem);
        IMRequestQueueManager.inst().deliver(requestItem);
    }

    protected void notifyItemRemove(RequestItem requestItem) {
        cancel(requestItem);
        mQueue.remove(requestItem);
    }

    private void cancel(RequestItem requestItem) {
        mHandler.removeMessages(MSG_TIMEOUT, requestItem);
        mHandler.removeMessages(MSG_RETRY, requestItem);
    }

    /**
     * Drops every request, unanswered.
     */
    protected void doClean() {
        mHandler.removeCallbacksAndMessages(null);
        mQueue.clear();
    }

    protected String getQueueName() {
        return "IM-REQUEST-QUEUE";
    }
}
