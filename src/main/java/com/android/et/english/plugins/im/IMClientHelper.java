/*
 * Bridges the IM core to a websocket and to HTTP, and keeps one connection flag shared by the
 * core, the Dart side and the ws monitor. init wires one shared instance as the core's bridge and
 * the monitor's provider. It also routes the Dart side's login and logout to connect and
 * disconnect. onState posts every socket event from OkHttp to the main thread and checks it
 * against the current socket. It then passes the event to changed, the one place that sets
 * mConnected and tells all listeners. init must run before anything else, because isNetAvailable
 * reads the Application that init stores.
 */
package com.android.et.english.plugins.im;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.et.english.AppConstants;
import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.im.core.client.IClientBridge;
import com.bytedance.im.core.client.IExtendMsgHandler;
import com.bytedance.im.core.client.IFTSProxy;
import com.bytedance.im.core.client.IMClient;
import com.bytedance.im.core.client.IMEnum;
import com.bytedance.im.core.internal.link.handler.IMHandlerCenter;
import com.bytedance.im.core.internal.queue.http.HttpCallback;
import com.bytedance.im.core.internal.queue.http.HttpRequest;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.Message;
import com.bytedance.ttim.IMClientPlugin;
import com.bytedance.ttim.MessageObserver;
import com.google.gson.Gson;
import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import my.maya.android.sdk.wsmonitor.IWsMonitorProvider;
import my.maya.android.sdk.wsmonitor.WsChannelMonitor;
import my.maya.android.sdk.wsmonitor.WsMonitorConstants;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * The app's IM bridge: the IM core's requests go over a websocket to the IM host (IMOptions.httpHost,
 * set by the Dart side's "init"), opened at the Dart side's "login" and closed at its "logout", or
 * by HTTP POST while the socket is not open. A websocket frame is [method length][method][payload].
 * Server frames go to IMClient.onGetWsMsg; the connection state goes to the IM core, the Dart side
 * and the ws monitor; new messages go to the Dart side's message channel.
 */
public class IMClientHelper implements IClientBridge, IWsMonitorProvider {

    private static final String WS_PATH = "/v1/im/ws";
    private static final Gson GSON = new Gson();
    private static final IMClientHelper INSTANCE = new IMClientHelper();

    private final OkHttpClient mHttpClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Application mApplication;
    /**
     * Set by connect before the socket opens, and cleared by disconnect or by a close. Non-null
     * means a socket exists, not that it is open. It is volatile because send and the main-thread
     * check in onState read it on different threads.
     */
    private volatile WebSocket mWebSocket;
    /**
     * True only between an accepted open and the next close, failure or logout.
     */
    private volatile boolean mConnected;

    public static void init(Application application) {
        INSTANCE.mApplication = application;
        IMClientPlugin.registerBridge(INSTANCE);
        IMClientPlugin.addMethodCallListener(new IMClientPlugin.MethodCallListener() {
            @Override
            public void onMethodCall(MethodCall call) {
                // Login opens the socket, logout closes it, and renewToken asks the core for a new
                // token. Other methods are ignored here.
                if ("login".equals(call.method)) {
                    INSTANCE.connect();
                } else if ("logout".equals(call.method)) {
                    INSTANCE.disconnect();
                } else if ("renewToken".equals(call.method)) {
                    IMClient.inst().refreshToken();
                }
            }
        });
        IMClient.inst().registerGlobal(new MessageObserver() {
            @Override
            public void onGetMessage(List<Message> list) {
                // New messages go to Dart as one JSON array. They are dropped if the message
                // channel is not set up yet.
                if (IMClientPlugin.sMessageChannel != null) {
                    IMClientPlugin.sMessageChannel.send(GSON.toJson(list));
                }
            }
        });
        WsChannelMonitor.getInstance().init(application, INSTANCE);
    }

    private void connect() {
        String host = IMClient.inst().getOptions().httpHost;
        // Only one socket at a time: a second login while a socket is open or still opening does
        // nothing. An unset host also does nothing.
        if (mWebSocket != null || TextUtils.isEmpty(host)) {
            return;
        }
        mWebSocket = mHttpClient.newWebSocket(new Request.Builder().url(host + WS_PATH).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                onState(webSocket, true);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                byte[] frame = bytes.toByteArray();
                // Example: the frame [2,'o','k',9,9] gives method "ok" and payload [9,9].
                IMClient.inst().onGetWsMsg(new String(frame, 1, frame[0], StandardCharsets.UTF_8),
                        Arrays.copyOfRange(frame, 1 + frame[0], frame.length));
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // The server started this close. Answering with code 1000 completes it, so
                // onClosed follows and reports the drop.
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                onState(webSocket, false);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // A failed connect or a broken socket reports offline. onState then clears
                // mWebSocket, so the next login can connect again.
                onState(webSocket, false);
            }
        });
    }

    private void disconnect() {
        WebSocket webSocket = mWebSocket;
        // The field is cleared before closing, so this socket's close callbacks fail the check in
        // onState and do not report a second time.
        mWebSocket = null;
        if (webSocket != null) {
            webSocket.close(1000, "logout");
            // Offline is reported here directly, and only when a socket existed.
            changed(false);
        }
    }

    /**
     * On the main thread; a socket that was replaced or closed by logout no longer counts.
     */
    private void onState(final WebSocket webSocket, final boolean open) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webSocket != mWebSocket) {
                    return;
                }
                // On close the field is cleared so that connect can create a new socket.
                if (!open) {
                    mWebSocket = null;
                }
                changed(open);
            }
        });
    }

    private void changed(boolean connected) {
        mConnected = connected;
        // Going online tells the core, pulls messages with reason NET and starts the monitor's
        // polling. Going offline tells the core and stops the polling.
        if (connected) {
            IMHandlerCenter.inst().notifyOnline();
            IMClient.inst().syncMsgByUser(IMEnum.PullMsgReason.NET);
            WsChannelMonitor.getInstance().startPollingMonitor();
        } else {
            IMHandlerCenter.inst().notifyOffline();
            WsChannelMonitor.getInstance().stopPollingMonitor();
        }
        WsChannelMonitor.getInstance().monitorConnenctResult(connected);
        // Dart receives connect when online. When offline it receives disconnect if a network is
        // available, or disconnect-no-net if not.
        IMClientPlugin.onWebSocketStatusChanged(connected ? WsMonitorConstants.STATUS_CONNECT
                : isNetAvailable() ? WsMonitorConstants.STATUS_DISCONNECT : WsMonitorConstants.STATUS_DISCONNECT_NO_NET);
    }

    @Override
    public String getDeviceId() {
        return AppLog.getServerDeviceId();
    }

    @Override
    public long getUid() {
        String uid = IMClientPlugin.getUserId();
        // An empty user id gives uid 0. Any other id must parse as a long.
        return TextUtils.isEmpty(uid) ? 0 : Long.parseLong(uid);
    }

    @Override
    public String getSecUid() {
        return "";
    }

    @Override
    public int getAppId() {
        return AppConstants.APP_ID;
    }

    @Override
    public boolean isWsConnected() {
        return mConnected;
    }

    @Override
    public void onTokenInvalid(int inbox) {
        IMClientPlugin.onTokenInvalid();
    }

    @Override
    public void send(int serviceId, long logId, String method, byte[] payload) {
        WebSocket webSocket = mWebSocket;
        // Without a socket, the request is dropped without notice.
        if (webSocket == null) {
            return;
        }
        byte[] name = method.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[1 + name.length + payload.length];
        // The name length takes one byte. Example: method "im" with a 3-byte payload gives the
        // 6-byte frame [2,'i','m',p0,p1,p2].
        frame[0] = (byte) name.length;
        System.arraycopy(name, 0, frame, 1, name.length);
        System.arraycopy(payload, 0, frame, 1 + name.length, payload.length);
        webSocket.send(ByteString.of(frame));
    }

    @Override
    public void sendHttp(HttpRequest request, final HttpCallback callback) {
        // POSTs the request's bytes with its content type. The callbacks run on OkHttp's threads,
        // not on the main thread.
        mHttpClient.newCall(new Request.Builder().url(request.getUrl())
                .post(RequestBody.create(request.getData(), MediaType.get(request.getContentType()))).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onFailure(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The response is closed in every case. A non-2xx status such as 503 fails
                        // with the IOException "HTTP 503".
                        try (Response r = response) {
                            if (r.isSuccessful()) {
                                callback.onSuccess(r.body().bytes());
                            } else {
                                callback.onFailure(new IOException("HTTP " + r.code()));
                            }
                        }
                    }
                });
    }

    @Override
    public String getToken() {
        return IMClientPlugin.getToken();
    }

    @Override
    public Map<String, String> getRequestCommonHeader() {
        // A new map is built on each call, holding the app id and the app version.
        Map<String, String> header = new HashMap<>();
        header.put("aid", String.valueOf(AppConstants.APP_ID));
        header.put("app_version", AppConstants.APP_VERSION);
        return header;
    }

    /**
     * The core's pulling, init and local push callbacks here are ignored.
     */
    @Override
    public void onGlobalPulling(int inbox, int reason) {
    }

    @Override
    public void onIMInitResult(int inbox, int err) {
    }

    @Override
    public void onIMInitPageResult(int inbox, long next, long total) {
    }

    @Override
    public void onPullMsg(int inbox, int reason) {
    }

    @Override
    public boolean canShowConversation(Conversation conversation) {
        // Every conversation may be shown.
        return true;
    }

    @Override
    public IExtendMsgHandler getExtendMsgHandler() {
        // No extension message handler and no full-text search proxy are supplied.
        return null;
    }

    @Override
    public IFTSProxy getFtsProxy() {
        return null;
    }

    @Override
    public void onLocalPush(List<Message> msgList) {
    }

    @Override
    public void doDBProxy() {
    }

    @Override
    public boolean isWsChannelConnected() {
        // This reads the same flag as isWsConnected, so the monitor and the core agree on the
        // state.
        return mConnected;
    }

    @Override
    public boolean isNetAvailable() {
        // Depends on the Application stored by init.
        return NetworkUtils.isNetworkAvailable(mApplication);
    }

    @Override
    public void report(String eventName, int statusCode, JSONObject extra) {
        // Monitor results are reported as status rates, under the event names below.
        MonitorToutiao.monitorStatusRate(eventName, statusCode, extra);
    }

    @Override
    public String getForegroundEventName() {
        // These are the event names the ws monitor reports its foreground, background and connect
        // results under.
        return "im_ws_foreground";
    }

    @Override
    public String getBackgroundEventName() {
        return "im_ws_background";
    }

    @Override
    public String getSelfLaunchBackgroundEventName() {
        return "im_ws_background_self_launch";
    }

    @Override
    public String getNormalBackgroundEventName() {
        return "im_ws_background_normal";
    }

    @Override
    public String getConnectEventName() {
        return "im_ws_connect";
    }
}
