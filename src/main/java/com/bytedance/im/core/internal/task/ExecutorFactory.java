package com.bytedance.im.core.internal.task;

import com.bytedance.im.core.client.IMClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background threads: a default pool (or the host's IMOptions.defaultExecutor) and one
 * thread that keeps sends in order. shutDown drops their work; the next use makes new ones.
 */
public final class ExecutorFactory {

    private static ExecutorService sDefaultExecutor;
    private static ExecutorService sSendMsgExecutor;

    private ExecutorFactory() {
    }

    public static synchronized ExecutorService getDefaultExecutor() {
        ExecutorService host = IMClient.inst().getOptions().defaultExecutor;
        if (host != null) {
            return host;
        }
        if (sDefaultExecutor == null) {
            sDefaultExecutor = Executors.newCachedThreadPool(r -> new Thread(r, "im-default"));
        }
        return sDefaultExecutor;
    }

    public static synchronized ExecutorService getSendMsgExecutor() {
        if (sSendMsgExecutor == null) {
            sSendMsgExecutor = Executors.newSingleThreadExecutor(r -> new Thread(r, "im-send-msg"));
        }
        return sSendMsgExecutor;
    }

    /**
     * The host's executor is left alone.
     */
    public static synchronized void shutDown() {
        if (sDefaultExecutor != null) {
            sDefaultExecutor.shutdownNow();
            sDefaultExecutor = null;
        }
        if (sSendMsgExecutor != null) {
            sSendMsgExecutor.shutdownNow();
            sSendMsgExecutor = null;
        }
    }
}
