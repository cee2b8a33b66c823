// Stands in for the retrofit fork's Retrofit: create() gives a dynamic proxy that reads the http.*
// annotations of a service interface (parameters without one are ignored). Each call runs the
// interceptors, then hands the request on to okhttp 4; a status outside 2xx comes back as
// HttpResponseException. Bodies come back as String, TypedInput (a TypedByteArray), or any other
// type read from JSON through Gson.
package com.bytedance.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.frameworks.baselib.network.connectionclass.ConnectionClassManager;
import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.client.Response;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.HTTP;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.Method;
import com.bytedance.retrofit2.http.Multipart;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.PartMap;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.retrofit2.mime.FormUrlEncodedTypedOutput;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.ttnet.http.HttpRequestInfo;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;

public final class Retrofit {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Retrofit");
        thread.setDaemon(true);
        return thread;
    });

    private final HttpUrl mBaseUrl;
    private final List<Interceptor> mInterceptors;

    public Retrofit(String baseUrl, List<Interceptor> interceptors) {
        mBaseUrl = HttpUrl.get(baseUrl);
        mInterceptors = interceptors;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    // The return type is not checked beyond being parameterized: a raw return type
                    // throws ClassCastException here, and any other parameterized type still gets
                    // an SsCall. Retrofit instead rejects a raw or unsupported return type with an
                    // IllegalArgumentException.
                    Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
                    return new SsCall<>(buildRequest(method, args), type);
                });
    }

    @SuppressWarnings("unchecked")
    private Request buildRequest(java.lang.reflect.Method method, Object[] args) {
        HTTP http = method.getAnnotation(HTTP.class);
        POST post = method.getAnnotation(POST.class);
        String httpMethod = post != null ? "POST" : http.method();
        String url = post != null ? post.value() : "";
        List<Header> headers = new ArrayList<>();
        TypedOutput body = null;
        FormUrlEncodedTypedOutput form = null;
        MultipartBody.Builder multipart = method.isAnnotationPresent(Multipart.class)
                ? new MultipartBody.Builder().setType(MultipartBody.FORM) : null;
        Map<String, String> query = new LinkedHashMap<>();
        Annotation[][] annotations = method.getParameterAnnotations();
        // A parameter is only read if it has a Method, Url, Body, HeaderList, QueryMap, FieldMap
        // or PartMap annotation, and a PartMap only counts on a Multipart method. A parameter with
        // no annotation, or with any other annotation, is silently skipped, whereas Retrofit
        // refuses a method with a parameter that has no annotation.
        for (int i = 0; i < annotations.length; i++) {
            Object arg = args[i];
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Method) {
                    if (httpMethod.equals("{" + ((Method) annotation).value() + "}")) {
                        httpMethod = (String) arg;
                    }
                } else if (annotation instanceof Url) {
                    url = (String) arg;
                } else if (annotation instanceof Body) {
                    body = (TypedOutput) arg;
                } else if (annotation instanceof HeaderList && arg != null) {
                    headers.addAll((List<Header>) arg);
                } else if (annotation instanceof QueryMap && arg != null) {
                    for (Map.Entry<String, ?> entry : ((Map<String, ?>) arg).entrySet()) {
                        if (entry.getValue() != null) {
                            query.put(entry.getKey(), String.valueOf(entry.getValue()));
                        }
                    }
                } else if (annotation instanceof FieldMap && arg != null) {
                    form = form == null ? new FormUrlEncodedTypedOutput() : form;
                    for (Map.Entry<String, String> entry : ((Map<String, String>) arg).entrySet()) {
                        if (entry.getValue() != null) {
                            form.addField(entry.getKey(), entry.getValue());
                        }
                    }
                } else if (annotation instanceof PartMap && arg != null && multipart != null) {
                    for (Map.Entry<String, TypedOutput> entry : ((Map<String, TypedOutput>) arg).entrySet()) {
                        if (entry.getValue() != null) {
                            multipart.addFormDataPart(entry.getKey(), entry.getValue().fileName(),
                                    toBody(entry.getValue(), null));
                        }
                    }
                }
            }
        }
        if (form != null) {
            body = form;
        } else if (multipart != null) {
            MultipartBody parts = multipart.build();
            Buffer buffer = new Buffer();
            try {
                parts.writeTo(buffer);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            body = new TypedByteArray(parts.contentType().toString(), buffer.readByteArray());
        }
        HttpUrl target = mBaseUrl.resolve(url == null ? "" : url);
        if (target == null) {
            throw new IllegalArgumentException("Bad URL: " + url);
        }
        HttpUrl.Builder builder = target.newBuilder();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return new Request(httpMethod, builder.build().toString(), headers, body);
    }

    private static RequestBody toBody(TypedOutput out, String contentType) {
        String mime = out.mimeType() != null ? out.mimeType() : contentType;
        MediaType type = mime == null ? null : MediaType.parse(mime);
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public long contentLength() {
                return out.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                out.writeTo(sink.outputStream());
            }
        };
    }

    private final class SsCall<T> implements Call<T> {
        private final Request mRequest;
        private final Type mType;
        private volatile boolean mExecuted;
        private volatile boolean mCanceled;
        private volatile okhttp3.Call mOkCall;

        SsCall(Request request, Type type) {
            mRequest = request;
            mType = type;
        }

        @Override
        @SuppressWarnings("unchecked")
        public SsResponse<T> execute() throws Exception {
            synchronized (this) {
                if (mExecuted) {
                    throw new IllegalStateException("Already executed");
                }
                mExecuted = true;
            }
            SsResponse<?> response = proceed(mRequest, 0);
            return SsResponse.success((T) convert(response.body(), mType), response.raw());
        }

        private SsResponse<?> proceed(Request request, int index) throws Exception {
            if (index == mInterceptors.size()) {
                return send(request);
            }
            return mInterceptors.get(index).intercept(new Interceptor.Chain() {
                @Override
                public Request request() {
                    return request;
                }

                @Override
                public SsResponse proceed(Request next) throws Exception {
                    return SsCall.this.proceed(next, index + 1);
                }
            });
        }

        @SuppressWarnings("unchecked")
        private SsResponse<?> send(Request request) throws Exception {
            if (mCanceled) {
                throw new IOException("Canceled");
            }
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
            String contentType = null;
            boolean hasUserAgent = false;
            for (Header header : request.getHeaders()) {
                if (header.getValue() == null) {
                    continue; // a header without a value is not sent
                }
                builder.addHeader(header.getName(), header.getValue());
                if ("Content-Type".equalsIgnoreCase(header.getName())) {
                    contentType = header.getValue();
                }
                hasUserAgent |= "User-Agent".equalsIgnoreCase(header.getName());
            }
            String userAgent = NetworkParams.getUserAgent();
            if (!hasUserAgent && userAgent != null && !userAgent.isEmpty()) {
                builder.header("User-Agent", userAgent);
            }
            String method = request.getMethod();
            TypedOutput out = request.getBody();
            RequestBody body = out != null ? toBody(out, contentType)
                    : method.equals("POST") || method.equals("PUT") || method.equals("PATCH")
                    ? RequestBody.create(new byte[0], (MediaType) null) : null;
            builder.method(method, body);
            NetworkParams.MonitorProcessHook hook = NetworkParams.getMonitorProcessHook();
            HttpRequestInfo info = new HttpRequestInfo();
            info.requestStart = System.currentTimeMillis();
            try (okhttp3.Response response = (mOkCall = CLIENT.newCall(builder.build())).execute()) {
                info.responseBack = System.currentTimeMillis();
                byte[] bytes = response.body().bytes();
                info.requestEnd = info.completeReadResponse = System.currentTimeMillis();
                info.totalTime = info.requestEnd - info.requestStart;
                info.receivedByteCount = bytes.length;
                ConnectionClassManager.getInstance().addBandwidth(bytes.length, info.totalTime);
                List<Header> headers = new ArrayList<>();
                for (int i = 0; i < response.headers().size(); i++) {
                    headers.add(new Header(response.headers().name(i), response.headers().value(i)));
                }
                Response raw = new Response(response.request().url().toString(), response.code(), headers,
                        new TypedByteArray(response.header("Content-Type"), bytes));
                if (!response.isSuccessful()) {
                    throw new HttpResponseException(response.code(), response.message());
                }
                if (hook != null) {
                    hook.monitorApiOk(info.requestStart, info.totalTime, request.getUrl(), null, info);
                }
                return SsResponse.success(raw.getBody(), raw);
            } catch (Exception e) {
                if (hook != null) {
                    long cost = System.currentTimeMillis() - info.requestStart;
                    hook.monitorApiError(info.requestStart, cost, request.getUrl(), null, info, e);
                }
                throw e;
            }
        }

        @Override
        public void enqueue(Callback<T> callback) {
            // Nothing is checked before the task is queued. A second enqueue, or an enqueue after
            // execute, therefore reaches onFailure with the IllegalStateException from execute,
            // delivered through deliver, whereas Retrofit throws that exception straight from
            // enqueue.
            EXECUTOR.execute(() -> {
                try {
                    SsResponse<T> response = execute();
                    deliver(() -> callback.onResponse(this, response));
                } catch (Throwable t) {
                    deliver(() -> callback.onFailure(this, t));
                }
            });
        }

        @Override
        public boolean isExecuted() {
            return mExecuted;
        }

        @Override
        public void cancel() {
            mCanceled = true;
            okhttp3.Call call = mOkCall;
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        public boolean isCanceled() {
            return mCanceled;
        }

        @Override
        public Request request() {
            return mRequest;
        }

        @Override
        public Call<T> clone() {
            return new SsCall<>(mRequest, mType);
        }
    }

    private static Object convert(Object body, Type type) {
        if (!(body instanceof TypedByteArray) || (type instanceof Class && ((Class<?>) type).isInstance(body))) {
            return body;
        }
        TypedByteArray bytes = (TypedByteArray) body;
        MediaType mediaType = bytes.mimeType() == null ? null : MediaType.parse(bytes.mimeType());
        Charset charset = mediaType == null ? null : mediaType.charset();
        String text = new String(bytes.getBytes(), charset == null ? StandardCharsets.UTF_8 : charset);
        return type == String.class ? text : GSON.fromJson(text, type);
    }

    private static void deliver(Runnable runnable) {
        Looper main = Looper.getMainLooper();
        if (main != null) {
            new Handler(main).post(runnable);
        } else {
            runnable.run();
        }
    }
}
