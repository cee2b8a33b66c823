package my.maya.android.sdk.wsmonitor;

import org.json.JSONObject;

/**
 * 提供一些接口让监控器使用
 */
public interface IWsMonitorProvider {

    /**
     * 监控ws链接状态
     * @return true 链接上
     *         false 未链接上
     */
    boolean isWsChannelConnected();

    /**
     * 监控网络是否存在
     * @return true 网络存在
     *         false 网络不存在
     */
    boolean isNetAvailable();
    /**
     * 用来上报ws的状态
     * @param eventName 事件名
     * @param statusCode 状态码
     * @param extra 附加数据
     */
    void report(String eventName, int statusCode, JSONObject extra);

    /**
     * 上报ws轮询到前台的事件
     */
    String getForegroundEventName();

    /**
     * 上报ws轮询到后台的事件，是从前台切换到后台的场景
     */
    String getBackgroundEventName();

    /**
     * 上报ws轮询到后台的事件，是应用安装后从后台启动的场景
     */
    String getSelfLaunchBackgroundEventName();
    /**
     * 上报ws轮询到后台的事件，没考虑应用安装后从后台启动的场景的情况
     */
    String getNormalBackgroundEventName();

    /**
     * 上报ws链接结果的事件
     */
    String getConnectEventName();
}
