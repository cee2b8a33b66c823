/*
 * Keeps two maps of image path to boolean in the share_sdk_cache preferences, under
 * checked_image_path_list and hidden_image_path_list. Each update reads the stored JSON into a
 * map, sets one path and writes the whole object back. It holds the instance lock throughout, so
 * concurrent updates through this singleton do not lose each other's entries.
 */
package com.bytedance.ug.sdk.share.impl.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.ug.sdk.share.impl.manager.ShareSdkManager;
import com.bytedance.ug.sdk.share.impl.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Remembers which album images a token check has read, and which held a hidden watermark: each
 * list is a JSON object of path to flag in SharedPreferences.
 */
public class ShareCacheManager {
    private static final String SP_NAME = "share_sdk_cache";

    private ShareCacheManager() {
    }

    public static ShareCacheManager getInstance() {
        return SingleHolder.sInstance;
    }

    /**
     * A missing key reads as "{}" and gives an empty map; stored text that is not a JSON object is
     * logged and also gives an empty map.
     */
    public synchronized HashMap<String, Boolean> getImageCheckedPaths(String key) {
        HashMap<String, Boolean> paths = new HashMap<>();
        try {
            JSONObject object = new JSONObject(getPreferences().getString(key, "{}"));
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String path = it.next();
                paths.put(path, object.optBoolean(path));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return paths;
    }

    public void updateHiddenImageCache(String path, boolean hidden) {
        update("hidden_image_path_list", path, hidden);
    }

    public void updateCheckImage(String path, boolean checked) {
        update("checked_image_path_list", path, checked);
    }

    /**
     * Example: with {"a.jpg":true} stored, update with "b.jpg" and false writes an object holding
     * both entries. Updating a path already stored overwrites its flag.
     */
    private synchronized void update(String key, String path, boolean value) {
        HashMap<String, Boolean> paths = getImageCheckedPaths(key);
        paths.put(path, value);
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new value for the next read.
        getPreferences().edit().putString(key, new JSONObject(paths).toString()).apply();
    }

    private SharedPreferences getPreferences() {
        // Opened on each call from ShareSdkManager's app context, in private mode.
        return ShareSdkManager.getInstance().getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The JVM's class initialisation creates the instance once, on the first getInstance call.
     */
    private static class SingleHolder {
        private static final ShareCacheManager sInstance = new ShareCacheManager();
    }
}
