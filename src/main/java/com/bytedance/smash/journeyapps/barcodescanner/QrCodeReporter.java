/*
 * Sends analytics events for the scan feature: a tap on the scan entry, the decoded text, where a
 * successful scan jumps, and picture scans. Each single-value event is built by jsonPut as a new
 * one-key JSON object.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeReporter {
    public static void reportScanResultEvent(Result result) {
        // Null or unsuccessful results send nothing.
        if (result != null && result.isSuccess()) {
            AppLogNewUtils.onEventV3("qr_code_result", jsonPut(null, "scan_result", result.getDataStr()));
        }
    }

    public static void reportScanClickEvent() {
        AppLogNewUtils.onEventV3("mine_tab_click", jsonPut(null, "click_type", "qr_code"));
    }

    public static void reportSuccessJumpEvent(Result result) {
        String jumpDestination = "word";
        String data = result.getDataStr();
        // Empty decoded text sends no jump event. Otherwise the first matching rule wins: micro
        // app or game text anywhere in the string, then code type 2, then a link prefix accepted
        // by needJump, and finally the default "word".
        if (StringUtils.isEmpty(data)){
            return;
        }
        if (data.contains("sslocal://microapp") || data.contains("sslocal://microgame")){
            jumpDestination = "micro_app";
        } else if (result.isDouYinCode()){
            jumpDestination = "homepage";
        } else if (result.needJump()){
            jumpDestination = "advertise_page";
        }
        AppLogNewUtils.onEventV3("qr_code_jump", jsonPut(null, "jump_destination", jumpDestination));
    }

    public static void reportPictureScanEvent(JSONObject event) {
        // A null payload is sent as an empty object rather than as null.
        if (event == null)
        {
            event = new JSONObject();
        }
        AppLogNewUtils.onEventV3("qr_scan", event);
    }

    private static JSONObject jsonPut(JSONObject json, String key, String value)
    {
        if(json == null)
        {
            json = new JSONObject();
        }

        // A put failure only prints the trace; the object is still returned, possibly without the
        // key.
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
