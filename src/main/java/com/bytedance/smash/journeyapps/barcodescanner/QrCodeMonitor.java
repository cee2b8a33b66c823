/*
 * Records per-session timestamps for four scan phases and sends them, with status, source and
 * error code, as one monitoring event. Callers mark each phase in order with reportStepTime, then
 * call reportMonitor once; it derives phase durations from the shared static array, posts them,
 * and restarts the clock for the next session. Any field left at INVALID is omitted from the event
 * rather than sent as -1.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import android.os.SystemClock;

import com.bytedance.framwork.core.monitor.MonitorUtils;

import org.json.JSONException;
import org.json.JSONObject;

class QrCodeMonitor {

    public static final int INVALID = -1;

    // scan_from
    static final int FROM_SCAN = 1;
    static final int FROM_IMAGE = 2;

    // scan_step_time
    static final int STEP_START_INTERACT = 0;
    static final int STEP_START_PREPROCESS = 1;
    static final int STEP_START_DECODE = 2;
    static final int STEP_START_RETURN = 3;

    // status
    static final int STATUS_SUCCESS = 0;
    static final int STATUS_FAIL = 1;
    static final int STATUS_CANCEL = 2;


    // scan error
    static final int SDK_INIT_ERROR = 1000;
    static final int SDK_IDENTIFY_ERROR = 1001;
    static final int SDK_IDENTIFY_EXCEPTE = 1002;


    /**
     * Shared by all callers without locking. Slot i holds the time phase i began, and slots for
     * phases not yet reached hold the latest marked time, so their durations read as zero.
     */
    private static long[] sStepTime = new long[4];

    /**
     * 第一个点为交互的开始时间，第二个为预处理的开始时间，第三个为核心解码算法的开始时间，第四个为原始解码数据结果的原始开始时间
     */
    static void reportStepTime(int status) {
        // Out-of-range steps are ignored. Marking a step also stamps every later slot with the
        // same time. For example, marks at 1000, 1300, 1500 and 2100 ms give durations of 300, 200
        // and 600, and a whole of 1100. Marking step 3 passes 4 to resetStepTime, which then does
        // nothing.
        if (-1 < status && status < 4) {
            sStepTime[status] = SystemClock.elapsedRealtime();
            resetStepTime(status + 1);
        }
    }


    static void reportMonitor(int status) {
        // Sends only the status and timings: there is no image info, and source and error code are
        // INVALID, so both are omitted.
        reportMonitor(null, status, INVALID, INVALID);
    }

    static void reportMonitor(ImageInfo info, int status, int scanErrorCode, int fromScan) {
        JSONObject logExtra = new JSONObject();
        JSONObject metric = new JSONObject();

        try {
            if (info != null) {
                checkVaildAndPut("code_type", info.codeType, logExtra);
                metric.put("width", info.mWidth);
                metric.put("height", info.mHeight);
            }
            checkStepTimeAndPut(STEP_START_INTERACT, metric);
            // A cancelled scan never reaches preprocessing or decoding, so those two durations are
            // not sent.
            if (status != STATUS_CANCEL) {
                checkStepTimeAndPut(STEP_START_PREPROCESS, metric);
                checkStepTimeAndPut(STEP_START_DECODE, metric);
            }
            checkStepTimeAndPut(STEP_START_RETURN, metric);

            checkVaildAndPut("status", status, logExtra);
            checkVaildAndPut("fromScan", fromScan, logExtra);
            checkVaildAndPut("scan_error_code", scanErrorCode, logExtra);
        } catch (JSONException ignore) {
            // do nothing
        }

        MonitorUtils.monitorEvent("scan_code", logExtra, metric, null);
        // Restamps all four slots with the current time, so this session's times can't leak into
        // the next session's durations.
        resetStepTime(0);
    }

    /**
     * Fills every slot from startStep to the end with one timestamp; a startStep outside the array
     * is ignored.
     */
    private static void resetStepTime(int startStep) {
        if (0 <= startStep && startStep < sStepTime.length) {
            sStepTime[startStep] = SystemClock.elapsedRealtime();
            for (int j = startStep + 1; j < sStepTime.length; j++) {
                sStepTime[j] = sStepTime[startStep];
            }
        }
    }

    private static void checkVaildAndPut(String keyName, int value, JSONObject extra) throws JSONException {
        if (extra == null) {
            return;
        }
        // INVALID values are skipped, so the key is absent instead of carrying -1.
        if (value != INVALID) {
            extra.put(keyName, value);
        }
    }

    /**
     * @param index 需要取值的index
     */
    private static void checkStepTimeAndPut(int index, JSONObject logExtra) throws JSONException {
        if (logExtra == null) {
            return;
        }
        int length = sStepTime.length;
        int max_index = length - 1;
        // Index 3 measures the whole session from slot 0 to slot 3; any other index measures from
        // its own slot to the next one.
        if (index < 0 || max_index < index) {
            return;
        }
        long time = 0;
        if (index == max_index) {
            time = sStepTime[max_index] - sStepTime[0];
        } else {
            time = sStepTime[index + 1] - sStepTime[index];
        }

        // Durations below zero or above 480000 ms (eight minutes) are dropped, which leaves that
        // key out of the metrics.
        if (time < 0 || time > 480 * 1000) {
            return;
        }
        String keyName = "";
        switch (index) {
            case 0:
                keyName = "interactStep";
                break;
            case 1:
                keyName = "preProcessStep";
                break;
            case 2:
                keyName = "decodeStep";
                break;
            case 3:
                keyName = "whole";
                break;
            default:
                break;
        }
        logExtra.put(keyName, time);
    }


    /**
     * Image facts for the event: the code type goes into the extra data, and width and height go
     * into the metrics.
     */
    static class ImageInfo {
        int codeType;
        int mWidth;
        int mHeight;
    }

}
