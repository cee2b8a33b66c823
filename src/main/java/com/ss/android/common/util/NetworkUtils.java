package com.ss.android.common.util;

import android.content.Context;

import com.bytedance.common.utility.NetworkUtils.CompressType;
import com.bytedance.common.utility.NetworkUtils.NetworkType;
import com.bytedance.frameworks.baselib.network.http.util.IDownloadPublisher;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.ttnet.INetworkApi;
import com.bytedance.ttnet.utils.RetrofitUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The app's network helpers. Requests go through the TTNet stack, so the interceptors that the app
 * installs run on each of them; a response outside 2xx throws HttpResponseException.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return com.bytedance.common.utility.NetworkUtils.isNetworkAvailable(context);
    }

    public static NetworkType getNetworkType(Context context) {
        return com.bytedance.common.utility.NetworkUtils.getNetworkType(context);
    }

    /** GETs url and answers the body. */
    public static String executeGet(int maxLength, String url) throws Exception {
        return RetrofitUtils.createSsService(url, INetworkApi.class)
                .doGet(false, maxLength, url, null, null, null).execute().body();
    }

    /**
     * POSTs data as contentType and answers the body. With a compress type the data goes gzip- or
     * deflate-compressed, named in Content-Encoding.
     */
    public static String executePost(int maxLength, String url, byte[] data, CompressType compressType,
            String contentType) throws Exception {
        List<Header> headers = new ArrayList<>();
        if (compressType != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (OutputStream out = compressType == CompressType.GZIP
                    ? new GZIPOutputStream(bytes) : new DeflaterOutputStream(bytes)) {
                out.write(data);
            }
            data = bytes.toByteArray();
            headers.add(new Header("Content-Encoding", compressType == CompressType.GZIP ? "gzip" : "deflate"));
        }
        return RetrofitUtils.createSsService(url, INetworkApi.class)
                .postBody(maxLength, url, null, new TypedByteArray(contentType, data), headers).execute().body();
    }

    /** Saves url as dir/fileName; see RetrofitUtils.downloadFile. */
    public static boolean downloadFile(int maxSize, String url, String dir, String ipath, String fileName,
            IDownloadPublisher<String> publisher, String tag, TaskInfo task, List<Header> headers,
            String[] hostIp, int[] length) throws Exception {
        return RetrofitUtils.downloadFile(maxSize, url, dir, ipath, fileName, publisher, tag, task, headers,
                hostIp, length);
    }
}
