/*
 * Static facade for app networking. Device network queries, the user agent, URL filtering and
 * common-parameter hooks are passed straight through to NetworkUtils and NetworkParams, while the
 * class itself holds the application context and a few process-wide flags (keep-alive, SSL
 * rebuild, DNS mapping mask). Every request follows one path: UrlUtils.parseUrl splits the URL
 * into a base URL, a relative path and a query map, an INetworkApi service is created for the
 * base, legacy Header objects are converted to retrofit headers, and the call runs synchronously.
 * POST variants merge the common parameters from NetworkParams into the form or multipart body,
 * and can hand back an IRequestHolder that cancels the running call. tryDnsMapping needs
 * setAppContext to have been called first; without a context it returns the URL unchanged.
 */
package com.android.et.english.help;

import android.content.Context;
import android.util.Pair;
import android.webkit.CookieManager;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.frameworks.baselib.network.http.util.UrlUtils;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedFile;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.retrofit2.mime.TypedString;
import com.bytedance.ttnet.INetworkApi;
import com.bytedance.ttnet.http.IRequestHolder;
import com.bytedance.ttnet.http.RequestContext;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.http.legacy.Header;
import com.ss.android.http.legacy.message.BasicHeader;
import com.ss.android.http.legacy.message.BasicNameValuePair;
import com.ss.android.http.legacy.message.HeaderGroup;
import com.ss.android.http.legacy.params.HttpProtocolParams;
import com.ss.android.http.legacy.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.apache.http.params.HttpParams;

public class AccountNetworkUtils {
    private static final boolean DEBUG_MOBILE = false;
    private static final String ENAME_MAX_AGE = "max-age";
    public static final String HNAME_CACHE_CONTROL = "Cache-Control";
    public static final String HNAME_ETAG = "ETag";
    public static final String HNAME_LAST_MODIFIED = "Last-Modified";
    /**
     * Volatile, so a write from one thread is visible to readers on other threads without locking;
     * it starts as true.
     */
    private static volatile boolean mAllowKeepAlive = true;
    public static final String PNAME_REMOTE_ADDRESS = "x-snssdk.remoteaddr";
    private static final String TAG = "NetworkUtils";
    private static Context sAppContext;
    private static volatile boolean sHasRebuildSsl;
    private static NetworkTypeInterceptor sNetworkTypeInterceptor;
    /**
     * Bit mask of network kinds on which tryDnsMapping may rewrite URLs. The default -1 counts as
     * off, because tryDnsMapping and getUseDnsMapping only act on values above zero.
     */
    private static volatile int sUseDnsMapping = -1;

    /**
     * Lets a caller supply its own network type; setNetworkTypeInterceptor keeps it in a static
     * field.
     */
    public interface NetworkTypeInterceptor {
        NetworkUtils.NetworkType getNetworkType();
    }

    public static boolean is2G(Context context) {
        return NetworkUtils.is2G(context);
    }

