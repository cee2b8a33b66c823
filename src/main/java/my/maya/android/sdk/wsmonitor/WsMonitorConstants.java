/*
 * Key, values and status codes shared by the reports passed to IWsMonitorProvider.report.
 */
package my.maya.android.sdk.wsmonitor;

public class WsMonitorConstants {

    /**
     * Polling reports store the connect or disconnect string under this key; connect reports store
     * a boolean.
     */
    public static final String KEY_WS_CONNECTED = "is_connect";
    public static final String VALUE_CONNECT = "connect";
    public static final String VALUE_DISCONNECT = "disconnect";

    /**
     * ws链接成功
     */
    public final static int STATUS_CONNECT = 0;
    /**
     * ws链接失败，网络存在
     */
    public final static int STATUS_DISCONNECT = 1;
    /**
     * ws链接失败，网络不存在
     */
    public final static int STATUS_DISCONNECT_NO_NET = 2;
}
