// Stands in for the settings framework's JsonUtil: reads a flag stored as a boolean, a number
// (non-zero is true) or a string.
package com.bytedance.news.common.settings.internal;

import com.bytedance.news.common.settings.api.Migration;

import org.json.JSONObject;

public final class JsonUtil {
    private JsonUtil() {
    }

    public static boolean optBoolean(Migration migration, String key) {
        try {
            return migration.getBoolean(key);
        } catch (ClassCastException notBoolean) {
            try {
                return migration.getInt(key) != 0;
            } catch (ClassCastException notInt) {
                return toBoolean(migration.getString(key));
            }
        }
    }

    public static boolean optBoolean(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value instanceof String && toBoolean((String) value);
    }

    private static boolean toBoolean(String value) {
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
