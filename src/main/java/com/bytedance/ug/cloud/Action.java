/*
 * Holds one action's report. toBundle turns it into event parameters, and toString builds the line
 * that the log and crash interceptors use.
 */
package com.bytedance.ug.cloud;

import android.os.Bundle;

import org.json.JSONObject;

/** One reported SDK action; result 0 is a success. */
public class Action {
    public final int launchSequence;
    public String sdkName;
    public String sdkVersion;
    public String actionId;
    public int result;
    public String message;
    public JSONObject extra;
    public String timeStamp;

    public Action(int launchSequence) {
        this.launchSequence = launchSequence;
    }

    /** The event parameters: the action, its result and message, the extra as JSON text. */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // sdkName and sdkVersion are not put here; AppLogEventUploader adds them when it sends the
        // event.
        bundle.putInt("launch_sequence", launchSequence);
        bundle.putString("action_id", actionId);
        bundle.putInt("result", result);
        bundle.putString("message", message);
        // The JSON extra goes in as its text, or as null when there is none.
        bundle.putString("extra", extra != null ? extra.toString() : null);
        bundle.putString("timestamp", timeStamp);
        return bundle;
    }

    @Override
    public String toString() {
        // Example: SDK "share" at 1.0, sequence 3, action "init", result 2, message "timeout"
        // reads "share 1.0 #3 init result=2 timeout"; a null message or extra is left out.
        return sdkName + " " + sdkVersion + " #" + launchSequence + " " + actionId + " result=" + result
                + (message != null ? " " + message : "") + (extra != null ? " " + extra : "");
    }
}
