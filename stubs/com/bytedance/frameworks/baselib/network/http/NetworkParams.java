// Stands in for the network lib's http.NetworkParams: process-wide hooks and the default user
// agent (sent by the stand-in Retrofit when a request names none).
package com.bytedance.frameworks.baselib.network.http;

import android.webkit.CookieManager;

import com.bytedance.ttnet.http.RequestContext;

import java.util.Map;

public final class NetworkParams {
    private static volatile MonitorProcessHook sMonitorProcessHook;
    private static volatile OldMonitorProcessHook sOldMonitorProcessHook;
    private static volatile ApiRequestInterceptor sApiRequestInterceptor;
    private static volatile ApiProcessHook sApiProcessHook;
    private static volatile String sUserAgent;

    /** Told of each request's end, with a com.bytedance.ttnet.http.HttpRequestInfo as T. */
    public interface MonitorProcessHook<T> {
        void monitorApiOk(long startTime, long cost, String api, String stats, T info);

        void monitorApiError(long startTime, long cost, String api, String stats, T info, Throwable throwable);
    }

    public interface OldMonitorProcessHook {
    }

    public interface ApiRequestInterceptor {
        String tryDnsMapping(String url, String[] ipHolder);
    }

    /** Supplies the common parameters. */
    public interface ApiProcessHook {
        String addCommonParams(String url, boolean isApi);

        void putCommonParams(Map<String, String> params, boolean isApi);
    }

    private NetworkParams() {
    }

    public static void setMonitorProcessHook(MonitorProcessHook hook) {
        sMonitorProcessHook = hook;
    }

    public static MonitorProcessHook getMonitorProcessHook() {
        return sMonitorProcessHook;
    }

    public static void setOldMonitorProcessHook(OldMonitorProcessHook hook) {
        sOldMonitorProcessHook = hook;
    }

    public static void setApiRequestInterceptor(ApiRequestInterceptor interceptor) {
        sApiRequestInterceptor = interceptor;
    }

    public static ApiRequestInterceptor getApiRequestInterceptor() {
        return sApiRequestInterceptor;
    }

    public static void setApiProcessHook(ApiProcessHook hook) {
        sApiProcessHook = hook;
    }

    public static void setDefaultUserAgent(String userAgent) {
        sUserAgent = userAgent;
    }

    public static String getUserAgent() {
        return sUserAgent;
    }

    /** No URL filter is configured in the stand-in: the URL is used as given. */
    public static String filterUrl(String url, RequestContext context) {
        return url;
    }

    public static String addCommonParams(String url, boolean isApi) {
        ApiProcessHook hook = sApiProcessHook;
        return hook == null ? url : hook.addCommonParams(url, isApi);
    }

    public static void putCommonParams(Map<String, String> params, boolean isApi) {
        ApiProcessHook hook = sApiProcessHook;
        if (hook != null) {
            hook.putCommonParams(params, isApi);
        }
    }

    /** The WebView cookie store, or null where WebView is unavailable. */
    public static CookieManager tryNecessaryInit() {
        try {
            return CookieManager.getInstance();
        } catch (Throwable t) {
            return null;
        }
    }
}
