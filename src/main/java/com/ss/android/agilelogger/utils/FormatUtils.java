/*
 * Chooses a rendering by the TYPE tag and casts the object to match, so a mismatched pair, such as
 * JSON with a non-String, throws ClassCastException.
 */
package com.ss.android.agilelogger.utils;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Turns what ALog is handed into the text of a log line; null stays null (nothing is written). */
public class FormatUtils {
    public enum TYPE { MSG, HEADER, JSON, BUNDLE, INTENT, THROWABLE, THREAD, STACKTRACE }

    public static String format(TYPE type, Object obj) {
        if (obj == null) {
            return null;
        }
        switch (type) {
            case HEADER:
                return "==================== " + obj + " ====================";
            case JSON:
                return formatJson((String) obj);
            case BUNDLE:
                return formatBundle((Bundle) obj);
            case INTENT:
                Intent intent = (Intent) obj;
                Bundle extras = intent.getExtras();
                // An intent without extras prints as its toString alone.
                return extras == null ? intent.toString() : intent + " extras: " + formatBundle(extras);
            case THROWABLE:
                return Log.getStackTraceString((Throwable) obj);
            case THREAD:
                Thread thread = (Thread) obj;
                return "Thread: " + thread.getName() + ", id " + thread.getId()
                        + ", priority " + thread.getPriority() + ", state " + thread.getState();
            case STACKTRACE:
                StringBuilder sb = new StringBuilder();
                for (StackTraceElement element : (StackTraceElement[]) obj) {
                    // Each frame goes on its own tab-indented line ending in a newline; an empty
                    // array gives an empty string.
                    sb.append("\tat ").append(element).append('\n');
                }
                return sb.toString();
            default:
                return obj.toString();
        }
    }

    private static String formatJson(String json) {
        String text = json.trim();
        try {
            // A leading '[' after trimming selects an array and anything else an object. Both come
            // out indented by two spaces, and text that fails to parse is returned as given,
            // untrimmed.
            return text.startsWith("[") ? new JSONArray(text).toString(2) : new JSONObject(text).toString(2);
        } catch (JSONException e) {
            return json;
        }
    }

    private static String formatBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder("Bundle[");
        for (String key : bundle.keySet()) {
            sb.append(key).append('=').append(bundle.get(key)).append(", ");
        }
        // 7 is the length of "Bundle[", so the trailing ", " is cut only when a key was added: one
        // key a=1 gives "Bundle[a=1]", and an empty bundle gives "Bundle[]".
        if (sb.length() > 7) {
            sb.setLength(sb.length() - 2);
        }
        return sb.append(']').toString();
    }
}
