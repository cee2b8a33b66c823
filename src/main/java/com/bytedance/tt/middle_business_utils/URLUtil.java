/*
 * Builds and inspects URL strings for H5 pages and app schemas. It appends a day/night flag and
 * entry parameters, strips the protocol, query and fragment, reads typed query values from a Uri,
 * checks a URL against a host/path allow list and compares two URLs loosely. Every method is
 * static and keeps no state, and several return the input unchanged when it is empty or when a
 * step fails. The two startWebBrowserActivity overloads turn a URL into an Intent for an activity
 * class the caller chooses.
 */
package com.bytedance.tt.middle_business_utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.UrlBuilder;

import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * H5/schema中url相关工具类。
 * 提供一些url相关的常用方法
 */

public class URLUtil {


    /**
     * The flag goes into the fragment with an inverted sense, so night=true writes tt_daymode=0.
     * It is appended after AppLog's common parameters, as "#tt_daymode=0", or as "&tt_daymode=0"
     * when the built string already has a '#' after index 0. Unlike appendThemeParams, this method
     * does not check for an existing tt_daymode.
     */
    public static String getSSUrlForNight(String url, boolean night) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);

        AppLog.appendCommonParams(sb, false);

        sb.append(sb.indexOf("#") > 0 ? "&" : "#");
        sb.append("tt_daymode=");
        sb.append(night ? '0' : '1');

        return sb.toString();
    }

    public static String appendThemeParams(String url, boolean isDayMode) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }

        int index = url.indexOf("tt_daymode=");
        // A URL that already has tt_daymode= anywhere past index 0, in the query or the fragment,
        // is returned as is, so the flag is never duplicated or overwritten.
        if (index > 0) {
            return url;
        }

        StringBuilder sb = new StringBuilder(url);
        sb.append(sb.indexOf("#") > 0 ? "&" : "#");
        sb.append("tt_daymode=");
        sb.append(isDayMode ? '1' : '0');
        return sb.toString();
    }

    /**
     * Only schemas whose host is "forum" change: enter_from receives the non-empty source and
     * gd_ext_json the extra object as JSON text. Any other host, or an exception, returns the
     * input.
     */
    public static String tryAddEnterParamInSchema(String url, String from, JSONObject extra) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        if (StringUtils.isEmpty(from) && (extra == null || extra.length() == 0)) {
            return url;
        }
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if ("forum".equals(host)) {
                UrlBuilder urlBuilder = new UrlBuilder(url);
                if (!StringUtils.isEmpty(from)) {
                    urlBuilder.addParam("enter_from", from);
                }
                if (extra != null && extra.length() > 0) {
                    urlBuilder.addParam("gd_ext_json", extra.toString());
                }
                // url is replaced only after build() returns, so an exception leaves the original
                // string to be returned below.
                url = urlBuilder.build();
            }
        } catch (Exception ex) {
        }

        return url;
    }

    public static void startWebBrowserActivity(Context context, String url, boolean showToolbar, Class activityClass) {
        startWebBrowserActivity(context, url, showToolbar, null, activityClass);
    }

    /**
     * Starts activityClass with the URL as Intent data, use_swipe=true and show_toolbar. A referer
     * is added only when it is non-empty, and an empty URL or a null context starts nothing.
     */
    public static void startWebBrowserActivity(Context context, String url, boolean showToolbar, String referer, Class activityClass) {
        if (TextUtils.isEmpty(url) || context == null) {
            return;
        }
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("use_swipe", true);
        intent.putExtra("show_toolbar", showToolbar);
        if (!StringUtils.isEmpty(referer)) {
            intent.putExtra("referer", referer);
        }
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * The named extra wins; the Intent's data string, which is where startWebBrowserActivity puts
     * its URL, is used only when that extra is missing or empty.
     */
    public static String getUrlFromIntent(Intent intent, String defaultUrlIntentKey) {
        String url = intent.getStringExtra(defaultUrlIntentKey);
        if (TextUtils.isEmpty(url)) {
            url = intent.getDataString();
        }
        return url;
    }

    /**
     * 移除url的 [协议] 和 参数
     */
    public static String eraseParamsOfUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        url = url.split("#")[0].split("\\?")[0];
        if (url != null) {
            // Limit 2 splits only at the first "://"; a URL without one is kept whole.
            String[] temp = url.split("://", 2);
            url = (temp != null && temp.length == 2) ? temp[1] : url;
        }
        return url;
    }

    /**
     * -1 is the failure marker of the overload below, so a missing or non-numeric value, and also
     * a literal "-1", yields defVal.
     */
    public static long getLongNumber(Uri uri, String key, long defVal) {
        long val = getLongNumber(uri, key);
        return (-1 == val) ? defVal : val;
    }

    /**
     * An absent key gives null, which Long.valueOf cannot parse; that, a non-decimal text and a
     * null uri all end in the catch and return -1.
     */
    public static long getLongNumber(Uri uri, String key) {
        try {
            return Long.valueOf(uri.getQueryParameter(key));
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Follows the same -1 rule as getLongNumber; a value outside int range also falls back to
     * defVal.
     */
    public static int getIntNumber(Uri uri, String key, int defVal) {
        int val = getIntNumber(uri, key);
        return -1 == val ? defVal : val;
    }

    public static int getIntNumber(Uri uri, String key) {
        try {
            return Integer.valueOf(uri.getQueryParameter(key));
        } catch (Exception e) {
            return -1;
        }
    }

    @NonNull
    public static String getParameterString(Uri uri, String key) {
        try {
            String value = uri.getQueryParameter(key);
            return value != null ? value : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Remove anchor for url like "http://site.example/page#1".
     */
    public static String removeUrlHashBang(String url) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        return url.contains("#") ? url.substring(0, url.indexOf("#")) : url;
    }

    public static boolean isInWhiteList(String url, List<String> whiteList) {
        boolean inWhiteList = false;
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        if (whiteList == null || whiteList.size() <= 0) {
            return false;
        }
        try {
            // A malformed URL throws here, which prints the trace and returns false. The port,
            // query and fragment are not part of host+path.
            URL ssurl = new URL(url);
            String host = ssurl.getHost();
            String hostAndPath = host + ssurl.getPath();
            for (String item : whiteList) {
                if (StringUtils.isEmpty(item)) {
                    continue;
                }
                if ((isHostMatched(host, item.split("/")[0]) && hostAndPath.contains(item)) || url.equals(item)) {
                    inWhiteList = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inWhiteList;
    }

    /**
     * A domain with a leading '.' matches by suffix only, so ".example.com" accepts
     * "m.example.com" but not "example.com". A bare domain accepts itself or any subdomain, and
     * the added '.' keeps "myexample.com" from matching "example.com".
     */
    private static boolean isHostMatched(String host, String domain) {
        if (StringUtils.isEmpty(host) || StringUtils.isEmpty(domain)) {
            return false;
        }
        if (domain.startsWith(".")) {
            return host.endsWith(domain);
        }
        return host.equals(domain) || host.endsWith("." + domain);
    }

    public static boolean isSameUrl(String src, String dest) {
        if (src == null || dest == null) {
            return false;
        }

        if (src.equals(dest)) {
            return true;
        }

        Uri srcUri = Uri.parse(src);
        Uri destUri = Uri.parse(dest);

        if ((TextUtils.isEmpty(srcUri.getPath()) && TextUtils.isEmpty(srcUri.getQuery()))) {
            src += "/";
        }

        if (TextUtils.isEmpty(destUri.getPath()) && TextUtils.isEmpty(destUri.getQuery())) {
            dest += "/";
        }

        int srcAnchorIndex = src.indexOf('#');
        if (srcAnchorIndex > 0) {
            src = src.substring(0, srcAnchorIndex);
        }

        int destAnchorIndex = dest.indexOf('#');
        if (destAnchorIndex > 0) {
            dest = dest.substring(0, destAnchorIndex);
        }
        return src.equals(dest);
    }

}
