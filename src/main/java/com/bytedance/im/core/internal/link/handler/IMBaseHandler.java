/*
 * Base for request handlers. A handler builds a protocol Request filled with common client fields,
 * queues it through IMRequestQueueManager, and later receives the same RequestItem back in
 * handleMsg on the main thread. A subclass fixes the command in its constructor, calls sendRequest
 * or sendEmptyRequest, and implements handleResponse and isSuccess. handleResponse receives a
 * Runnable that fires the optional RequestCallback, while the callbackResult and callbackError
 * methods report to the optional listener. Sequence ids come from the shared SeqIdManager
 * singleton and double as the id returned to callers.
 */
package com.bytedance.im.core.internal.link.handler;

import android.os.Build;

import com.bytedance.im.core.client.IMClient;
import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.callback.IPageRequestListener;
import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.client.callback.IRequestListener2;
import com.bytedance.im.core.internal.queue.IMRequestQueueManager;
import com.bytedance.im.core.internal.queue.RequestCallback;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.internal.utils.ThreadUtils;
import com.bytedance.im.core.metric.IMMonitor;
import com.bytedance.im.core.model.IMError;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.Refer;
import com.bytedance.im.core.proto.Request;
import com.bytedance.im.core.proto.RequestBody;
import com.bytedance.im.core.proto.SendMessageRequestBody;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public abstract class IMBaseHandler<T> {

    /**
     * Stays null when no listener is supplied, and every callback method checks for null, so a
     * handler without a listener drops results and errors silently.
     */
    private IRequestListener<T> listener;
    /**
     * Command value stamped into every Request this handler builds; handleMsg also compares it
     * against SEND_MESSAGE.
     */
    protected int cmd;

    public IMBaseHandler(int cmd) {
        this.cmd = cmd;
    }

    public IMBaseHandler(int cmd, IRequestListener<T> listener) {
        this.cmd = cmd;
        if (listener != null) {
            this.listener = listener;
        }
    }

    void callbackResult(T result) {
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    /**
     * An IRequestListener2 receives the result together with IMError details built from the item.
     * Any exception the listener throws is printed and reported to IMMonitor rather than reaching
     * the caller, which the other overloads do not do.
     */
    void callbackResult(T result, RequestItem requestItem) {
        if (listener != null) {
            try {
                if (listener instanceof IRequestListener2 && requestItem != null) {
                    ((IRequestListener2) listener).onSuccessWithInfo(result, IMError.from(requestItem));
                } else {
                    listener.onSuccess(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                IMMonitor.monitorException(e);
            }
        }
    }

    void callbackResult(T result, long cursor, boolean hasMore) {
        if (listener != null) {
            // Only a paging listener receives cursor and hasMore; a plain listener gets the result
            // alone, so the paging position is lost for it.
            if (listener instanceof IPageRequestListener) {
                ((IPageRequestListener<T>) listener).onResult(result, cursor, hasMore);
            } else {
                listener.onSuccess(result);
            }
        }
    }

    public void callbackError(RequestItem requestItem) {
        if (listener != null) {
            listener.onFailure(IMError.from(requestItem));
        }
    }

    /********************************** send ************************************/

    /**
     * 发送空请求，没有body构建
     */
    long sendEmptyRequest(Object... params) {
        // Uses inbox type 0 and no callback; the varargs are stored on the RequestItem so the
        // handler can read them back when the response arrives.
        Request request = buildCommonRequest(0, cmd, null);
        return send(request, null, params);
    }

    long sendRequest(int inboxType, RequestBody requestBody, RequestCallback callback, Object... params) {
        Request request = buildCommonRequest(inboxType, cmd, requestBody);
        return send(request, callback, params);
    }

    // 即时处理
    public void handleMsg(final RequestItem requestItem) {
        // IMHandlerCenter dispatches here from a handler on the main looper, which is what this
        // check requires.
        ThreadUtils.checkMainThread();
        // token失效时通知上层；发消息时ticket失效则重新拉取会话信息
        if (!requestItem.isSuccess()) {
            if (requestItem.getCode() == IMEnum.StatusCode.INVALID_TOKEN || requestItem.getCode() == IMEnum.StatusCode.EXPIRED_TOKEN) {
                IMClient.inst().getBridge().onTokenInvalid(requestItem.getCode());
            } else if (requestItem.getCode() == IMEnum.StatusCode.INVALID_TICKET && cmd == IMCMD.SEND_MESSAGE.getValue()) {
                // The conversation id comes from the original request's send-message body; if that
                // body is absent, nothing is refreshed.
                SendMessageRequestBody body = requestItem.getRequest().body != null ? requestItem.getRequest().body.send_message_body : null;
                if (body != null) {
                    IMHandlerCenter.inst().getConversationInfo(body.conversation_id);
                }
            }
        }
        // The subclass decides when, and whether, to run this Runnable, so the RequestCallback
        // fires only through it.
        handleResponse(requestItem, new Runnable() {
            @Override
            public void run() {
                if (requestItem.getCallback() != null) {
                    // Success requires both the item's own result and the subclass's isSuccess
                    // check; if either fails, the call goes to onFailure.
                    if (requestItem.isSuccess() && isSuccess(requestItem)) {
                        requestItem.getCallback().onSuccess(requestItem);
                    } else {
                        requestItem.getCallback().onFailure(requestItem);
                    }
                }
            }
        });
    }

    private long send(Request request, RequestCallback callback, Object... params) {
        // The request's sequence id becomes the item's id and the return value, which lets callers
        // match the later callback to this send.
        RequestItem requestItem = new RequestItem(request.sequence_id, this);
        requestItem.setRequest(request);
        requestItem.setParams(params);
        requestItem.setForceHttp(forceHttp());
        requestItem.setCallback(callback);
        IMRequestQueueManager.inst().send(requestItem);
        return requestItem.getSeqId();
    }

    private static Request buildCommonRequest(int inboxType, int cmd, RequestBody body) {
        Map<String, String> header = IMClient.inst().getBridge().getRequestCommonHeader();
        // A null common header from the bridge is replaced with an empty map so the optional uid
        // entry can still be added.
        if (header == null) {
            header = new HashMap<>();
        }
        if (IMClient.inst().getOptions().enableExpectedUid) {
            header.put("expected_user_id", String.valueOf(IMClient.inst().getBridge().getUid()));
        }
        Request request = new Request.Builder()
                .sequence_id(SeqIdManager.inst().getSequenceId())
                .sdk_version("4.0.6.7")
                .token(IMClient.inst().getBridge().getToken())
                .refer(Refer.ANDROID)
                .device_id(IMClient.inst().getBridge().getDeviceId())
                .inbox_type(inboxType)
                .build_number(String.valueOf(4067))
                .channel(IMClient.inst().getOptions().channel)
                .device_platform("android")
                .device_type(Build.MODEL)
                .os_version(Build.VERSION.RELEASE)
                .version_code(String.valueOf(IMClient.inst().getOptions().versionCode))
                .cmd(cmd)
                .body(body)
                .headers(header)
                .build();
        return request;
    }

    protected abstract void handleResponse(RequestItem requestItem, Runnable runnable);

    protected abstract boolean isSuccess(RequestItem requestItem);

    /**
     * Subclasses override this to return true so their items are marked force-HTTP before they are
     * queued.
     */
    protected boolean forceHttp() {
        return false;
    }

    /**
     * A process-wide counter shared by all handlers, created lazily with double-checked locking on
     * a volatile instance.
     */
    public static class SeqIdManager {
        private long mSequenceId = 0;
        private static volatile SeqIdManager sInstance;

        private SeqIdManager() {
            initSequenceId();
        }

        public static SeqIdManager inst() {
            if (sInstance == null) {
                synchronized (SeqIdManager.class) {
                    if (sInstance == null) {
                        sInstance = new SeqIdManager();
                    }
                }
            }
            return sInstance;
        }

        private void initSequenceId() {
            if (mSequenceId == 0) {
                Random random = new Random();
                // The starting point is random within [0, 1000000).
                mSequenceId = random.nextInt(1000 * 1000);
            }
        }

        public synchronized long getSequenceId() {
            // Resets to 1 when the counter is zero or negative, for example after a random start
            // of 0 or once incrementing past Long.MAX_VALUE wraps it negative. A start of 0
            // returns 1 and then 2; a start of 500 returns 500 and then 501.
            if (mSequenceId <= 0) {
                mSequenceId = 1;
            }
            return mSequenceId++;
        }
    }
}
