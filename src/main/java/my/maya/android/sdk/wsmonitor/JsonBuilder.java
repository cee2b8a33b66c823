/*
 * Fluent wrapper that collects key/value pairs into one JSONObject and swallows JSONException, so
 * a chain of put calls never throws. create hands back the same object the builder keeps filling.
 */
package my.maya.android.sdk.wsmonitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {

    private JSONObject mJsonObject;

    public JsonBuilder() {
        mJsonObject = new JSONObject();
    }

    public JsonBuilder put(String key, boolean value) {
        try {
            mJsonObject.put(key, value);
        } catch (JSONException exception) {
            // On failure the key is removed, so a rejected value leaves no entry instead of ending
            // the chain.
            exception.printStackTrace();
            mJsonObject.remove(key);
        }
        return this;
    }

    public JsonBuilder put(String key, int value) {
        try {
            mJsonObject.put(key, value);
        } catch (JSONException exception) {
            exception.printStackTrace();
            mJsonObject.remove(key);
        }
        return this;
    }

    public JsonBuilder put(String key, long value) {
        try {
            mJsonObject.put(key, value);
        } catch (JSONException exception) {
            exception.printStackTrace();
            mJsonObject.remove(key);
        }
        return this;
    }

    public JsonBuilder put(String key, double value) {
        try {
            mJsonObject.put(key, value);
        } catch (JSONException exception) {
            exception.printStackTrace();
            mJsonObject.remove(key);
        }
        return this;
    }

    public JsonBuilder put(String key, Object value) {
        try {
            mJsonObject.put(key, value);
        } catch (JSONException exception) {
            exception.printStackTrace();
            mJsonObject.remove(key);
        }
        return this;
    }

    /**
     * Returns the builder's own object, not a copy, so later put calls on this builder still
     * change it.
     */
    public JSONObject create() {
        return mJsonObject;
    }
}
