/*
 * Builds analytics events for a verification flow and routes them either to a web page or to a
 * local database. Each event is a JSON object carrying its payload plus the event name, a
 * timestamp and the shared common params, and it is queued as a string in a bounded blocking
 * queue. Touch samples are also kept in a separate list for the getTouch bridge call. Reporting
 * drains up to 500 queued strings into one verifyReport call and hands it to the current dialog's
 * callJsCode; anything that cannot be delivered is inserted into DbManager instead. verifyStart
 * should run before the duration-based statistics, because those durations count from the time it
 * records.
 */
package com.bytedance.bdturing;

import com.bytedance.bdturing.localstorage.DbManager;
import com.bytedance.bdturing.methods.JsCallParser;

import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReport {

    public static final String DIALOG_POP = "turing_verify_pop";
    public static final String DIALOG_OVERRIDE = "turing_verify_pop_override";
    public static final String SDK_INIT = "turing_verify_init_sdk";
    public static final String DIALOG_BACKGROUND = "turing_verify_background";
    public static final String DIALOG_CLOSE_FB_FEEDBACK = "turing_verify_close_fb_feedback";
    public static final String DIALOG_CLOSE_FB_MASK = "turing_verify_close_fb_mask";
    public static final String DIALOG_CLOSE_FB_CLOSE = "turing_verify_close_fb_close";
    public static final String DIALOG_CLOSE_FB_SYSTEM = "turing_verify_close_fb_system";
    public static final String SDK_FETCH_CONFIG = "turing_verify_fetch_config";
    public static final String SYSTEM_TOO_LOW = "turing_verify_system_low";
    public static final String WEBVIEW_LOAD_SUCCESS = "turing_verify_webview_success";
    public static final String WEBVIEW_LOAD_FAIL = "turing_verify_webview_fail";

    public static final String SCREEN_ORIENTATION = "turing_verify_orientation";
    public static final String SCREEN_ORIENTATION_CHANGE = "turing_verify_orientation_change";

    public static final String JS_CALL_NATIVE = "turing_verify_bridge_2_sdk";
    public static final String NATIVE_CALL_JS = "turing_verify_bridge_2_fe";

    public static final String VERIFY_RESULT = "turing_verify_result";
    public static final String TOUCH_EVENT = "touch_event";
    private static final String TAG = "EventReport";
    private static final String KEY_TYPE = "type";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_RESULT = "result";
    private static final String KEY_CODE = "code";
    private static final String KEY_MSG = "msg";
    private static final String KEY_OS_VERSION = "os_version";
    private static final String KEY_NAME = "name";
    private static final String KEY_MODE = "mode";
    private static final String KEY_CHALLENGE_CODE = "challenge_code";
    private static final String KEY_ORIENTATION = "orientation";


    private static final String KEY_COMMON = "common";
    private static final String KEY_DATA = "data";
    private static final String KEY_EVENT = "event";
    private static final String KEY_TIME = "time";
    private static final String KEY_PARAMAS = "params";
    /**
     * THREHOLD_SIZE is the queue size above which addDataEvent requests a flush; MAX_SIZE is both
     * the queue capacity and the largest batch drained at once.
     */
    public static final int THREHOLD_SIZE = 100;
    public static final int MAX_SIZE = 500;

    /**
     * Set only by verifyStart, so durations computed before the first call are measured from zero
     * and equal the current epoch millis.
     */
    private static long mStartTime;
    /**
     * The sorted map copies its keys into each event in key order; updateCommonParams and
     * getStandardEventReportJson hold mEventLock while using it, and initCommonParams writes to it
     * directly.
     */
    private static TreeMap<String, String> mCommonParams = new TreeMap<>();

    private static ReentrantLock mEventLock = new ReentrantLock();
    private static ReentrantLock mMotionLock = new ReentrantLock();
    /**
     * Raw touch samples for the getTouch response, kept apart from the event queue; reads and
     * writes go through mMotionLock.
     */
    private static List<JSONObject> mMotionList = new LinkedList<>();
    /**
     * Capacity is fixed at MAX_SIZE, and the queue's add method throws IllegalStateException once
     * 500 strings are waiting.
     */
    private static LinkedBlockingQueue<String> mReportEventQueue = new LinkedBlockingQueue<>(MAX_SIZE);

    public static void verifyStart() {
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Each sample ends up in two places: as a touch_event string in the queue, and as the same
     * JSONObject appended to mMotionList.
     */
    public static void statisticUserMotion(long time, float force,
                                           float majorRadius, int phase, float x, float y) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timestamp", time);
            jsonObject.put("force", force);
            jsonObject.put("majorRadius", majorRadius);
            jsonObject.put("phase", phase);
            jsonObject.put("x", x);
            jsonObject.put("y", y);
        } catch (JSONException e) {
            LogUtil.printException(e);
            return;
        }
        // getStandardEventReportJson modifies jsonObject in place, so the object added to
        // mMotionList below also carries the event, time and common-param keys.
        addDataEvent(getStandardEventReportJson(TOUCH_EVENT, jsonObject).toString());
        try {
            // If the thread is interrupted here, the sample is already queued as an event but is
            // missing from the motion list.
            mMotionLock.lockInterruptibly();
            mMotionList.add(jsonObject);
            mMotionLock.unlock();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public static void clearMotionList() {
        try {
            mMotionLock.lockInterruptibly();
            mMotionList.clear();
            mMotionLock.unlock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the config values into the shared map; updateCommonParams can later replace only iid,
     * user_id and did.
     */
    public static void initCommonParams(BdTuringConfig config) {
        mCommonParams.put("channel", config.getChannel());
        mCommonParams.put("app_name", config.getAppName());
        mCommonParams.put("app_version", config.getAppVersion());
        mCommonParams.put("aid", config.getAppId());
        mCommonParams.put("sdk_version", config.getSdkVersion());
        mCommonParams.put("device_brand", config.getDeviceBrand());
        mCommonParams.put("device_model", config.getDeviceModel());
        mCommonParams.put("os_version", config.getOsVersion());
        mCommonParams.put("os_name", config.getOsName());
        mCommonParams.put("locale", config.getLocale());
        mCommonParams.put("iid", config.getInstallId());
        mCommonParams.put("user_id", config.getUserId());
        mCommonParams.put("did", config.getDeviceId());
    }

    public static void updateCommonParams(String iid, String userId, String did) {
        try {
            mEventLock.lockInterruptibly();
            mCommonParams.put("iid", iid);
            mCommonParams.put("user_id", userId);
            mCommonParams.put("did", did);
            mEventLock.unlock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the event name, the current time and then every common param to the given object, and
     * returns that same object rather than a copy. On any exception, including an interrupt while
     * taking the lock, it logs the error and returns null.
     */
    private static JSONObject getStandardEventReportJson(String eventName, JSONObject jsonObject) {
        try {
            jsonObject.put(KEY_EVENT, eventName);
            jsonObject.put(KEY_TIME, System.currentTimeMillis());
            mEventLock.lockInterruptibly();
            // Common params are written after the payload keys, so they replace any payload entry
            // that has the same key.
            for (String key : mCommonParams.keySet()) {
                jsonObject.put(key, mCommonParams.get(key));
            }
            mEventLock.unlock();

            return jsonObject;
        } catch (Exception e) {
            LogUtil.printException(e);
            return null;
        }

    }

    public static void statisticDialogPop(int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_TYPE, type);
        } catch (JSONException e) {
            LogUtil.printException(e);
            return;
        }
        addDataEvent(getStandardEventReportJson(DIALOG_POP, jsonObject).toString());
    }

    public static void statisticDialogConfilct(int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_TYPE, type);
        } catch (JSONException e) {
            LogUtil.printException(e);
            return;
        }
        addDataEvent(getStandardEventReportJson(DIALOG_OVERRIDE, jsonObject).toString());
    }

    public static void statisticSdkInit(long duration) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_DURATION, duration);
        } catch (JSONException e) {
            LogUtil.printException(e);
            return;
        }
        addDataEvent(getStandardEventReportJson(SDK_INIT, jsonObject).toString());
    }

    public static void statisticDialogBackground(long duration) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_DURATION, duration);
        } catch (JSONException e) {
            LogUtil.printException(e);
            return;
        }
        addDataEvent(getStandardEventReportJson(DIALOG_BACKGROUND, jsonObject).toString());
    }

    public static void statisticFetchConfig(long duration, int result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_DURATION, duration);
            jsonObject.put(KEY_RESULT, result);
        } catch (JSONException e) {
            LogUtil.printException(e);
            return;
        }
        addDataEvent(getStandardEventReportJson(SDK_FETCH_CONFIG, jsonObject).toString());
    }

    /**
     * Only the four close-reason event names produce a report; any other string falls through to
     * default and is silently ignored.
     */
    public static void statisticFeedbackCloseByReason(String event) {
        switch (event) {
            case DIALOG_CLOSE_FB_SYSTEM:
            case DIALOG_CLOSE_FB_CLOSE:
            case DIALOG_CLOSE_FB_FEEDBACK:
            case DIALOG_CLOSE_FB_MASK:
                JSONObject jsonObject = new JSONObject();
                try {
                    // The elapsed time is counted from verifyStart, for example 1500 ms when the
                    // dialog closes 1.5 s after the start.
                    jsonObject.put(KEY_DURATION, System.currentTimeMillis() - mStartTime);
                } catch (JSONException e) {
                    LogUtil.printException(e);
                    return;
                }
                addDataEvent(getStandardEventReportJson(event, jsonObject).toString());
                break;
            default:
                break;
        }
    }

    public static void statisticSystemTooLow(int result, int osVersion) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_TYPE, result);
            jsonObject.put(KEY_OS_VERSION, osVersion);
        } catch (JSONException e) {
            LogUtil.printException(e);
            return;
        }
        addDataEvent(getStandardEventReportJson(SYSTEM_TOO_LOW, jsonObject).toString());
    }

    public static void statisticLoadPageSuccess(int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_DURATION, System.currentTimeMillis() - mStartTime);
            jsonObject.put(KEY_TYPE, type);
        } catch (JSONException e) {
            LogUtil.printException(e);
            return;
        }
        addDataEvent(getStandardEventReportJson(WEBVIEW_LOAD_SUCCESS, jsonObject).toString());
    }

    public static void statisticLoadPageFail(int type, int errorCode, String errorMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_DURATION, System.currentTimeMillis() - mStartTime);
            jsonObject.put(KEY_TYPE, type);
            jsonObject.put(KEY_CODE, errorCode);
            if (errorMsg != null) {
                jsonObject.put(KEY_MSG, errorMsg);
            }
        } catch (JSONException e) {
            LogUtil.printException(e);
            return;
        }
        addDataEvent(getStandardEventReportJson(WEBVIEW_LOAD_FAIL, jsonObject).toString());
    }

    public static void statisticVerifyResult(int result, String mode, int challengeCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_DURATION, System.currentTimeMillis() - mStartTime);
            jsonObject.put(KEY_MODE, mode);
            jsonObject.put(KEY_CHALLENGE_CODE, challengeCode);
            jsonObject.put(KEY_RESULT, result);
        } catch (JSONException e) {
            LogUtil.printException(e);
            return;
        }
        addDataEvent(getStandardEventReportJson(VERIFY_RESULT, jsonObject).toString());
    }

    /**
     * A true direction records a JS-to-native call, and false records a native-to-JS call.
     */
    public static void statisticJsBridgeCall(boolean direction, String name) {
        JSONObject jsonObject = new JSONObject();
        String eventName = null;
        try {
            jsonObject.put(KEY_NAME, name);
            eventName = direction ? JS_CALL_NATIVE : NATIVE_CALL_JS;
        } catch (JSONException e) {
            LogUtil.printException(e);
            return;
        }
        addDataEvent(getStandardEventReportJson(eventName, jsonObject).toString());
    }

    public static void statisticOrientation(int orientation) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_ORIENTATION, orientation);
        } catch (JSONException e) {
            LogUtil.printException(e);
            return;
        }
        addDataEvent(getStandardEventReportJson(SCREEN_ORIENTATION, jsonObject).toString());
    }

    public static void statisticOrientationChange(int orientation) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_ORIENTATION, orientation);
        } catch (JSONException e) {
            LogUtil.printException(e);
            return;
        }
        addDataEvent(getStandardEventReportJson(SCREEN_ORIENTATION_CHANGE, jsonObject).toString());
    }

    private static void addDataEventList(List<String> list) {
        mReportEventQueue.addAll(list);
    }

    /**
     * Once the queue holds more than 100 strings, the 101st add and every later add while the size
     * stays above 100 each send message 3.
     */
    private static void addDataEvent(String event) {
        mReportEventQueue.add(event);
        if (mReportEventQueue.size() > THREHOLD_SIZE) {
            // Ask the task handler to move the queued events into the database
            VerifyTaskHandler.getInstance().sendMessage(3, null);
        }
    }

    /**
     * Drains up to MAX_SIZE queued events, so each report removes them from the queue whether or
     * not delivery succeeds.
     */
    private static String buildVerifyReport() {
        return buildVerifyReport(getEventList(mReportEventQueue));
    }

    /**
     * Returns null for a null or empty batch, so callers can treat null as nothing to send.
     * Otherwise it wraps the array under data as a bytedcert.verifyReport call string.
     */
    private static String buildVerifyReport(JSONArray dataList) {

        if (dataList == null || dataList.length() == 0) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_DATA, dataList);
        } catch (JSONException e) {
            LogUtil.printException(e);
            return null;
        }
        return JsCallParser.parseNativeCallJs(1, "bytedcert.verifyReport", "call",
                jsonObject, "bytedcert.verifyReport");

    }

    /**
     * The bridge-call statistic is queued before the drain, so the response always includes that
     * getData event. The empty-array fallback keeps the response well formed even when nothing was
     * drained.
     */
    private static String buildGetDataResponse(JsCallParser parser) {
        statisticJsBridgeCall(false, "bytedcert.getData");
        JSONArray dataList = getEventList(mReportEventQueue);
        if (dataList == null) {
            dataList = new JSONArray();
        }
        JSONObject data = new JSONObject();
        String response = null;
        try {
            data.put(KEY_DATA, dataList);
            response = JsCallParser.parseNativeResponse(1,
                    "callback", data, parser).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Snapshots the motion list into a JSONArray and empties it while holding mMotionLock.
     * clearMotionList takes the same lock again, which the reentrant lock allows. Any exception
     * leaves the response null.
     */
    private static String buildGetTouchResponse(JsCallParser parser) {
        statisticJsBridgeCall(false, "bytedcert.getTouch");
        String response = null;
        try {
            JSONObject data = new JSONObject();
            data.put("os_name", "android");
            mMotionLock.lockInterruptibly();
            JSONArray array = new JSONArray(mMotionList);
            clearMotionList();
            mMotionLock.unlock();
            data.put("touch", array);
            response = JsCallParser.parseNativeResponse(1,
                    "callback", data, parser).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * drainTo removes at most MAX_SIZE elements in FIFO order; when nothing is taken it returns
     * null instead of an empty array.
     */
    private static JSONArray getEventList(LinkedBlockingQueue<String> queue) {
        List<String> list = new LinkedList<>();
        int size = queue.drainTo(list, MAX_SIZE);
        return size == 0 ? null : new JSONArray(list);
    }

    /**
     * Stores a whole batch as a single row, wrapped in the same verifyReport form that
     * buildVerifyReport produces.
     */
    static void storageEventToDb(JSONArray eventList) {

        if (eventList == null || eventList.length() == 0) {
            return;
        }
        String eventStr = buildVerifyReport(eventList);
        storageEventStrToDb(eventStr);
    }

    private static void storageEventStrToDb(String eventStr) {
        if (eventStr == null) {
            return;
        }
        DbManager.getInstance().insertEvent(eventStr);
    }


    /**
     * Moves up to MAX_SIZE queued events into one database row, or does nothing when the queue is
     * empty.
     */
    static void storageEventToDb() {
        JSONArray eventList = getEventList(mReportEventQueue);
        storageEventToDb(eventList);
    }

    /**
     * A null string returns false without touching the database. Delivery fails both when no
     * dialog exists and when callJsCode returns false.
     */
    private static boolean reportEventToJs(String stringList, boolean fromCallBack) {
        if (stringList == null) {
            return false;
        }

        boolean ret = false;
        VerifyDialog dialog = BdTuring.getInstance().getDialog();
        if (dialog != null) {
            ret = dialog.callJsCode(stringList);
        }

        // Events that could not be delivered to the page are kept in the database
        if (!ret) {
            // A getData response is a callback rather than a verifyReport call, so its data array
            // is parsed back out and rewrapped before storing. This gives the stored row the same
            // form as other rows.
            if (fromCallBack) {
                JSONArray data = JsCallParser.parseGetDataResponse(stringList);
                storageEventToDb(data);
            } else {
                storageEventStrToDb(stringList);
            }
        }
        return ret;
    }

    /**
     * Builds a report from the queue, sends it to the page, and falls back to the database if
     * delivery fails.
     */
    public static boolean reportEventToJs() {
        return reportEventToJs(buildVerifyReport(), false);
    }

    /**
     * Replies to a getData bridge call with the drained events; on failure, those events are
     * stored rather than lost.
     */
    public static boolean responseGetDataToJs(JsCallParser parser) {
        return reportEventToJs(buildGetDataResponse(parser), true);
    }

    /**
     * Unlike the event paths, this one has no database fallback. The motion list was already
     * cleared while building the response, so the samples are dropped when no dialog accepts them.
     */
    public static boolean responseGetTouchToJs(JsCallParser parser) {
        String response = buildGetTouchResponse(parser);
        VerifyDialog dialog = BdTuring.getInstance().getDialog();
        if (dialog != null) {
            return dialog.callJsCode(response);
        }
        return false;
    }


    /**
     * Reads one stored event and resends it. If delivery fails, the string is passed to
     * insertEvent again.
     */
    public static boolean reportSingleDbEventToJs() {
        String singleEvent = DbManager.getInstance().querySingleEvent();
        if (singleEvent == null) {
            return false;
        }
        return reportEventToJs(singleEvent, false);
    }


}
