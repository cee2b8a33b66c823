/*
 * Holds one org.json JSONObject and fills it through chained put calls that each return this
 * builder, so callers can write new JsonBuilder().put("a", 1).put("b", true).create(). Every put
 * catches JSONException, prints its stack trace and removes the key, so a failed put leaves no
 * entry under that key and the chain keeps going.
 */
package com.bytedance.mediachooser.common;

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
        } catch (JSONException e) {
            e.printStackTrace();
            mJsonObject.remove(key);
        }
        return this;
    }

    public JsonBuilder put(String key, int value) {
        try {
            mJsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
            mJsonObject.remove(key);
        }
        return this;
    }

    public JsonBuilder put(String key, long value) {
        try {
            mJsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
            mJsonObject.remove(key);
        }
        return this;
    }

    public JsonBuilder put(String key, double value) {
        try {
            // org.json rejects NaN and infinite doubles with JSONException, so a value such as 0.0
            // / 0.0 ends with the key removed.
            mJsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
            mJsonObject.remove(key);
        }
        return this;
    }

    public JsonBuilder put(String key, Object value) {
        try {
            mJsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
            mJsonObject.remove(key);
        }
        return this;
    }

    /**
     * Returns the held object itself, so any later put on this builder still changes what the
     * caller received.
     */
    public JSONObject create() {
        return mJsonObject;
    }
}
