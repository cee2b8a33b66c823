// Stands in for the image library fork's FrescoTTNetFetcher, Fresco's network fetcher over TTNet:
// each image is a GET through the TTNet stand-in (so the app's interceptors run), on a pool of
// three threads; a status outside 2xx fails the fetch with HttpResponseException.
package com.facebook.net;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.HTTP;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.ProducerContext;

import java.io.ByteArrayInputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class FrescoTTNetFetcher extends BaseNetworkFetcher<FetchState> {
    private interface ImageApi {
        @HTTP(method = "GET")
        Call<TypedInput> get(@Url String url);
    }

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

    @Override
    public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
        return new FetchState(consumer, context);
    }

    @Override
    public void fetch(final FetchState fetchState, final Callback callback) {
        final String url = fetchState.getUri().toString();
        final Future<?> future = mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Call<TypedInput> call = RetrofitUtils.createSsService(url, ImageApi.class).get(url);
                    byte[] bytes = ((TypedByteArray) call.execute().body()).getBytes();
                    callback.onResponse(new ByteArrayInputStream(bytes), bytes.length);
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }
        });
        fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks() {
            @Override
            public void onCancellationRequested() {
                if (future.cancel(false)) {
                    callback.onCancellation();
                }
            }
        });
    }
}
