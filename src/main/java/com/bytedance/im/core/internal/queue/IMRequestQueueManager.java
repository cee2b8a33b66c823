/*
 * Sends each outgoing RequestItem to one of two queue managers and matches each incoming Response
 * back to its request. send routes by command. transmit is called back by a manager for each try;
 * it encodes the request, checks the size limit, picks websocket or HTTP and sends. Frames from
 * receive and HTTP bodies both pass through decode and onResponse. A matched Response goes back to
 * the manager that owns the request, and an unmatched one with a handler becomes a push item for
 * deliver. init must be called before any response arrives, or deliver drops it.
 */
package com.bytedance.im.core.internal.queue;

import android.os.Message;
import android.text.TextUtils;

import com.bytedance.im.core.client.IClientBridge;
import com.bytedance.im.core.client.IMClient;
import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.client.IMOptions;
import com.bytedance.im.core.internal.IMConstants;
import com.bytedance.im.core.internal.link.handler.IMHandlerCenter;
import com.bytedance.im.core.internal.queue.http.HttpCallback;
import com.bytedance.im.core.internal.queue.http.HttpRequest;
import com.bytedance.im.core.internal.utils.IMLog;
import com.bytedance.im.core.internal.utils.WeakHandler;
import com.bytedance.im.core.proto.IMCMD;
import com.bytedance.im.core.proto.Response;

import java.io.IOException;

/**
 * The transport: encodes each Request and sends it over the host's websocket (IClientBridge.send)
 * or by HTTP POST to IMOptions.httpHost (IClientBridge.sendHttp), as IMOptions.netType, the
 * socket's state and the request say. A Response is matched to its request by sequence id; one
 * that matches none is a push, handed to the handler IMHandlerCenter.fitHandler picks. Either way
 * the item goes to the main-looper handler given to init. Messages are sent in order, one at a
 * time; every other request as it comes.
 */
public final class IMRequestQueueManager {

    /**
     * The websocket service that carries IM frames.
     */
    public static final int WS_SERVICE_ID = 1;

    public static final String HTTP_PATH = "/v1/im/request";

    public static final String HTTP_CONTENT_TYPE = "application/x-protobuf";

    /**
     * Created lazily by inst() under the class lock; it lives for the whole process, so clear() is
     * the only reset.
     */
    private static IMRequestQueueManager sInstance;

    /**
     * Volatile because init writes it on one thread while deliver reads it from queue and HTTP
     * threads; it stays null until init.
     */
    private volatile WeakHandler mHandler;
    /**
     * Sequence-id lookups in onResponse check this manager first, then mManager.
     */
    private final SerialRequestManager mSerialManager = new SerialRequestManager();
    private final BaseRequestManager mManager = new BaseRequestManager();

    public static IMRequestQueueManager inst() {
        if (sInstance == null) {
            synchronized (IMRequestQueueManager.class) {
                if (sInstance == null) {
                    sInstance = new IMRequestQueueManager();
                }
            }
        }
        return sInstance;
    }

    private IMRequestQueueManager() {
    }

    public void init(WeakHandler handler) {
        mHandler = handler;
    }

    public void send(RequestItem requestItem) {
        // cmd can be null; such a request goes to the general manager, and only SEND_MESSAGE goes
        // to the serial one.
        Integer cmd = requestItem.getRequest().cmd;
        if (cmd != null && cmd == IMCMD.SEND_MESSAGE.getValue()) {
            mSerialManager.send(requestItem);
        } else {
            mManager.send(requestItem);
        }
    }

    /**
     * A frame from the websocket (IMClient.onGetWsMsg).
     */
    public void receive(String method, byte[] payload) {
        // Only protobuf payloads are decoded; a frame in any other encoding is logged and dropped,
        // and no request is answered.
        if (!IMEnum.PayloadEncodeType.PB.equals(method)) {
            IMLog.d("receive: payload encoding " + method + " not read");
            return;
        }
        Response response = decode(payload);
        if (response != null) {
            onResponse(response);
        }
    }

    /**
     * Drops every request, unanswered.
     */
    public void clear() {
        mSerialManager.doClean();
        mManager.doClean();
    }

    /**
     * Returns null instead of throwing, so a corrupt frame or body cannot stop the thread that
     * received it.
     */
    private static Response decode(byte[] payload) {
        try {
            return Response.ADAPTER.decode(payload);
        } catch (IOException | RuntimeException e) {
            IMLog.e("decode response", e);
            return null;
        }
    }

