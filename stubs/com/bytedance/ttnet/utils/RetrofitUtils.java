// Stands in for TTNet's utils.RetrofitUtils: builds services on the stand-in Retrofit (okhttp
// underneath); the interceptors added here run on every request, in the order added.
package com.bytedance.ttnet.utils;

import com.bytedance.frameworks.baselib.network.connectionclass.CdnConnectionClassManager;
import com.bytedance.frameworks.baselib.network.http.util.IDownloadPublisher;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Converter;
import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.HTTP;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedInput;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RetrofitUtils {
    private static final List<Interceptor> sInterceptors = new CopyOnWriteArrayList<>();

    private interface DownloadApi {
        @HTTP(method = "GET")
        Call<TypedInput> get(@Url String url, @HeaderList List<Header> headers);
    }

    private RetrofitUtils() {
    }

    public static void addInterceptor(Interceptor interceptor) {
        if (interceptor != null) {
            sInterceptors.add(interceptor);
        }
    }

    public static <S> S createSsService(String baseUrl, Class<S> service) {
        return createSsRetrofit(baseUrl, null, null).create(service);
    }

    public static <S> S createOkService(String baseUrl, Class<S> service) {
        return createSsService(baseUrl, service);
    }

    public static Retrofit createSsRetrofit(String baseUrl, List<Interceptor> interceptors,
            Converter.Factory factory) {
        List<Interceptor> all = new ArrayList<>(sInterceptors);
        if (interceptors != null) {
            all.addAll(interceptors);
        }
        return new Retrofit(baseUrl, all);
    }

    /**
     * Saves url to dir/fileName (ipath when dir can't be made). False when the task is canceled
     * or the body is longer than maxSize; length[0] gets the body length.
     */
    public static boolean downloadFile(int maxSize, String url, String dir, String ipath, String fileName,
            IDownloadPublisher<String> publisher, String tag, TaskInfo task, List<Header> headers,
            String[] hostIp, int[] length) throws Exception {
        if (task != null && task.isCanceled()) {
            return false;
        }
        long start = System.currentTimeMillis();
        Call<TypedInput> call = createSsService(url, DownloadApi.class).get(url, headers);
        byte[] bytes = ((TypedByteArray) call.execute().body()).getBytes();
        CdnConnectionClassManager.getInstance().addBandwidth(bytes.length, System.currentTimeMillis() - start);
        if (length != null && length.length > 0) {
            length[0] = bytes.length;
        }
        if ((maxSize > 0 && bytes.length > maxSize) || (task != null && task.isCanceled())) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs() && ipath != null) {
            folder = new File(ipath);
            folder.mkdirs();
        }
        File temp = new File(folder, fileName + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(bytes);
        }
        if (!temp.renameTo(new File(folder, fileName))) {
            temp.delete();
            throw new IOException("Cannot save " + fileName + " in " + folder);
        }
        return true;
    }
}
