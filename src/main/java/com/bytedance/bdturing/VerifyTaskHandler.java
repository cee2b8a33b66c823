/*
 * One background thread, started lazily, serves every message. getInstance creates the thread and
 * the handler on its first call while holding the class lock, so only one pair ever exists.
 * Callers post work with sendMessage(what, obj); handleMessage acts only on message 3 and ignores
 * any other code.
 */
package com.bytedance.bdturing;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Runs the SDK's background work on its own thread: message 3 moves the queued events into the
 * database.
 */
class VerifyTaskHandler extends Handler {
    private static final int MSG_STORE_EVENTS = 3;
    private static VerifyTaskHandler sInstance;

    private VerifyTaskHandler(HandlerThread thread) {
        super(thread.getLooper());
    }

    static synchronized VerifyTaskHandler getInstance() {
        if (sInstance == null) {
            HandlerThread thread = new HandlerThread("bdturing-task");
            thread.start();
            sInstance = new VerifyTaskHandler(thread);
        }
        return sInstance;
    }

    /**
     * The object is attached to the message, but handleMessage does not read it.
     */
    void sendMessage(int what, Object obj) {
        sendMessage(obtainMessage(what, obj));
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_STORE_EVENTS) {
            EventReport.storageEventToDb();
        }
    }
}
