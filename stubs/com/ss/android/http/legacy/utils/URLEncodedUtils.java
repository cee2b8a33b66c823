// Stands in for the legacy HTTP lib's utils.URLEncodedUtils: "a=1&b=2", form-encoded.
package com.ss.android.http.legacy.utils;

import com.ss.android.http.legacy.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public final class URLEncodedUtils {
    private URLEncodedUtils() {
    }

    public static String format(List<? extends BasicNameValuePair> parameters, String encoding) {
        StringBuilder result = new StringBuilder();
        try {
            for (BasicNameValuePair pair : parameters) {
                if (result.length() > 0) {
                    result.append('&');
                }
                result.append(URLEncoder.encode(pair.getName(), encoding)).append('=');
                if (pair.getValue() != null) {
                    result.append(URLEncoder.encode(pair.getValue(), encoding));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        return result.toString();
    }
}
