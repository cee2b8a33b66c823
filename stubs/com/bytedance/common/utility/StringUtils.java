// Stands in for the base utility library's StringUtils: string checks.
package com.bytedance.common.utility;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True when both are null or both hold the same text. */
    public static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The text URL-encoded as UTF-8; an empty string for null. */
    public static String strEncode(String s) {
        try {
            return s == null ? "" : java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return s;
        }
    }
}
