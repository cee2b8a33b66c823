/*
 * Holds one batch of impression records with its key, session, extra JSON and list type.
 */
package com.ss.android.action.impression;

import com.bytedance.common.utility.StringUtils;

import org.json.JSONArray;

public class ImpressionSaveData {
    public long session_id;
    public JSONArray impression_array;
    public String key_name;
    public String extraJson;
    public int list_type;

    /**
     * Requires a key_name that StringUtils.isEmpty finds non-empty and a non-null impression_array
     * with at least one entry.
     */
    public boolean isValid() {
        return !(StringUtils.isEmpty(key_name) || impression_array == null
                || impression_array.length() <= 0);
    }
}
