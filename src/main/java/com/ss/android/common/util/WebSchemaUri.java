/*
 * Wraps a URL whose "url" query parameter may carry a second, inner URL, and parses both once in
 * the constructor. Lookups read either the outer query or the inner one first and fall back to the
 * other when the first yields null or empty. Boolean lookups build on the same fallback.
 */
package com.ss.android.common.util;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class WebSchemaUri {

    private Uri rawUri;
    private Uri internalUri;
    private String rawUrl;

    public WebSchemaUri(String url) {
        changeRawUrl(url);
    }

    /**
     * An empty URL leaves both Uris null, so every getter returns null and every boolean lookup
     * false; the inner Uri is set only when the decoded "url" parameter is non-empty.
     */
    private void changeRawUrl(String url) {
        this.rawUrl = url;
        if (!TextUtils.isEmpty(rawUrl)) {
            rawUri = Uri.parse(rawUrl);
            String internalUrl = rawUri.getQueryParameter("url");
            if (!TextUtils.isEmpty(internalUrl)) {
                internalUri = Uri.parse(internalUrl);
            }
        }
    }

    @Nullable
    public String getOutQueryParamater(String key) {
        if (rawUri != null) {
            return rawUri.getQueryParameter(key);
        }
        return null;
    }

    @Nullable
    public String getInternalParamater(String key) {
        if (internalUri != null) {
            return internalUri.getQueryParameter(key);
        }
        return null;
    }

    /**
     * The single-argument form prefers the outer query: if the outer URL lacks "id" but its
     * decoded "url" parameter ends in "?id=5", the result is "5".
     */
    @Nullable
    public String getQueryParamater(String key) {
        return getQueryParamater(key,true);
    }

    @Nullable
    public String getQueryParamater(String key,boolean out) {
        String value = null;
        if (out) {
            value = getOutQueryParamater(key);
            if (TextUtils.isEmpty(value)) {
                value = getInternalParamater(key);
            }
        }else {
            value = getInternalParamater(key);
            if (TextUtils.isEmpty(value)) {
                value = getOutQueryParamater(key);
            }
        }
        return value;
    }

    public boolean optBooleanParamater(String key) {
        return optBooleanParamater(key,true);
    }

    /**
     * Only the exact value "1" counts as true; "true", "2" or a missing key all give false.
     */
    public boolean optBooleanParamater(String key,boolean out) {
       String value = getQueryParamater(key,out);
       if (!TextUtils.isEmpty(value)) {
            return "1".equals(value);
       }
       return false;
    }

    @NonNull
    public static WebSchemaUri parse(String url) {
        return new WebSchemaUri(url);
    }
}
