/*
 * Decides which connection results get reported: a failure on the very first call, every success,
 * and a failure only when the last stored state was success.
 */
package my.maya.android.sdk.wsmonitor;

public class WsConnectMonitor {

    private IWsMonitorProvider provider;

    private boolean isFirstTime;
    private boolean lasteTimeChannelState;

    private WsMonitorConfig config;

    public static WsConnectMonitor getInstance() {
        return WsConnectMonitor.SingletonHolder.instance;
    }

    private WsConnectMonitor() {
        lasteTimeChannelState = false;
        isFirstTime = true;
    }

    /**
     * Must run before monitorConnenctResult, which dereferences provider.
     */
    public void init(IWsMonitorProvider provider, WsMonitorConfig config) {
        this.provider = provider;
        this.config = config;
    }

    /**
     * 监控ws链接结果
     * @param isConnect true 链接成功
     *                  false 链接失败
     */
    public void monitorConnenctResult(boolean isConnect) {
        // For example, the sequence false, false, true, true, false reports the first false, both
        // trues and the last false. The second false is dropped because the stored state is
        // already false.
        if (isFirstTime) {
            isFirstTime = false;
            // 如果第一次打开就检测不到链接成功的，就要打点上传
            if (!isConnect) {
                WsMonitorReporter.reportConnectResult(provider.getConnectEventName(), isConnect, provider);
                return;
            }
        }
        // 状态与lasteTimeChannelState不同或链接成功时打点上传
        if ((lasteTimeChannelState != isConnect || isConnect)) {
            lasteTimeChannelState = isConnect;
            WsMonitorReporter.reportConnectResult(provider.getConnectEventName(), isConnect, provider);
        }
    }




    private static final class SingletonHolder {
        private static final WsConnectMonitor instance = new WsConnectMonitor();
    }
}
