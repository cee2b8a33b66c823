/*
 * Turns an encrypted key string into a priority-ordered list of WxShareKey entries and caches that
 * list. setAppKey stores the encrypted text and drops the cache. getAppKey returns the cached list
 * or decrypts the stored text, and decrypt fills the cache after a successful parse of a JSON
 * array of pkg/key/priority objects.
 */
package com.bytedance.ug.sdk.share.impl.config;

import android.text.TextUtils;

import com.bytedance.ug.sdk.share.api.entity.WxShareKey;
import com.bytedance.ug.sdk.share.impl.utils.EncryptUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareKeyManager {

    private String sOtherAppKeys;
    private List<WxShareKey> mKeyArray;

    private ShareKeyManager() {

    }

    public static ShareKeyManager getInstance() {
        return SingleHolder.sInstance;
    }

    public void setAppKey(String appKey) {
        sOtherAppKeys = appKey;
        // Clearing the cache forces the next getAppKey() to decrypt the new string.
        mKeyArray = null;
    }

    public List<WxShareKey> getAppKey() {
        if (this.mKeyArray != null) {
            return this.mKeyArray;
        }
        return getAppKey(this.sOtherAppKeys);
    }

    public List<WxShareKey> getAppKey(String basicAppKey) {

        return decrypt(basicAppKey);
    }

    public List<WxShareKey> decrypt(String basicAppKey) {
        // With no stored key string, the shared immutable empty list is returned and the cache
        // stays unset.
        if (TextUtils.isEmpty(sOtherAppKeys)) {
            return Collections.emptyList();
        }
        List<WxShareKey> shareKeys = new ArrayList<>();
        String keysJson = null;
        try {
            keysJson = EncryptUtils.decrypt(basicAppKey.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed or empty decryption yields a fresh empty list without touching the cache.
        if (TextUtils.isEmpty(keysJson)) {
            return shareKeys;
        }
        try {
            JSONArray jsonArray = new JSONArray(keysJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // Elements that are not objects are skipped, and missing fields take the
                // optString/optInt defaults.
                if (jsonObject != null) {
                    WxShareKey shareKey = new WxShareKey();
                    shareKey.packageName = jsonObject.optString("pkg");
                    shareKey.key = jsonObject.optString("key");
                    shareKey.priority = jsonObject.optInt("priority");
                    shareKeys.add(shareKey);
                }
            }
            // Highest priority first
            Collections.sort(shareKeys, new Comparator<WxShareKey>() {
                @Override
                public int compare(WxShareKey left, WxShareKey right) {
                    if (left == null || right == null) {
                        return 0;
                    } else {
                        // Descending order: priorities 3 and 1 give 1 - 3 = -2, so the entry with
                        // 3 sorts first.
                        return right.priority - left.priority;
                    }
                }
            });
            this.mKeyArray = shareKeys;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shareKeys;
    }


    private static class SingleHolder {
        private static ShareKeyManager sInstance = new ShareKeyManager();
    }

}