    public static boolean isWifi(Context context) {
        return NetworkUtils.isWifi(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static String getMacAddress(Context context) {
        return NetworkUtils.getMacAddress(context);
    }

    public static NetworkUtils.NetworkType getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    public static String getNetworkAccessType(Context context) {
        return NetworkUtils.getNetworkAccessType(context);
    }

    public static String getNetworkAccessType(NetworkUtils.NetworkType type) {
        return NetworkUtils.getNetworkAccessType(type);
    }

    public static void setMonitorProcessHook(NetworkParams.MonitorProcessHook hook) {
        NetworkParams.setMonitorProcessHook(hook);
    }

    public static void setOldMonitorProcessHook(NetworkParams.OldMonitorProcessHook hook) {
        NetworkParams.setOldMonitorProcessHook(hook);
    }

    public static void setNetworkTypeInterceptor(NetworkTypeInterceptor interceptor) {
        sNetworkTypeInterceptor = interceptor;
    }

    public static void setAppContext(Context context) {
        sAppContext = context;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static void setApiRequestInterceptor(NetworkParams.ApiRequestInterceptor executor) {
        NetworkParams.setApiRequestInterceptor(executor);
    }

    public static NetworkParams.ApiRequestInterceptor getApiRequestInterceptor() {
        return NetworkParams.getApiRequestInterceptor();
    }

    public static void setApiProcessHook(NetworkParams.ApiProcessHook hook) {
        NetworkParams.setApiProcessHook(hook);
    }

    public static void setDefaultUserAgent(String userAgent) {
        NetworkParams.setDefaultUserAgent(userAgent);
    }

    public static String getUserAgent() {
        return NetworkParams.getUserAgent();
    }

    /**
     * Does nothing for null params or an empty user agent, so any User-Agent already in httpParams
     * is left as it was.
     */
    public static void setUserAgent(HttpParams httpParams) {
        if (httpParams != null) {
            String ua = getUserAgent();
            if (!StringUtils.isEmpty(ua)) {
                HttpProtocolParams.setUserAgent(httpParams, ua);
            }
        }
    }

    public static void setAllowKeepAlive(boolean allowKeepAlive) {
        mAllowKeepAlive = allowKeepAlive;
    }

    public static boolean getAllowKeepAlive() {
        return mAllowKeepAlive;
    }

    public static void setHasRebuildSsl(boolean hasRebuild) {
        sHasRebuildSsl = hasRebuild;
    }

    public static boolean getHasRebuildSsl() {
        return sHasRebuildSsl;
    }

    public static String filterUrl(String url) {
        return filterUrl(url, null);
    }

    public static String filterUrl(String url, RequestContext headerContext) {
        return NetworkParams.filterUrl(url, headerContext);
    }

    /**
     * Rewrites a URL through the registered ApiRequestInterceptor's DNS mapping, with ipHolder as
     * an out-parameter for the address. The input comes back unchanged in these cases: mapping is
     * off, ipHolder is null or empty, the URL is https, no app context or network type is known,
     * the current network's bit is not in the mask, or no interceptor is registered. Example: with
     * mask 3 (wifi and 3G/4G) on a 2G connection, mappingType is 4 and 4 & 3 is 0, so the URL is
     * returned as is.
     */
    public static String tryDnsMapping(String url, String[] ipHolder) {
        if (sUseDnsMapping <= 0) {
            return url;
        }
        if (ipHolder == null || ipHolder.length <= 0) {
            return url;
        }
        if (url != null && url.startsWith("https://")) {
            return url;
        }
        NetworkUtils.NetworkType networkType = null;
        if (sAppContext != null) {
            networkType = getNetworkType(sAppContext.getApplicationContext());
        }
        if (networkType == null) {
            return url;
        }
        // Bit flags matched against sUseDnsMapping: 1 = wifi, 2 = 3G/4G, 4 = 2G/other mobile
        int mappingType = 0;
        // Network types not named here leave mappingType at 0, which never matches the mask, so
        // mapping is skipped for them.
        switch (networkType) {
            case WIFI:
                mappingType = 1;
                break;
            case MOBILE:
            case MOBILE_2G:
                mappingType = 4;
                break;
            case MOBILE_3G:
            case MOBILE_4G:
                mappingType = 2;
                break;
        }
        if ((mappingType & sUseDnsMapping) == 0) {
            return url;
        }
        NetworkParams.ApiRequestInterceptor apiRequestInterceptor = NetworkParams.getApiRequestInterceptor();
        if (apiRequestInterceptor == null) {
            return url;
        }
        String mappedUrl = apiRequestInterceptor.tryDnsMapping(url, ipHolder);
        // An empty result means nothing was mapped. Slot 0 is cleared so that a value the
        // interceptor may have written there is not taken as the address for the original URL
        // returned here.
        if (StringUtils.isEmpty(mappedUrl)) {
            ipHolder[0] = null;
            return url;
        }
        return mappedUrl;
    }

    public static void setUseDnsMapping(int useDnsMapping) {
        sUseDnsMapping = useDnsMapping;
    }

    public static boolean getUseDnsMapping() {
        return sUseDnsMapping > 0;
    }

    public static String addCommonParams(String url, boolean needCommonParams) {
        return NetworkParams.addCommonParams(url, needCommonParams);
    }

    private static String joinCommonParams(String url, List<BasicNameValuePair> params) {
        if (StringUtils.isEmpty(url) || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        if (url.indexOf('?') < 0) {
            builder.append("?");
        } else {
            builder.append("&");
        }
        builder.append(URLEncodedUtils.format(params, "UTF-8"));
        return builder.toString();
    }

    /**
     * Gathers the common parameters from NetworkParams into an insertion-ordered map and appends
     * them to params in that order, skipping entries with an empty key or value. params must be
     * non-null and mutable.
     */
    public static void putCommonParams(List<BasicNameValuePair> params, boolean apiLevel) {
        Map<String, String> depends = new LinkedHashMap<>();
        NetworkParams.putCommonParams(depends, apiLevel);
        for (Map.Entry<String, String> entry : depends.entrySet()) {
            if (!(entry == null || StringUtils.isEmpty(entry.getKey()) || StringUtils.isEmpty(entry.getValue()))) {
                params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
    }

    /**
     * These shorter overloads turn on common params, encryption and API level, and pass no extra
     * headers, no header sink and no request context.
     */
    public static SsResponse executeGet(int maxLength, String url) throws Exception {
        return executeGet(maxLength, url, true, true);
    }

    public static SsResponse executeGet(int maxLength, String url, boolean needCommonParams) throws Exception {
        return executeGet(maxLength, url, needCommonParams, true);
    }

    public static SsResponse executeGet(int maxLength, String url, boolean needCommonParams, boolean needEncryption) throws Exception {
        return executeGet(maxLength, url, needCommonParams, needEncryption, null, null, true, null);
    }

    public static SsResponse executeGet(int maxLength, String urlOrg, List<Header> headerList) throws Exception {
        return executeGet(maxLength, urlOrg, true, true, headerList, null, true, null);
    }

    /**
     * Runs a blocking GET and returns the raw response. It returns null when the URL is empty,
     * cannot be parsed, or no service can be created. The query map filled by UrlUtils.parseUrl
     * goes to doGet separately from the relative path, and null entries in headerList are dropped.
     * When headers is given, only the ETag, Last-Modified and Cache-Control response headers are
     * appended to it, with names compared case-insensitively.
     */
    public static SsResponse executeGet(int maxLength, String urlOrg, boolean needCommonParams, boolean needEncryption, List<Header> headerList, HeaderGroup headers, boolean apiLevel, RequestContext context) throws Exception {
        if (StringUtils.isEmpty(urlOrg)) {
            return null;
        }
        Map<String, String> params = new LinkedHashMap<>();
        Pair<String, String> pair = UrlUtils.parseUrl(urlOrg, params);
        if (pair == null) {
            return null;
        }
        String baseUrl = pair.first;
        String relativeUrl = pair.second;
        INetworkApi networkApi = RetrofitUtils.createSsService(baseUrl, INetworkApi.class);
        List<com.bytedance.retrofit2.client.Header> requestHeaders = new LinkedList<>();
        if (!(headerList == null || headerList.isEmpty())) {
            for (Header header : headerList) {
                if (header != null) {
                    requestHeaders.add(new com.bytedance.retrofit2.client.Header(header.getName(), header.getValue()));
                }
            }
        }
        if (networkApi == null) {
            return null;
        }
        // execute() blocks the calling thread until the response arrives or an exception reaches
        // the caller.
        SsResponse<String> response = networkApi.doGet(needEncryption, maxLength, relativeUrl, params, requestHeaders, context).execute();
        if (headers != null) {
            List<com.bytedance.retrofit2.client.Header> responseHeaders = response.headers();
            if (!(responseHeaders == null || responseHeaders.isEmpty())) {
                for (com.bytedance.retrofit2.client.Header responseHeader : responseHeaders) {
                    String name = responseHeader.getName();
                    if (HNAME_ETAG.equalsIgnoreCase(name) || HNAME_LAST_MODIFIED.equalsIgnoreCase(name) || HNAME_CACHE_CONTROL.equalsIgnoreCase(name)) {
                        headers.addHeader(new BasicHeader(responseHeader.getName(), responseHeader.getValue()));
                    }
                }
            }
        }
        return response;
    }

    @Deprecated
    public static SsResponse executePost(int maxLength, String url, List<BasicNameValuePair> nameValuePairs, List<Header> headerList) throws Exception {
        return executePost(maxLength, url, nameValuePairs, null, null, headerList);
    }

    @Deprecated
    public static SsResponse executePost(int maxLength, String url, List<BasicNameValuePair> nameValuePairs, IRequestHolder[] requestHolder) throws Exception {
        return executePost(maxLength, url, nameValuePairs, requestHolder, null, null);
    }

    /**
     * Sends a blocking form-encoded POST. The caller's pairs are copied into an ordered map, where
     * a repeated name keeps its last value, and NetworkParams then merges the API-level common
     * parameters into the same map. It returns null for an empty or unparseable URL, or when no
     * service is created.
     */
    @Deprecated
    public static SsResponse executePost(int maxLength, String url, List<BasicNameValuePair> nameValuePairs, IRequestHolder[] requestHolder, RequestContext context, List<Header> headerList) throws Exception {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        Map<String, String> params = new LinkedHashMap<>();
        Pair<String, String> pair = UrlUtils.parseUrl(url, params);
        if (pair == null) {
            return null;
        }
        String baseUrl = pair.first;
        String relativeUrl = pair.second;
        INetworkApi networkApi = RetrofitUtils.createSsService(baseUrl, INetworkApi.class);
        List<com.bytedance.retrofit2.client.Header> headers = new LinkedList<>();
        if (headerList != null && headerList.size() != 0) {
            for (Header header : headerList) {
                if (header != null) {
                    headers.add(new com.bytedance.retrofit2.client.Header(header.getName(), header.getValue()));
                }
            }
        }
        Map<String, String> nameValuePairsMap = new LinkedHashMap<>();
        if (!(nameValuePairs == null || nameValuePairs.isEmpty())) {
            for (BasicNameValuePair nameValuePair : nameValuePairs) {
                nameValuePairsMap.put(nameValuePair.getName(), nameValuePair.getValue());
            }
        }
        NetworkParams.putCommonParams(nameValuePairsMap, true);
        if (networkApi != null) {
            Call<String> call = networkApi.doPost(maxLength, relativeUrl, params, nameValuePairsMap, headers, context);
            // The holder is filled before execute() starts, so another thread holding
            // requestHolder[0] can call abort() to cancel the call while this thread is blocked in
            // it.
            if (!(requestHolder == null || requestHolder.length <= 0)) {
                requestHolder[0] = new IRequestHolder() {
                    @Override
                    public void abort() {
                        call.cancel();
                    }
                };
            }
            return call.execute();
        }
        return null;
    }

    /**
     * Builds a multipart body in which each loc entry becomes a text part and the file at
     * imagePath is added under fieldKey with no MIME type. Both go into one map, so a loc key
     * equal to fieldKey is replaced by the file part.
     */
    @Deprecated
    public static SsResponse<String> postFile(int maxLength, String url, String fieldKey, String imagePath, Map<String, String> loc, IRequestHolder[] requestHolder, List<Header> headerList) throws Exception {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        Map<String, TypedOutput> map = new LinkedHashMap<>();
        if (!(loc == null || loc.isEmpty())) {
            for (Map.Entry<String, String> entry : loc.entrySet()) {
                map.put(entry.getKey(), new TypedString(entry.getValue()));
            }
        }
        map.put(fieldKey, new TypedFile(null, new File(imagePath)));
        return executePost(maxLength, url, map, requestHolder, headerList.toArray(new Header[0]));
    }

    /**
     * Builds the same kind of multipart body as postFile, but the part is the in-memory byte array
     * sent with filename. It returns only the response body, or null when no response was
     * produced.
     */
    @Deprecated
    public static String postData(int maxLength, String url, String fieldKey, byte[] data, String filename, Map<String, String> loc, IRequestHolder[] requestHolder, Header... headers) throws Exception {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        Map<String, TypedOutput> map = new LinkedHashMap<>();
        if (!(loc == null || loc.isEmpty())) {
            for (Map.Entry<String, String> entry : loc.entrySet()) {
                map.put(entry.getKey(), new TypedString(entry.getValue()));
            }
        }
        map.put(fieldKey, new TypedByteArray(null, data, filename));
        SsResponse<String> response = executePost(maxLength, url, map, requestHolder, headers);
        if (response == null) {
            return null;
        }
        return response.body();
    }

    /**
     * Sends a single file part with no text parts and no extra headers, and returns the body text.
     */
    @Deprecated
    public static String postFile(int maxLength, String urlOrg, String fileKey, String imagePath) throws Exception {
        Map<String, TypedOutput> map = new LinkedHashMap<>();
        map.put(fileKey, new TypedFile(null, new File(imagePath)));
        SsResponse<String> response = executePost(maxLength, urlOrg, map, null);
        if (response == null) {
            return null;
        }
        return response.body();
    }

    @Deprecated
    public static String executePost(int maxLength, String url, Map<String, TypedOutput> param) throws Exception {
        SsResponse<String> response = executePost(maxLength, url, param, null);
        if (response == null) {
            return null;
        }
        return response.body();
    }

    /**
     * Sends a blocking multipart POST. The API-level common parameters are written into the
     * caller's params map as text parts, replacing any part with the same name, so the map is
     * changed and must be mutable. When requestHolder is given, it receives an abort handle before
     * execution, as in the form POST.
     */
    @Deprecated
    public static SsResponse<String> executePost(int maxLength, String url, Map<String, TypedOutput> params, IRequestHolder[] requestHolder, Header... headerList) throws Exception {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        Map<String, String> queryMap = new LinkedHashMap<>();
        Pair<String, String> pair = UrlUtils.parseUrl(url, queryMap);
        if (pair == null) {
            return null;
        }
        String baseUrl = pair.first;
        String relativeUrl = pair.second;
        INetworkApi networkApi = RetrofitUtils.createSsService(baseUrl, INetworkApi.class);
        List<com.bytedance.retrofit2.client.Header> headers = new LinkedList<>();
        if (!(headerList == null || headerList.length == 0)) {
            for (Header header : headerList) {
                headers.add(new com.bytedance.retrofit2.client.Header(header.getName(), header.getValue()));
            }
        }
        Map<String, String> commonNvMap = new LinkedHashMap<>();
        NetworkParams.putCommonParams(commonNvMap, true);
        if (!commonNvMap.isEmpty()) {
            for (Map.Entry<String, String> nvPair : commonNvMap.entrySet()) {
                if (nvPair != null) {
                    params.put(nvPair.getKey(), new TypedString(nvPair.getValue()));
                }
            }
        }
        if (networkApi != null) {
            Call<String> call = networkApi.postMultiPart(maxLength, relativeUrl, queryMap, params, headers);
            if (!(requestHolder == null || requestHolder.length <= 0)) {
                requestHolder[0] = new IRequestHolder() {
                    @Override
                    public void abort() {
                        call.cancel();
                    }
                };
            }
            return call.execute();
        }
        return null;
    }

    /**
     * Posts a raw body, compressed by tryCompressData when it applies. Content-Encoding is sent
     * only when compression actually happened, and Content-Type only when contentType is
     * non-empty. It returns the body text, or null for an empty or unparseable URL or when no
     * service is created.
     */
    @Deprecated
    public static String executePost(int maxLength, String urlOrg, byte[] data, NetworkUtils.CompressType compressType, String contentType) throws Exception {
        if (StringUtils.isEmpty(urlOrg)) {
            return null;
        }
        Pair<byte[], String> pair = tryCompressData(data, compressType);
        if (pair == null) {
            return null;
        }
        byte[] finalData = pair.first;
        String compressMethod = pair.second;
        List<com.bytedance.retrofit2.client.Header> mimes = new ArrayList<>();
        if (compressMethod != null) {
            mimes.add(new com.bytedance.retrofit2.client.Header("Content-Encoding", compressMethod));
        }
        if (contentType != null && contentType.length() > 0) {
            mimes.add(new com.bytedance.retrofit2.client.Header("Content-Type", contentType));
        }
        Map<String, String> queryMap = new LinkedHashMap<>();
        Pair<String, String> urlPair = UrlUtils.parseUrl(urlOrg, queryMap);
        if (urlPair == null) {
            return null;
        }
        String baseUrl = urlPair.first;
        String relativeUrl = urlPair.second;
        INetworkApi networkApi = RetrofitUtils.createSsService(baseUrl, INetworkApi.class);
        if (networkApi == null) {
            return null;
        }
        return networkApi.postBody(maxLength, relativeUrl, queryMap, new TypedByteArray(null, finalData), mimes).execute().body();
    }

    /**
     * Returns the payload together with the name of the encoding used, or with null when the
     * payload was left as is. Only GZIP and DEFLATER are handled, and only for payloads longer
     * than 128 bytes; for example, a 100-byte payload with GZIP comes back unchanged with method
     * null. Null data gives a pair of nulls. data and method are reassigned only after compression
     * completes, so any failure that is caught yields the original bytes with a null method.
     */
    public static Pair<byte[], String> tryCompressData(byte[] data, NetworkUtils.CompressType compressType) throws IOException {
        String method = null;
        if (data == null) {
            return new Pair<>(data, null);
        }
        try {
            int dataLength = data.length;
            if (NetworkUtils.CompressType.GZIP == compressType && dataLength > 128) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
                // The stream must be closed before baos is read, because closing finishes the
                // compressed stream and writes the gzip trailer; the finally block guarantees that
                // order.
                GZIPOutputStream gos = new GZIPOutputStream(baos);
                try {
                    gos.write(data);
                } catch (Throwable th) {
                    Logger.w("NetworkUtils", "compress with gzip exception: " + th);
                    return new Pair<>(data, null);
                } finally {
                    gos.close();
                }
                data = baos.toByteArray();
                method = "gzip";
            } else if (NetworkUtils.CompressType.DEFLATER == compressType && dataLength > 128) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
                Deflater deflater = new Deflater();
                deflater.setInput(data);
                deflater.finish();
                byte[] buffer = new byte[8192];
                // Each deflate() call fills at most buffer.length bytes and returns how many it
                // wrote. Because finish() marked the input complete, the loop drains the output
                // until finished() reports that everything has been emitted.
                while (!deflater.finished()) {
                    baos.write(buffer, 0, deflater.deflate(buffer));
                }
                // end() frees the Deflater's native resources once all output has been read.
                deflater.end();
                data = baos.toByteArray();
                method = "deflate";
            }
        } catch (Throwable th2) {
            th2.printStackTrace();
        }
        return new Pair<>(data, method);
    }

    public static CookieManager tryNecessaryInit() {
        return NetworkParams.tryNecessaryInit();
    }
}
