/*
 * Sets up the networking stack once at application start and rewrites each request that passes
 * through the interceptor it registers. init reads a stored BOE switch into sUseBoe, installs
 * TTNetDepend as the host callbacks, cleans and stores the user agent, and starts the library with
 * sMonitorHook. It then registers an interceptor that adds the user-agent header, optionally adds
 * the BOE header with an http downgrade, appends the common query parameters, and strips the names
 * in keySet. sMonitorHook turns finished requests into monitoring records, filling a JSON payload
 * through packageRequestParamters and tryAddCronetSwitchAndOther.
 */
package com.android.et.english.help;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.net.Uri;
import android.util.Log;

import com.android.et.english.AppConstants;
import com.android.et.english.MainApplication;
import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.connectionclass.CdnConnectionClassManager;
import com.bytedance.frameworks.baselib.network.connectionclass.ConnectionClassManager;
import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttnet.HttpClient;
import com.bytedance.ttnet.ITTNetDepend;
import com.bytedance.ttnet.TTNetInit;
import com.bytedance.ttnet.config.AppConfig;
import com.bytedance.ttnet.http.HttpRequestInfo;
import com.bytedance.ttnet.http.RequestContext;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.bytedance.ttnet.utils.TtnetUtil;
import com.ss.android.agilelogger.ALog;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.NetUtil;
import com.ss.android.common.util.NetUtils;
import com.ss.android.common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public final class TTNetworkHelper {

    /**
     * init sets this once, and the interceptor reads it on every request. Because it is a public
     * mutable static, a later write changes how later requests are rewritten without running init
     * again.
     */
    public static boolean sUseBoe = false;

    public static void init(@NotNull Application application) {
        // Defaults to false when the preference file or key is absent, so requests are not given
        // BOE routing unless the flag was stored as true.
        boolean boeEnabled = application.getApplicationContext()
                .getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .getBoolean("flutter.boeEnabled", false);
        sUseBoe = boeEnabled;

        TTNetInit.setTTNetDepend(new TTNetDepend(application));
        // Reads the JVM http.agent property. If that property is null, sUserAgent stays null.
        TTNetworkHelper.setDefaultUserAgent(System.getProperty("http.agent"));
        TTNetInit.tryInitTTNet(application.getApplicationContext(), application,
                null, sMonitorHook, null, true);

        // Fills the shared netHeaders map with the common request parameters.
        NetUtil.putCommonParams(netHeaders, false);
        // Built once from the cleaned agent, and every intercepted request reuses it. A later
        // setDefaultUserAgent call changes sUserAgent but not the value already captured in this
        // header.
        Header header = new Header("User-Agent", sUserAgent);
        final Header boeHeader = new Header("X-Use-Boe", "1");
        RetrofitUtils.addInterceptor(new Interceptor() {
            @Override
            public SsResponse intercept(Chain chain) throws Exception {
                Request request = chain.request();
                try {
                    String url = request.getUrl();
                    List<Header> headers = request.getHeaders();
                    List<Header> newHeaders = new ArrayList<>();
                    // The request's header list can be null or empty. Copying it into a new list
                    // leaves the original request's list unchanged and gives room to append.
                    if (headers != null && !headers.isEmpty()) {
                        newHeaders.addAll(headers);
                    }
                    // user agent
                    newHeaders.add(header);

                    // URLs containing either listed fragment skip BOE routing and keep their
                    // scheme. All other requests get the marker header and are downgraded from
                    // https to http.
                    if (sUseBoe
                            && !url.contains("ib.snssdk.com")
                            && !url.contains("et_api/logview/verify")) {
                        newHeaders.add(boeHeader);
                        url = httpsToHttp(url);
                    }
                    StringBuilder stringBuilder = new StringBuilder(url);
                    // Registered again on each request, just before the common parameters are
                    // appended to the URL.
                    NetUtil.addCustomParams("appkey", "tangyuan-android");
                    AppLog.appendCommonParams(stringBuilder, false);
                    // Removes any query key listed in keySet from the URL built so far. For
                    // example, a?x=1&openudid=9 becomes a?x=1.
                    String realUrl = removeSpecialParams(stringBuilder.toString());

                    request = request.newBuilder()
                            .headers(newHeaders)
                            .url(realUrl)
                            .build();
                } catch (Exception e) {
                    // request is replaced only after the rebuild succeeds. A failure before that
                    // point sends the original request unchanged, without the user agent, BOE
                    // header or common parameters.
                    ALog.e("TTNetworkHelper", "intercept request error", e);
                }
                return chain.proceed(request);
            }
        });

        CronetDependAdapter.inject();
    }

    /**
     * Clears the query and appends every parameter whose name is not in keySet again, keeping all
     * values of a repeated name. Uri.Builder encodes values again, so the encoding of the
     * remaining query can differ from the input. Values sharing a name end up grouped together.
     */
    static String removeSpecialParams(String url) {
        Uri uri = Uri.parse(url);
        Set<String> names = uri.getQueryParameterNames();
        Uri.Builder builder = uri.buildUpon()
                .clearQuery();
        for (String name : names) {
            if (!keySet.contains(name)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build().toString();
    }

    public static String httpsToHttp(String url) {
        if (url.startsWith("https://")) {
            return url.replaceFirst("https", "http");
        }
        return url;
    }

    /**
     * Null until setDefaultUserAgent runs. init calls it before the interceptor captures the value
     * into its Header.
     */
    private static String sUserAgent = null;

    static final Map<String, String> netHeaders = new HashMap<>();

    /**
     * Query parameter names that removeSpecialParams strips from each intercepted URL.
     */
    static final Set<String> keySet = new HashSet<>(Arrays.asList(
            "mac_address", "openudid"));

    /**
     * Characters outside printable ASCII, below 0x20 or above 0x7E, are replaced, so "ab\tc"
     * becomes "ab?c". A header value containing control or non-ASCII characters can otherwise be
     * rejected when the header is sent. Null or empty input is stored as given.
     */
    public static void setDefaultUserAgent(String userAgent) {
        try {
            if (userAgent != null && userAgent.length() > 0) {
                char c;
                boolean hasIllegalCharacters = false;
                final char[] chars = userAgent.toCharArray();
                final int charsLen = chars.length;

                for (int i = 0; i < charsLen; i++) {
                    c = chars[i];
                    if (c < 0x20 || c > 0x7E) {
                        chars[i] = '?'; // 使用'?'替换
                        hasIllegalCharacters = true;
                    }
                }
                // A new String is built only when something was replaced. An agent with nothing to
                // replace keeps its original instance.
                if (hasIllegalCharacters) {
                    userAgent = new String(chars);
                }
            }
        } catch (Exception e) {
            // Ignore Exception
        }

        // Runs after the try, even if the scan threw, so sUserAgent holds whatever userAgent was
        // at that point.
        sUserAgent = userAgent;
    }


    /**
     * Callback object passed to the network library. Most members return fixed values or do
     * nothing. It holds the application context so it does not keep any activity alive.
     */
    public static class TTNetDepend implements ITTNetDepend {

        private Context mContext = null;

        /**
         * Private, so only init in the enclosing class creates it.
         */
        private TTNetDepend(Context context) {
            mContext = context.getApplicationContext();
        }

        @Override
        public Context getContext() {
            return this.mContext;
        }

        @Override
        public void monitorLogSend(String serviceName, JSONObject param) {
            Log.i("qwe", "monitorLogSend called.");
        }

        @Override
        public void mobOnEvent(Context context, String tag, String label, JSONObject jsonObject) {

        }

        @Override
        public String[] getConfigServers() {
            // Returns a new array of fixed configuration hosts on each call.
            return new String[]{
                    "dm.toutiao.com",
                    "dm.bytedance.com",
                    "dm-hl.toutiao.com",
            };
        }

        @Override
        public void saveMapToProvider(Context context, Map<String, ?> map) {

        }

        @Override
        public int getProviderInt(Context context
                , String key, int defValue) {
            return 0;
        }

        @Override
        public String getProviderString(Context context, String key, String defValue) {
            return "";
        }

        @Override
        public boolean isCronetPluginInstalled() {
            return true;
        }

        /**
         * Blocks the calling thread for one GET through a new OkHttpClient and returns the whole
         * body as a string. Network errors reach the caller as exceptions.
         */
        @Override
        public String executeGet(int retryTime, String url) throws Exception {
            OkHttpClient eventSendClient = new OkHttpClient();
            okhttp3.Request request = new okhttp3.Request.Builder().url(url).build();
            return eventSendClient.newCall(request).execute().body().string();
        }

        @Override
        public void onAppConfigUpdated(Context context, JSONObject config) {

        }

        @Override
        public void onColdStartFinish() {

        }

        @Override
        public Map<String, String> getHostReverseMap() {
            return new HashMap<>();
        }

        @Override
        public String getHostSuffix() {
            return ".snssdk.com";
        }

        /**
         * Together with getHostSuffix, this prefix forms the same host fragment that the
         * interceptor in init excludes from BOE routing.
         */
        @Override
        public String getApiIHostPrefix() {
            return "ib";
        }

        @Override
        public String getCdnHostSuffix() {
            return ".pstatp.com";
        }

        @Override
        public String getShareCookieMainDomain() {
            return null;
        }

        @Override
        public ArrayList<String> getCookieFlushPathList() {
            return null;
        }

        @Override
        public int checkHttpRequestException(Throwable e, String[] outIpAddr) {
            return 0;
        }

        @Override
        public int getAppId() {
            return AppConstants.APP_ID;
        }

        @Override
        public void onNetConfigUpdate(JSONObject netConfig, boolean cookieChanged) {

        }

        @Override
        public Address getLocationAdress(Context context) {
            return null;
        }

        @Override
        public boolean isPrivateApiAccessEnabled() {
            return false;
        }

    }


    /**
     * Adds the current bandwidth quality for general and CDN traffic, and whether the Chromium
     * stack is enabled. A null object is ignored. Any Throwable, including one from the
     * singletons, is printed and swallowed, so a monitoring failure does not propagate.
     */
    static void tryAddCronetSwitchAndOther(JSONObject object) {
        if (object == null) {
            return;
        }
        try {
            object.put("nt_band_width", ConnectionClassManager.getInstance().getCurrentBandwidthQuality());
            object.put("cdn_nt_band_width", CdnConnectionClassManager.getInstance().getCurrentBandwidthQuality());
            object.put("cronet_open", AppConfig.getInstance(AbsApplication.getAppContext()).isChromiumOpen());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Passed to tryInitTTNet in init as the library's monitor hook. Both callbacks build a reqInfo
     * payload and send it to MonitorToutiao together with the current network type.
     */
    static NetworkParams.MonitorProcessHook sMonitorHook = new NetworkParams.MonitorProcessHook<HttpRequestInfo>() {

        @Override
        public void monitorApiOk(long startTime, long cost, String api, String stats, HttpRequestInfo httpRequestInfo) {
            try {
                String[] strArr = new String[1];
                JSONObject reqInfo = new JSONObject();
                // A config_retry=b marker in the API string is recorded as log_config_retry=1 in
                // the payload.
                if (api.contains("&config_retry=b")) {
                    reqInfo.put("log_config_retry", 1);
                }
                // The remote IP comes from httpRequestInfo. The CDN attempt count and the
                // https-to-http count are written only when positive, so zero counts are left out
                // of the payload.
                if (StringUtils.isEmpty(strArr[0]) && httpRequestInfo != null) {
                    strArr[0] = httpRequestInfo.remoteIp;

                    if (httpRequestInfo.reqContext != null) {
                        if (((RequestContext) httpRequestInfo.reqContext).cdn_request_num > 0) {
                            reqInfo.put("index", ((RequestContext) httpRequestInfo.reqContext).cdn_request_num);
                        }

                        if (((RequestContext) httpRequestInfo.reqContext).https_to_http > 0) {
                            reqInfo.put("httpIndex", ((RequestContext) httpRequestInfo.reqContext).https_to_http);
                        }
                    }
                }
                packageRequestParamters(httpRequestInfo, reqInfo);

                int startService = NetworkUtils.getNetworkType(MainApplication.getAppContext()).getValue();
                // Success is reported with a fixed status of 200, whatever the actual response
                // code was.
                int status = 200;
                // Download requests are reported only when the downloadFileSuccess switch is on.
                // All other successful requests are reported every time.
                if (httpRequestInfo != null && httpRequestInfo.downloadFile) {
                    if (MonitorToutiao.getLogTypeSwitch("downloadFileSuccess")) {
                        MonitorToutiao.monitorSLA(startTime, cost, api, strArr[0], stats, status, startService, reqInfo);
                    }
                } else {
                    MonitorToutiao.monitorSLA(startTime, cost, api, strArr[0], stats, status, startService, reqInfo);
                }

            } catch (Throwable t) {

            }
        }


        @Override
        public void monitorApiError(long startTime, long cost, String api, String stats, HttpRequestInfo httpRequestInfo, Throwable throwable) {
            try {
                String[] strArr = new String[1];
                // The returned code becomes the reported status, and the call may fill strArr[0]
                // with a remote address that later steps then prefer.
                int checkHttpRequestException = NetUtils.checkHttpRequestException(throwable, strArr);
                JSONObject reqInfo = new JSONObject();
                String stack = null;
                if (throwable != null && !StringUtils.isEmpty(throwable.getClass().getName())) {
                    reqInfo.put("ex_name", throwable.getClass().getName());

                    // The stack trace and any Cronet init error are attached only when the code is
                    // 1 and ex_message_open is on, or when debug_ex_message_open is on.
                    if ((checkHttpRequestException == 1 && MonitorToutiao.getLogTypeSwitch("ex_message_open"))
                            || MonitorToutiao.getLogTypeSwitch("debug_ex_message_open")) {

                        stack = TtnetUtil.outputThrowableStackTrace(throwable);
                        if (!StringUtils.isEmpty(stack)) {
                            reqInfo.put("ex_message", stack);
                        }
                        String exceptionMsg = HttpClient.getCronetExceptionMessage();
                        if (!StringUtils.isEmpty(exceptionMsg)) {
                            reqInfo.put("cronet_init_ex_message", exceptionMsg);
                        }

                    }
                }
                // Falls back to the IP stored on the request only when classifying the exception
                // left none.
                if (StringUtils.isEmpty(strArr[0]) && httpRequestInfo != null) {
                    strArr[0] = httpRequestInfo.remoteIp;

                    if (httpRequestInfo.reqContext != null) {
                        if (((RequestContext) httpRequestInfo.reqContext).cdn_request_num > 0) {
                            reqInfo.put("index", ((RequestContext) httpRequestInfo.reqContext).cdn_request_num);
                        }

                        if (((RequestContext) httpRequestInfo.reqContext).https_to_http > 0) {
                            reqInfo.put("httpIndex", ((RequestContext) httpRequestInfo.reqContext).https_to_http);
                        }
                    }
                }

                packageRequestParamters(httpRequestInfo, reqInfo);

                int startService = NetworkUtils.getNetworkType(MainApplication.getAppContext()).getValue();
                int status = checkHttpRequestException;

                // Codes outside 200–399 are reported to AppConfig as request errors for this API.
                // For example, 404 and 0 qualify but 304 does not.
                if ((checkHttpRequestException >= 400) || (checkHttpRequestException < 200)) {
                    AppConfig.getInstance(AbsApplication.getInst()).onRequestErr(api);
                }

                // Download failures are controlled by two separate switches. For other requests,
                // both the error record and the SLA record are sent.
                if ((httpRequestInfo != null) && httpRequestInfo.downloadFile) {
                    if (MonitorToutiao.getLogTypeSwitch("downloadFileError")) {
                        MonitorToutiao.monitorApiError(startTime, cost, api, strArr[0], stats, status, startService
                                , reqInfo);
                    }
                    if (MonitorToutiao.getLogTypeSwitch("downloadFileSuccess")) {
                        MonitorToutiao.monitorSLA(startTime, cost, api, strArr[0], stats, status, startService
                                , reqInfo);
                    }
                } else {
                    MonitorToutiao.monitorApiError(startTime, cost, api, strArr[0], stats, status, startService
                            , reqInfo);
                    MonitorToutiao.monitorSLA(startTime, cost, api, strArr[0], stats, status, startService
                            , reqInfo);
                }
            } catch (Throwable e) {
            }
        }

    };

    /**
     * Copies the request's timing and byte counts into jsonObject, plus bandwidth and Cronet
     * state. Nothing happens if either argument is null. The detailed timing_* fields and
     * request_log are written only when httpClientType is 0. A JSONException stops the remaining
     * fields but keeps those already added.
     */
    public static void packageRequestParamters(HttpRequestInfo httpRequestInfo, JSONObject jsonObject) {
        if (httpRequestInfo != null && jsonObject != null) {
            tryAddCronetSwitchAndOther(jsonObject);
            try {
                jsonObject.put("requestStart", httpRequestInfo.requestStart);
                jsonObject.put("responseBack", httpRequestInfo.responseBack);
                jsonObject.put("completeReadResponse", httpRequestInfo.completeReadResponse);
                jsonObject.put("requestEnd", httpRequestInfo.requestEnd);
                jsonObject.put("recycleCount", httpRequestInfo.recycleCount);
                if (httpRequestInfo.httpClientType == 0) {
                    jsonObject.put("timing_dns", httpRequestInfo.dnsTime);
                    jsonObject.put("timing_connect", httpRequestInfo.connectTime);
                    jsonObject.put("timing_ssl", httpRequestInfo.sslTime);
                    jsonObject.put("timing_send", httpRequestInfo.sendTime);
                    jsonObject.put("timing_waiting", httpRequestInfo.ttfbMs);
                    jsonObject.put("timing_receive", httpRequestInfo.receiveTime);
                    jsonObject.put("timing_total", httpRequestInfo.totalTime);
                    jsonObject.put("timing_isSocketReused", httpRequestInfo.isSocketReused);
                    jsonObject.put("timing_totalSendBytes", httpRequestInfo.sentByteCount);
                    jsonObject.put("timing_totalReceivedBytes", httpRequestInfo.receivedByteCount);
                    jsonObject.put("timing_remoteIP", httpRequestInfo.remoteIp);
                    jsonObject.put("request_log", httpRequestInfo.requestLog);
                }
                // req_info is left out when the request carried no extra info.
                JSONObject extraInfo = httpRequestInfo.extraInfo;
                if (extraInfo != null) {
                    jsonObject.put("req_info", extraInfo);
                }
                jsonObject.put("download", httpRequestInfo.downloadFile);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