    private void onResponse(Response response) {
        // A missing sequence id becomes IMConstants.INVALID_SEQ_ID before the lookups, so the
        // finds never get a null.
        long seqId = response.sequence_id == null ? IMConstants.INVALID_SEQ_ID : response.sequence_id;
        RequestItem item = mSerialManager.find(seqId);
        if (item != null) {
            mSerialManager.onResponse(item, response);
            return;
        }
        item = mManager.find(seqId);
        if (item != null) {
            mManager.onResponse(item, response);
            return;
        }
        // A Response that matches no request and has no command cannot be routed, so it is dropped
        // silently.
        if (response.cmd == null) {
            return;
        }
        // The push item has no handler of its own; fitHandler picks one from the response's
        // command.
        item = new RequestItem(seqId, null);
        item.setResponse(response);
        if (IMHandlerCenter.fitHandler(IMCMD.fromValue(response.cmd), item) != null) {
            deliver(item);
        } else {
            IMLog.d("receive: no request or handler for cmd " + response.cmd + ", seq " + seqId);
        }
    }

    /**
     * One try of the request, on its queue's thread; a failure goes back to the queue.
     */
    void transmit(final BaseRequestManager manager, final RequestItem item) {
        IClientBridge bridge = IMClient.inst().getBridge();
        IMOptions options = IMClient.inst().getOptions();
        byte[] payload;
        try {
            payload = item.getRequest().encode();
        } catch (RuntimeException e) {
            // A request that cannot be encoded is reported with zero retries and zero interval,
            // since it would fail the same way again.
            manager.onSendFail(item, IMEnum.StatusCode.ENCODE_REQ_MSG_FAIL, e.toString(), 0, 0);
            return;
        }
        // Example: with payloadLength 1024, a 1500-byte payload is rejected as too large and is
        // never sent.
        if (payload.length > options.payloadLength) {
            manager.onSendFail(item, IMEnum.StatusCode.ENCODE_REQ_MSG_TOO_LARGE, payload.length + " bytes", 0, 0);
            return;
        }
        // Traced by netType: HTTP, or forceHttp, always uses HTTP; AUTO uses HTTP only while the
        // socket is down; any other type stays on the socket.
        boolean http = item.isForceHttp() || options.netType == IMEnum.NetType.HTTP
                || (options.netType == IMEnum.NetType.AUTO && !bridge.isWsConnected());
        if (!http) {
            // This branch is reached only when HTTP was not chosen, so a down socket here fails
            // with the websocket retry count and interval.
            if (!bridge.isWsConnected()) {
                manager.onSendFail(item, IMEnum.StatusCode.IM_WS_NOT_CONNECT, null,
                        options.wsMaxRetry, options.wxRetryInterval);
                return;
            }
            // The item's seqId is sent with the frame; onResponse matches the reply by the
            // Response's sequence_id.
            bridge.send(WS_SERVICE_ID, item.getSeqId(), IMEnum.PayloadEncodeType.PB, payload);
            return;
        }
        if (TextUtils.isEmpty(options.httpHost)) {
            manager.onSendFail(item, IMEnum.StatusCode.IM_INVALID_HTTP_HOST, null, 0, 0);
            return;
        }
        // Read once now, so option changes made while the POST is in flight do not affect how this
        // try is retried.
        final int maxRetry = options.httpMaxRetry;
        final int interval = options.httpRetryInterval;
        bridge.sendHttp(new HttpRequest(options.httpHost + HTTP_PATH, payload, HTTP_CONTENT_TYPE),
                new HttpCallback() {
                    @Override
                    public void onSuccess(byte[] body) {
                        // The body goes through the same decode and onResponse path as a websocket
                        // frame, so matching by sequence id works the same on both routes.
                        Response response = decode(body);
                        if (response == null) {
                            manager.onSendFail(item, IMEnum.StatusCode.IM_HTTP_FAIL, "bad response", maxRetry, interval);
                        } else {
                            onResponse(response);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        manager.onSendFail(item, IMEnum.StatusCode.IM_HTTP_FAIL, String.valueOf(e), maxRetry, interval);
                    }
                });
    }

    /**
     * To the main looper, where IMHandlerCenter hands the item to its handler.
     */
    void deliver(RequestItem item) {
        // Copied to a local so that the null check and the send use the same handler even if init
        // runs at the same time.
        WeakHandler handler = mHandler;
        if (handler == null) {
            IMLog.d("deliver: queue not initialised, seq " + item.getSeqId() + " dropped");
            return;
        }
        Message msg = handler.obtainMessage();
        msg.obj = item;
        handler.sendMessage(msg);
    }
}
