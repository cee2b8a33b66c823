/*
 * Request parameters made of three integers and a list of field names, serialized to a JSON object
 * with a nested array.
 */
package com.android.et.english.plugins.pay.cjpay.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTCJPaySecureRequestParams {
    public int version;
    public int type1;
    public int type2;
    public ArrayList<String> fields;


    /**
     * fields starts as an empty list, so toJsonArray always has a list to walk unless a caller
     * sets fields to null.
     */
    public TTCJPaySecureRequestParams() {
        this.fields = new ArrayList();
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", version);
            jsonObject.put("type1", type1);
            jsonObject.put("type2", type2);
            // The list is copied into a JSONArray in index order. For example, ["a","b"] becomes
            // the array ["a","b"].
            jsonObject.put("fields", toJsonArray(fields));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    /**
     * A null list would throw a NullPointerException here, since list.size() is called without a
     * check.
     */
    private JSONArray toJsonArray(ArrayList<String> list) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            jsonArray.put(list.get(i));
        }
        return jsonArray;
    }
}
