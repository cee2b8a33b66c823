/*
 * Singleton facade that hands one provider and config to the polling and connect monitors, then
 * forwards start, stop and connect-result calls to them. init must run first, because both
 * delegates use the provider and config it passes. The polling monitor also registers its activity
 * lifecycle listener during init, so repeated init calls register more listeners.
 */
package my.maya.android.sdk.wsmonitor;

import android.app.Application;

/**
 * App Monitor用于打点上报
 *
 * 单例类
 */
public class WsChannelMonitor {

    public static WsChannelMonitor getInstance() {
        return WsChannelMonitor.SingletonHolder.instance;
    }

    private WsChannelMonitor() {
    }

    /**
     * 初始化
     * @param provider Monitor上报的时候依赖
     */
    public void init(Application application, IWsMonitorProvider provider) {
        // Uses the builder defaults: 180000 ms in the foreground and 420000 ms in the background.
        init(application, provider, new WsMonitorConfig.WsMonitorConfigBuilder().build());
    }

    /**
     * 初始化
     * @param provider Monitor上报的时候依赖
     * @param config 上报的时候依赖
     */
    public void init(Application application,  IWsMonitorProvider provider, WsMonitorConfig config) {
        WsPollingMonitor.getInstance().init(application, provider, config);
        WsConnectMonitor.getInstance().init(provider, config);
    }

    /**
     * 开始轮询monitor
     */
    public synchronized void startPollingMonitor() {
        WsPollingMonitor.getInstance().startMonitor();
    }

    /**
     * 停止轮询monitor
     */
    public synchronized void stopPollingMonitor() {
        WsPollingMonitor.getInstance().stopMonitor();
    }

    /**
     * 监控Ws链接结果
     * @param isConnect true链接成功
     *                  false 链接失败
     */
    public void monitorConnenctResult(boolean isConnect) {
        WsConnectMonitor.getInstance().monitorConnenctResult(isConnect);
    }

    private static final class SingletonHolder {
        private static final WsChannelMonitor instance = new WsChannelMonitor();
    }
}
