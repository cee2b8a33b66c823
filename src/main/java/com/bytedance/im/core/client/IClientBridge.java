package com.bytedance.im.core.client;

import com.bytedance.im.core.internal.queue.http.HttpCallback;
import com.bytedance.im.core.internal.queue.http.HttpRequest;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.Message;

import java.util.List;
import java.util.Map;

/**
 * Callbacks the host app supplies to the IM core. IMClient.setBridge swaps a null bridge for an
 * empty one that returns "", -1, false, true or null and ignores every event.
 */
public interface IClientBridge {

    /**
     * @return 设备id
     */
    String getDeviceId();

    /**
     * @return userId
     */
    long getUid();

    /**
     * @return secUid
     */
    String getSecUid();

    /**
     * 获取应用appId
     *
     * @return appId
     */
    int getAppId();

    /**
     * Websocket连接是否连接
     *
     * @return 是否已经连接
     */
    boolean isWsConnected();

    /**
     * Token无效回调
     * @param inbox 消息来源
     */
    void onTokenInvalid(int inbox);

    /**
     * 发送Websocket消息
     *
     * @param serviceId serviceId
     * @param logId     logId
     * @param method    method
     * @param payload   消息体
     */
    void send(int serviceId, long logId, String method, byte[] payload);

    /**
     * 发送http请求
     */
    void sendHttp(HttpRequest request, HttpCallback callback);

    /**
     * @return Token
     */
    String getToken();

    /**
     * @return 公参
     */
    Map<String, String> getRequestCommonHeader();

    /**
     * 宿主业务方PULL消息通知
     */
    void onGlobalPulling(int inbox, int reason);

    /**
     * 宿主初始化结果回调
     */
    void onIMInitResult(int inbox, int err);

    /**
     * 宿主拉取单页消息结果回调
     */
    void onIMInitPageResult(int inbox, long next, long total);

    /**
     * Called with an inbox and a reason code, like onGlobalPulling. The empty bridge ignores it.
     */
    void onPullMsg(int inbox, int reason);

    /**
     * 服务器中会话是否可见
     *
     * @param conversation 会话
     * @return 是否该会话对用户可见
     */
    boolean canShowConversation(Conversation conversation);

    /**
     * 获取SDK扩展的消息处理类
     *
     * @return {@link IExtendMsgHandler}
     */
    IExtendMsgHandler getExtendMsgHandler();

    /**
     * May return null, as the empty bridge does, so callers must check it.
     */
    IFTSProxy getFtsProxy();

    /**
     * 添加本地TIP提示
     *
     * @param msgList 本地TIP消息列表
     */
    void onLocalPush(List<Message> msgList);

    /**
     * 开启DB Proxy
     */
    void doDBProxy();

}
