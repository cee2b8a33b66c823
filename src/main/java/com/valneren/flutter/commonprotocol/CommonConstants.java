/*
 * Holds the shared constants: one string identifier for each protocol, each a "protocol_" prefixed
 * name, plus the result-map key names and status codes. DefaultNetwork writes the same "code" and
 * "errMsg" keys and the same 0 and -1 values into its result maps.
 */
package com.valneren.flutter.commonprotocol;

public class CommonConstants {
    /**
     * Each identifier is a plain lowercase string, so two protocols are told apart by exact string
     * comparison.
     */
    public static final String PROTOCOL_ALOG = "protocol_alog";
    public static final String PROTOCOL_APPINFO = "protocol_appinfo";
    public static final String PROTOCOL_APPLOG = "protocol_applog";
    public static final String PROTOCOL_NETWORK = "protocol_network";
    public static final String PROTOCOL_WEBSOCKET = "protocol_websocket";
    public static final String PROTOCOL_RTC = "protocol_rtc";
    public static final String PROTOCOL_MONITOR = "protocol_monitor";
    public static final String PROTOCOL_IM = "protocol_im";
    public static final String PROTOCOL_IMAGE = "protocol_image";
    public static final String PROTOCOL_VIDEO_PLAYER = "protocol_video_player";
    public static final String PROTOCOL_CONNECTIVITY = "protocol_connectivity";
    public static final String PROTOCOL_LOCATION = "protocol_location";
    public static final String PROTOCOL_MEDIA_PLAYER = "protocol_media_player";
    public static final String PROTOCOL_PAY = "protocol_pay";
    public static final String PROTOCOL_SHARE = "protocol_share";
    public static final String PROTOCOL_TOAST = "protocol_toast";
    public static final String PROTOCOL_STORAGE = "protocol_storage";
    public static final String PROTOCOL_BRIDGE= "protocol_bridge";

    public static final String PROTOCOL_ROUTE= "protocol_route";
    public static final String PROTOCOL_ACCOUNT= "protocol_account";
    public static final String PROTOCOL_RPC= "protocol_rpc";



    /**
     * A result map carries its outcome under "code": 0 on success and -1 for any failure. "errMsg"
     * holds the text that goes with a failure.
     */
    public static final String KEY_CODE = "code";
    public static final String KEY_ERROR_MSG = "errMsg";
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_UNKNOWN_ERROR = -1;
}
