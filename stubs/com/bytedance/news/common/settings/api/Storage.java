// Stands in for the settings framework's Storage: the key-value store behind one settings class.
package com.bytedance.news.common.settings.api;

public interface Storage {
    boolean contains(String key);

    int getInt(String key);

    long getLong(String key);

    boolean getBoolean(String key);

    String getString(String key);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putBoolean(String key, boolean value);

    void putString(String key, String value);

    void apply();
}
