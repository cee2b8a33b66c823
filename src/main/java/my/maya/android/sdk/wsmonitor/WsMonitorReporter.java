/*
 * Turns the provider's live channel and network state into a status code plus a JSON extra, then
 * passes both to provider.report under the provider's event names. The status is 0 when connected.
 * Otherwise it is 2 without a network and 1 with one, and the network is only queried on
 * disconnect.
 */
package my.maya.android.sdk.wsmonitor;

import org.json.JSONObject;

/**
 * ws打点上传类
 */
public class WsMonitorReporter {

    /**
     * 上报ws前台状态
     */
    public static void reportForegroundPolling(IWsMonitorProvider provider) {
        int statusCode;
        JsonBuilder jsonBuilder = new JsonBuilder();
        if (provider.isWsChannelConnected()) {
            statusCode = WsMonitorConstants.STATUS_CONNECT;
            jsonBuilder.put(WsMonitorConstants.KEY_WS_CONNECTED, WsMonitorConstants.VALUE_CONNECT);
        } else {
            if (!provider.isNetAvailable()) {
                statusCode = WsMonitorConstants.STATUS_DISCONNECT_NO_NET;
            } else {
                statusCode = WsMonitorConstants.STATUS_DISCONNECT;
            }
            jsonBuilder.put(WsMonitorConstants.KEY_WS_CONNECTED, WsMonitorConstants.VALUE_DISCONNECT);
        }
        provider.report(provider.getForegroundEventName(), statusCode, jsonBuilder.create());
    }

    /**
     * 上报ws后台状态
     */
    public static void reportBackgroundPolling(boolean isSelfLaunch, IWsMonitorProvider provider) {
        int statusCode;
        JsonBuilder jsonBuilder = new JsonBuilder();
        if (provider.isWsChannelConnected()) {
            statusCode = WsMonitorConstants.STATUS_CONNECT;
            jsonBuilder.put(WsMonitorConstants.KEY_WS_CONNECTED, WsMonitorConstants.VALUE_CONNECT);
        } else {
            if (!provider.isNetAvailable()) {
                statusCode = WsMonitorConstants.STATUS_DISCONNECT_NO_NET;
            } else {
                statusCode = WsMonitorConstants.STATUS_DISCONNECT;
            }
            jsonBuilder.put(WsMonitorConstants.KEY_WS_CONNECTED, WsMonitorConstants.VALUE_DISCONNECT);
        }
        // One object is reused for both reports, so the generic background event and the
        // launch-specific event carry the same extra and status.
        JSONObject json = jsonBuilder.create();
        provider.report(provider.getBackgroundEventName(), statusCode, json);
        // isSelfLaunch picks one of the two follow-up events, so each background sample makes two
        // report calls.
        if (isSelfLaunch) {
            provider.report(provider.getSelfLaunchBackgroundEventName(), statusCode, json);
        } else {
            provider.report(provider.getNormalBackgroundEventName(), statusCode, json);
        }
    }

    /**
     * 上报ws链接结果
     */
    public static void reportConnectResult(String connectName, boolean isConnect, IWsMonitorProvider provider) {
        int statusCode;
        JsonBuilder jsonBuilder = new JsonBuilder();
        // Unlike the polling reports, is_connect holds a boolean here rather than the
        // connect/disconnect strings.
        jsonBuilder.put(WsMonitorConstants.KEY_WS_CONNECTED, isConnect);
        if (!isConnect) {
            if (!provider.isNetAvailable()) {
                statusCode = WsMonitorConstants.STATUS_DISCONNECT_NO_NET;
            } else {
                statusCode = WsMonitorConstants.STATUS_DISCONNECT;
            }
        } else {
            statusCode = WsMonitorConstants.STATUS_CONNECT;
        }

        provider.report(connectName, statusCode, jsonBuilder.create());
    }

}
