// Stands in for the settings framework's Migration: an older store that a settings class reads a
// key from when its own storage lacks it.
package com.bytedance.news.common.settings.api;

public interface Migration {
    int getInt(String key);

    long getLong(String key);

    float getFloat(String key);

    boolean getBoolean(String key);

    String getString(String key);

    boolean contains(String key);
}
