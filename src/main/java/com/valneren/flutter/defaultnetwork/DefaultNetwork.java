/*
 * Carries out HTTP requests, multipart uploads, file downloads and file-path lookups for callers
 * that pass a NetworkParam, and hands each outcome as a map to the ExecutionResult inside that
 * param. Each HTTP call follows the same path: header maps become header lists, body bytes are
 * wrapped with the Content-Type found among those headers, and the call is enqueued on a service
 * built from the nested ITTNetApi interface. The async callbacks turn a response or a failure into
 * a map of status_code, headers, body and code. The request method reports through handleSuccess
 * and handleFailure; send and postMultiPart report through sendResponse and sendFailure, which end
 * in handleRes. Downloads and path lookups resolve names under the app files directory captured at
 * construction and reject any path whose canonical form leaves it.
 */
package com.valneren.flutter.defaultnetwork;

import android.content.Context;
import android.text.TextUtils;

import com.valneren.flutter.commonprotocol.ExecutionResult;
import com.valneren.flutter.networkprotocol.NetworkParam;
import com.valneren.flutter.networkprotocol.NetworkProtocol;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.Converter;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.HTTP;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.Method;
import com.bytedance.retrofit2.http.Multipart;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.PartMap;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedFile;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.retrofit2.mime.TypedString;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.common.applog.NetUtil;
import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DefaultNetwork implements NetworkProtocol {

    private static final String BASE_API_URL = "http://api.example";
    private static final String METHOD_GET = "GET";

    private static final String KEY_CODE = "code";
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_UNKNOWN_ERROR = -1;
    /**
     * Both fields are set once in the constructor. fileDir is the root for every download and path
     * check.
     */
    private Context context;
    private File fileDir;

    /**
     * The context must be non-null, because getFilesDir is called on it right away.
     */
    public DefaultNetwork(Context context) {
        this.context = context;
        this.fileDir = context.getFilesDir();
    }

    public void request(NetworkParam networkParam) {
        final ExecutionResult result = networkParam.result;
        Map<String, Object> data = new HashMap<>();

        // A null or empty URL ends the call here: the callback gets code -1 and no network work
        // starts.
        if (TextUtils.isEmpty(networkParam.url)) {
            data.put(KEY_CODE, CODE_UNKNOWN_ERROR);
            result.onResult(data);
            return;
        }

        // If method is null or empty it falls back to GET; any other value passes through
        // unchanged.
        String method = TextUtils.isEmpty(networkParam.method) ? METHOD_GET : networkParam.method;
        Map<String, String> headers = networkParam.header;
        byte[] body = networkParam.body;

        List<Header> headerList = null;
        String contentType = null;
        // The Content-Type match ignores case, and the last matching entry wins. For example,
        // "content-type: application/json" makes the body typed as JSON. With no such header,
        // contentType stays null.
        if (headers != null) {
            headerList = new LinkedList<Header>();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerList.add(new Header(entry.getKey(), entry.getValue()));
                if ("Content-Type".equalsIgnoreCase(entry.getKey())) {
                    contentType = entry.getValue();
                }
            }
        }
        // If body is null, the request is sent with no body.
        TypedByteArray typedByteArray = null;
        if (body != null) {
            typedByteArray = new TypedByteArray(contentType, body);
        }

        // The service is built afresh on each call. enqueue returns at once, and the result
        // arrives later through one of the two callback methods.
        RetrofitUtils.createSsService(BASE_API_URL, ITTNetApi.class)
                .doRequest(method, networkParam.url, headerList, typedByteArray)
                .enqueue(
                        new Callback<TypedInput>() {
                            @Override
                            public void onResponse(Call<TypedInput> call, SsResponse<TypedInput> response) {
                                handleSuccess(response, result);
                            }

                            @Override
                            public void onFailure(Call<TypedInput> call, Throwable t) {
                                handleFailure(t, result);
                            }
                        });
    }

    /**
     * Any response that reaches onResponse counts as success with code 0, whatever its HTTP
     * status. If two headers share a name, the later value replaces the earlier one in headerMap.
     */
    private void handleSuccess(SsResponse<TypedInput> response, ExecutionResult result) {
        Map<String, Object> data = new HashMap<>();
        data.put("status_code", response.code());

        if (response.headers() != null) {
            Map<String, String> headerMap = new HashMap<>();
            for (Header header : response.headers()) {
                headerMap.put(header.getName(), header.getValue());
            }
            data.put("headers", headerMap);
        }

        if (response.body() != null) {
            // A body of any other TypedInput type is left out, so the map then has no "body" key.
            if (response.body() instanceof TypedByteArray) {
                data.put("body", ((TypedByteArray) response.body()).getBytes());
            }
        }

        data.put(KEY_CODE, CODE_SUCCESS);
        result.onResult(data);
    }

    private void handleFailure(Throwable t, ExecutionResult result) {
        // 600 is the status reported for any failure without an HTTP status; an
        // HttpResponseException supplies the real one.
        int statusCode = 600;
        if (t instanceof HttpResponseException) {
            statusCode = ((HttpResponseException) t).getStatusCode();
        }

        Map<String, Object> data = new HashMap<>();
        data.put("status_code", statusCode);
        data.put(KEY_CODE, CODE_UNKNOWN_ERROR);
        // A null throwable still produces a message, so the map always has an "error_message"
        // entry.
        data.put("error_message", t == null ? "Unknown error" : t.getLocalizedMessage());
        result.onResult(data);
    }

    @Override
    public void downloadFile(NetworkParam downloadReq) {
        final ExecutionResult result = downloadReq.result;
        String url = downloadReq.url;
        String name = downloadReq.fileName;
        String dir = downloadReq.path;
        // A null path means the file is saved directly in the files directory.
        dir = dir == null ? "" : dir;
        Map<String, String> headers = downloadReq.header;
        List<HttpHeader> headersList = null;
        if (headers != null) {
            headersList = new LinkedList<HttpHeader>();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                headersList.add(new HttpHeader(header.getKey(), header.getValue()));
            }
        }
        // The map is final so the listener's callbacks can capture it, and the path-rejection
        // branch reuses it too.
        final Map<String, Object> resultMap = new HashMap<>();
        File saveDir = new File(fileDir, dir);
        // Both the save directory and the target file must resolve inside fileDir. For example,
        // path "../x" resolves to a sibling of fileDir and fails here with "invalid path". When
        // name is null, only the directory is checked.
        if (!isInsideFilesDir(saveDir)
                || (name != null && !isInsideFilesDir(new File(saveDir, name)))) {
            resultMap.put(KEY_CODE, CODE_UNKNOWN_ERROR);
            resultMap.put("errMsg", "invalid path");
            result.onResult(resultMap);
            return;
        }
        Downloader.with(context)
                .url(url)
                .name(name)
                .savePath(saveDir.getAbsolutePath())
                .extraHeaders(headersList)
                .mainThreadListener(
                        new AbsDownloadListener() {
                            @Override
                            public void onSuccessed(DownloadInfo downloadInfo) {
                                super.onSuccessed(downloadInfo);
                                // The reported path is the one the downloader gives back, not one
                                // computed from saveDir and name.
                                String filePath = downloadInfo.getTargetFilePath();
                                resultMap.put("tempFilePath", filePath);
                                resultMap.put(KEY_CODE, CODE_SUCCESS);
                                result.onResult(resultMap);
                            }

                            @Override
                            public void onFailed(DownloadInfo downloadInfo, BaseException e) {
                                super.onFailed(downloadInfo, e);
                                resultMap.put(KEY_CODE, CODE_UNKNOWN_ERROR);
                                resultMap.put(
                                        "errMsg", e == null ? "unknown error" : e.getErrorMessage());
                                result.onResult(resultMap);
                            }
                        })
                .download();
    }

    /**
     * Builds the same map as handleSuccess, then leaves it to handleRes to set the code.
     */
    private void sendResponse(SsResponse<TypedInput> response, ExecutionResult result) {
        Map<String, Object> data = new HashMap<>();
        data.put("status_code", response.code());
        if (response.headers() != null) {
            Map<String, String> headerMap = new HashMap<>();
            for (Header header : response.headers()) {
                headerMap.put(header.getName(), header.getValue());
            }
            data.put("headers", headerMap);
        }
        if (response.body() != null) {
            if (response.body() instanceof TypedByteArray) {
                data.put("body", ((TypedByteArray) response.body()).getBytes());
            }
        }
        handleRes(result, data, true, "");
    }

    /**
     * Unlike handleFailure, the message lands under both "error_message" and "errMsg", because
     * handleRes adds errMsg.
     */
    private void sendFailure(Throwable t, ExecutionResult result) {
        int statusCode = 600;
        if (t instanceof HttpResponseException) {
            statusCode = ((HttpResponseException) t).getStatusCode();
        }
        Map<String, Object> data = new HashMap<>();
        data.put("status_code", statusCode);
        data.put("error_message", t == null ? "Unknown error" : t.getLocalizedMessage());
        handleRes(result, data, false, t == null ? "Unknown error" : t.getLocalizedMessage());
    }

    /**
     * Changes the map it is given and then passes that same map on. The raw Map parameter lets
     * getCommonParams pass its String-valued map.
     */
    private void handleRes(
            ExecutionResult result, Map data, boolean isSucceed, String errorMsg) {
        if (isSucceed) {
            data.put(KEY_CODE, CODE_SUCCESS);
            result.onResult(data);
        } else {
            data.put(KEY_CODE, CODE_UNKNOWN_ERROR);
            data.put("errMsg", errorMsg);
            result.onResult(data);
        }
    }

    @Override
    public void send(final NetworkParam networkParam) {
        String method = networkParam.method;
        String url = networkParam.url;
        Map<String, String> headers = networkParam.header;
        byte[] body = networkParam.body;

        List<Header> headerList = null;
        String contentType = null;
        if (headers != null) {
            headerList = new LinkedList<Header>();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerList.add(new Header(entry.getKey(), entry.getValue()));
                if ("Content-Type".equalsIgnoreCase(entry.getKey())) {
                    contentType = entry.getValue();
                }
            }
        }
        TypedByteArray typedByteArray = null;
        if (body != null) {
            typedByteArray = new TypedByteArray(contentType, body);
        }

        RetrofitUtils.createSsService(BASE_API_URL, ITTNetApi.class)
                .executeNetwork(method, url, headerList, typedByteArray)
                .enqueue(
                        new Callback<TypedInput>() {
                            @Override
                            public void onResponse(Call<TypedInput> call, SsResponse<TypedInput> response) {
                                sendResponse(response, networkParam.result);
                            }

                            @Override
                            public void onFailure(Call<TypedInput> call, Throwable t) {
                                sendFailure(t, networkParam.result);
                            }
                        });
    }

    @Override
    public void getFilePath(NetworkParam fileInfoReq) {
        String fileName = fileInfoReq.fileName;

        String dir = fileInfoReq.path;
        dir = dir == null ? "" : dir;

        Map<String, Object> data = new HashMap<>();
        // Joining with File.separator means an empty dir still yields files-dir/fileName.
        File file = new File(fileDir, dir + File.separator + fileName);
        if (!isInsideFilesDir(file)) {
            handleRes(fileInfoReq.result, data, false, "invalid path");
            return;
        }
        data.put(KEY_CODE, CODE_SUCCESS);
        data.put("filePath", file.getAbsolutePath());
        handleRes(fileInfoReq.result, data, true, "");
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. Adding the separator
     * stops a sibling such as files2 from matching a base of files. Any IOException counts as
     * outside.
     */
    private boolean isInsideFilesDir(File file) {
        try {
            String base = fileDir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void postMultiPart(NetworkParam multiPartReq) {
        final ExecutionResult executionResult = multiPartReq.result;
        String url = multiPartReq.url;

        Map<String, String> headers = multiPartReq.header;
        List<Header> headerList = null;
        if (headers != null) {
            headerList = new LinkedList<Header>();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerList.add(new Header(entry.getKey(), entry.getValue()));
            }
        }
        Map<String, String> queryMap = multiPartReq.queryMap;

        List<Map<String, String>> strParts = multiPartReq.stringParts;
        List<Map<String, Object>> binaryParts = multiPartReq.binaryParts;
        List<Map<String, String>> fileParts = multiPartReq.fileParts;

        ITTNetApi ttNetApi =
                RetrofitUtils.createSsRetrofit(BASE_API_URL, null, new Converter.Factory() {})
                        .create(ITTNetApi.class);
        // Parts go into one map keyed by part name. They are added as string, then binary, then
        // file parts, so a later part with the same key replaces an earlier one.
        Map<String, TypedOutput> multiPartMap = new HashMap<>();
        if (strParts != null) {
            for (Map<String, String> strData : strParts) {
                multiPartMap.put(strData.get("key"), new TypedString(strData.get("data")));
            }
        }
        if (binaryParts != null) {
            for (Map<String, Object> binData : binaryParts) {
                // Each binary entry must hold "data" as a byte array and "key", "mimeType" and
                // "fileName" as strings; a wrong type throws ClassCastException here.
                multiPartMap.put(
                        (String) binData.get("key"),
                        new TypedByteArray(
                                (String) binData.get("mimeType"),
                                (byte[]) binData.get("data"),
                                (String) binData.get("fileName")));
            }
        }
        if (fileParts != null) {
            for (Map<String, String> filePart : fileParts) {
                multiPartMap.put(
                        filePart.get("key"),
                        new TypedFile(filePart.get("mimeType"), new File(filePart.get("data"))));
            }
        }
        ttNetApi
                .postMultiPart(url, queryMap, headerList, multiPartMap)
                .enqueue(
                        new Callback<TypedInput>() {
                            @Override
                            public void onResponse(Call<TypedInput> call, SsResponse<TypedInput> response) {
                                sendResponse(response, executionResult);
                            }

                            @Override
                            public void onFailure(Call<TypedInput> call, Throwable t) {
                                sendFailure(t, executionResult);
                            }
                        });
    }

    @Override
    public void getCommonParams(NetworkParam commonParamReq) {
        // NetUtil fills the map, and it is returned with code 0 added. Because the same map
        // carries "code", a common parameter named "code" would be overwritten.
        HashMap<String, String> commonParams = new HashMap<>();
        NetUtil.putCommonParams(commonParams, false);
        handleRes(commonParamReq.result, commonParams, true, "");
    }

    public interface ITTNetApi {
        @HTTP(method = "{CUSTOM}")
        Call<TypedInput> doRequest(
                @Method("CUSTOM") String method,
                @Url String url,
                @HeaderList List<Header> headerList,
                @Body TypedOutput typedByteArray);

        @HTTP(method = "{CUSTOM}")
        Call<TypedInput> executeNetwork(
                @Method("CUSTOM") String method,
                @Url String url,
                @HeaderList List<Header> headerList,
                @Body TypedOutput typedByteArray);

        /**
         * Each PartMap entry becomes one part named by its key, and the QueryMap entries are
         * appended to the URL.
         */
        @Multipart
        @POST
        Call<TypedInput> postMultiPart(
                @Url String url,
                @QueryMap Map<String, String> queryMap,
                @HeaderList List<Header> headerList,
                @PartMap Map<String, TypedOutput> multiPartMap);
    }
}
