/*
 * Implements ImageProtocol on Android with Fresco, and answers each call through a result map
 * whose "code" is 0 on success and -1 on failure. fetchImage and loadEncodeByNative prefetch the
 * encoded image into the disk cache and reply with its file path. When the file is not there yet,
 * the reply waits in mPendingResults until the disk cache listener reports the write for the same
 * key. loadByNative decodes the image and returns either an AnimatedImageCodec or a Bitmap, and
 * keeps a cloned bitmap reference per native key until releaseNativeCache. getFrame renders
 * animation frames on a decode executor and posts them back to the main thread.
 */
package com.bytedance.flutter.defaultimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.valneren.flutter.commonprotocol.ExecutionResult;
import com.bytedance.flutter.frescoadapter.BdCacheEventListener;
import com.bytedance.flutter.imageprotocol.ImageParam;
import com.bytedance.flutter.imageprotocol.ImageProtocol;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.common.internal.Supplier;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.datasource.FirstAvailableDataSourceSupplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.PriorityThreadFactory;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DefaultImage implements ImageProtocol {

    private static final String TAG = "ImagePlugin";

    /**
     * Chunk size in bytes used by readStream.
     */
    private static final int BYTE_COUNT = 1024;

    // Context 用于读取本地 drawable 资源
    private Context mContext;
    /**
     * Fallback package searched by getIdFromDrawableName when the app package has no drawable of
     * that name.
     */
    public static String sPluginPackageName;
    /**
     * Delivers Fresco data source callbacks on the main thread. Together with mHandler, this keeps
     * every access to mPendingResults on the main looper.
     */
    private static final MainThreadExecutor sMainThreadExecutor = new MainThreadExecutor();

    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Replies waiting for an encoded image to reach the disk cache, matched by encoded cache key
     * in mOnDiskCacheListener. Only touched on the main thread.
     */
    private LinkedList<PendingResult> mPendingResults;

    /**
     * Cloned bitmap references for static images returned by loadByNative, keyed by native image
     * key. Each is kept until releaseNativeCache or a newer load for the same key, and is written
     * in subscriber callbacks that run on the main thread.
     */
    private Map<String, LoadContext> loadContexts = new HashMap<>();

    /**
     * Created lazily by the first getFrame call.
     */
    private Executor mDecodeExecutor;

    public DefaultImage(Context context) {
        mPendingResults = new LinkedList<>();
        mContext = context.getApplicationContext();
        // mOnDiskCacheListener is declared below, but field initializers run before this
        // constructor body, so it is already set here. Registering it lets queued network replies
        // complete once their file is written.
        BdCacheEventListener.getInstance().registerOnDiskCacheListener(mOnDiskCacheListener);
    }

    private BdCacheEventListener.OnDiskCacheListener mOnDiskCacheListener = new BdCacheEventListener.OnDiskCacheListener() {
        @Override
        public void onWriteSuccess(final CacheKey cacheKey) {
            final Map<String, Object> res = new HashMap<>();
            // Posting to the main handler keeps this scan on the same thread that appends to
            // mPendingResults.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPendingResults.isEmpty()) {
                        return;
                    }
                    // Matches are collected and removed after the loop, because removing from the
                    // LinkedList while iterating it would throw ConcurrentModificationException.
                    // Every pending entry with the key is answered, so several requests for one
                    // URL all complete.
                    List<PendingResult> tmpPendingResults = new LinkedList<>();
                    for(PendingResult pendingResult : mPendingResults) {
                        if (pendingResult.mCacheKey.equals(cacheKey)) {
                            // The file is looked up again through the caches. If neither the main
                            // cache nor the small-image cache returns a file, the reply is code
                            // -1.
                            File file = getCachedImageOnDisk(cacheKey);
                            if (file != null) {
                                res.put("code", 0);
                                res.put("filePath", file.getAbsolutePath());
                                pendingResult.mResult.onResult(res);
                            } else {
                                res.put("code", -1);
                                pendingResult.mResult.onResult(res);
                            }
                            tmpPendingResults.add(pendingResult);
                        }
                    }
                    mPendingResults.removeAll(tmpPendingResults);
                }
            });
        }

        @Override
        public void onWriteException(final CacheKey cacheKey) {
            final Map<String, Object> res = new HashMap<>();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPendingResults.isEmpty()) {
                        return;
                    }
                    // Same sweep as onWriteSuccess, but every matching reply fails with code -1.
                    List<PendingResult> tmpPendingResults = new LinkedList<>();
                    for(PendingResult pendingResult : mPendingResults) {
                        if (pendingResult.mCacheKey.equals(cacheKey)) {
                            res.put("code", -1);
                            pendingResult.mResult.onResult(res);
                            tmpPendingResults.add(pendingResult);
                        }
                    }
                    mPendingResults.removeAll(tmpPendingResults);
                }
            });
        }
    };

    /**
     * 获取 drawable 文件在 res/drawable 目录下的资源ID
     */
    private int getIdFromDrawableName(String drawableName) {
        // Empty names return 0, which callers reject through their id <= 0 checks.
        if (TextUtils.isEmpty(drawableName)) {
            Log.d(TAG, "drawableName: " + drawableName + " is empty!");
            return 0;
        }
        // getIdentifier returns 0 when the app package has no such drawable, which triggers the
        // lookup in sPluginPackageName.
        int id = mContext.getResources().getIdentifier(drawableName, "drawable", mContext.getPackageName());
        if (id == 0) {
            Log.d(TAG, "Native drawableName: " + drawableName + " may confuse.");
            id = ImageHelper.getDrawableId(sPluginPackageName, drawableName);
        }
        Log.d(TAG, "drawableName: " + drawableName + "'s id: " + id);
        return id;
    }

    private static void fetchEncodedImage(String url, DataSubscriber<ImageRequest> dataSubscriber) {
        final ImageRequest[] imageRequests = createImageRequests(url);
        List<Supplier<DataSource<ImageRequest>>> dataSourceSuppliers = new LinkedList<>();
        // One supplier per request. Each wraps a disk-cache prefetch so that its result is the
        // ImageRequest itself rather than the prefetch's Void.
        for (int index = 0; index < imageRequests.length; index++) {
            final int finalIndex = index;
            dataSourceSuppliers.add(
                new Supplier<DataSource<ImageRequest>>() {
                    @Override
                    public DataSource<ImageRequest> get() {
                        return new CustomResultDataSource<ImageRequest, Void>(Fresco.getImagePipeline().prefetchToDiskCache(imageRequests[finalIndex], null, Priority.HIGH), imageRequests[finalIndex]) {
                            @Override
                            public boolean hasResult() {
                                // Answers from the disk cache rather than from the prefetch, so a
                                // source counts as having a result only while the file is cached.
                                if (Fresco.getImagePipeline().isInDiskCacheSync(imageRequests[finalIndex])) {
                                    return true;
                                }
                                return false;
                            }
                        };
                    }
                }
            );
        }

        // With a single supplier this is that supplier's source. Its callbacks arrive on the main
        // thread through sMainThreadExecutor.
        DataSource<ImageRequest> firstDataSource = FirstAvailableDataSourceSupplier.create(dataSourceSuppliers).get();
        firstDataSource.subscribe(dataSubscriber, sMainThreadExecutor);
    }

    private static ImageRequest[] createImageRequests(String url) {
        // Always a single-element array; the element stays null when url is empty.
        ImageRequest[] imageRequests = new ImageRequest[1];
        ImageRequest request = null;
        if (!TextUtils.isEmpty(url)) {
            request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
        }
        imageRequests[0] = request;
        return imageRequests;
    }

    private static File getCachedImageOnDisk(final ImageRequest imageRequest) {
        if (imageRequest != null) {
            // Uses the encoded cache key with a null caller context, the same derivation used when
            // queuing PendingResult entries, so the keys compare equal.
            CacheKey cacheKey = Fresco.getImagePipeline().getCacheKeyFactory().getEncodedCacheKey(imageRequest, null);
            return getCachedImageOnDisk(cacheKey);
        }
        return null;
    }

    private static File getCachedImageOnDisk(final CacheKey cacheKey) {
        if (cacheKey != null) {
            ImagePipelineFactory imagePipelineFactory = ImagePipelineFactory.getInstance();
            FileCache mainFileCache = imagePipelineFactory.getMainFileCache();
            FileCache smallImageFileCache = imagePipelineFactory.getSmallImageFileCache();
            BinaryResource pair = null;
            // The main cache is checked first, then the small-image cache. A resource that is not
            // file-backed yields null.
            if (mainFileCache != null && mainFileCache.hasKey(cacheKey)) {
                pair = mainFileCache.getResource(cacheKey);
            } else if (smallImageFileCache != null && smallImageFileCache.hasKey(cacheKey)) {
                pair = smallImageFileCache.getResource(cacheKey);
            }

            if (pair instanceof FileBinaryResource) {
                return ((FileBinaryResource) pair).getFile();
            }
        }
        return null;
    }

    private static byte[] readStream(InputStream inStream) throws Exception{
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[BYTE_COUNT];
        int len = 0;
        // Copies in 1024-byte chunks until read returns -1, then closes both streams.
        while( (len=inStream.read(buffer)) != -1){
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }

    @Override
    public void fetchImage(final ImageParam imageParam) {
        final Map<String, Object> res = new HashMap<>();
        String url = imageParam.url;
        String drawableName = imageParam.drawableName;

        // A non-empty url takes precedence over drawableName. With neither set, the reply is code
        // -1.
        if (!TextUtils.isEmpty(url)) {
            fetchNetwork(url, imageParam, res);
        } else if (!TextUtils.isEmpty(drawableName)) {
            fetchDrawable(drawableName, imageParam, res);
        } else {
            res.put("code", -1);
            res.put("errMsg", "Invalid url: " + url);
            imageParam.result.onResult(res);
        }
    }

    private void fetchNetwork(String url, final ImageParam imageParam, final Map<String, Object> res) {
        fetchEncodedImage(url, new BaseDataSubscriber<ImageRequest>() {
            @Override
            protected void onNewResultImpl(DataSource<ImageRequest> dataSource) {
                // Besides unfinished sources, a null result also replies with code -1.
                if (!dataSource.isFinished() || dataSource.getResult() == null) {
                    res.put("code", -1);
                    res.put("errMsg", "Fresco DataSource return null or isFinished.");
                    imageParam.result.onResult(res);
                    return;
                }
                final ImageRequest imageRequest = dataSource.getResult();
                // 如果图片此时还没 ready 的话，就放到 PendingResult 里面，以后有了再回调
                File resFile = getCachedImageOnDisk(imageRequest);
                if (resFile != null) {
                    res.put("code", 0);
                    res.put("filePath", resFile.getAbsolutePath());
                    imageParam.result.onResult(res);
                } else {
                    // Queued under the encoded cache key, so mOnDiskCacheListener can match it
                    // when this file is written.
                    mPendingResults.add(new PendingResult(Fresco.getImagePipeline().getCacheKeyFactory().getEncodedCacheKey(imageRequest, null), imageParam.result));
                }
            }

            @Override
            protected void onFailureImpl(DataSource<ImageRequest> dataSource) {
                res.put("code", -1);
                res.put("errMsg", dataSource.getFailureCause() != null ? dataSource.getFailureCause().getMessage() : "unknown error");
                imageParam.result.onResult(res);
            }
        });
    }

    private static void fetchDecodeImage(String url, int width, int height, DataSubscriber<CloseableReference<CloseableImage>> dataSubscriber) {
        final ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));

        // A missing dimension is passed as 1, so only the given side limits decoding; width 300
        // and height 0 give ResizeOptions(300, 1). With neither side set, no resize is requested.
        if (width > 0 && height <= 0) {
            imageRequestBuilder.setResizeOptions(new ResizeOptions(width, 1));
        } else if (height > 0 && width <= 0) {
            imageRequestBuilder.setResizeOptions(new ResizeOptions(1, height));
        } else if (width > 0 && height > 0) {
            imageRequestBuilder.setResizeOptions(new ResizeOptions(width, height));
        }

        final ImageRequest imageRequest = imageRequestBuilder.build();
        DataSource<CloseableReference<CloseableImage>> dataSource = ImagePipelineFactory.getInstance().getImagePipeline().fetchDecodedImage(imageRequest, null);
        // Decoded results are delivered on the main thread.
        dataSource.subscribe(dataSubscriber, sMainThreadExecutor);
    }

    @Override
    public void loadEncodeByNative(final ImageParam imageParam) {
        final Map<String, Object> res = new HashMap<>();
        // Same flow as fetchNetwork, but the early failure reply carries no errMsg.
        fetchEncodedImage(imageParam.url, new BaseDataSubscriber<ImageRequest>() {
            @Override
            protected void onNewResultImpl(DataSource<ImageRequest> dataSource) {

                if (!dataSource.isFinished() || dataSource.getResult() == null) {
                    res.put("code", -1);
                    imageParam.result.onResult(res);
                    return;
                }
                final ImageRequest imageRequest = dataSource.getResult();
                // 如果图片此时还没 ready 的话，就放到 PendingResult 里面，以后有了再回调
                File resFile = getCachedImageOnDisk(imageRequest);
                if (resFile != null) {
                    res.put("code", 0);
                    res.put("filePath", resFile.getAbsolutePath());
                    imageParam.result.onResult(res);
                } else {
                    mPendingResults.add(new PendingResult(Fresco.getImagePipeline().getCacheKeyFactory().getEncodedCacheKey(imageRequest, null), imageParam.result));
                }
            }

            @Override
            protected void onFailureImpl(DataSource<ImageRequest> dataSource) {
                res.put("code", -1);
                res.put("errMsg", dataSource.getFailureCause() != null ? dataSource.getFailureCause().getMessage() : "unknown error");
                imageParam.result.onResult(res);
            }
        });
    }

    @Override
    public void loadByNative(final ImageParam imageParam) {

        final String nativeImageKey = imageParam.nativeImageKey;
        final String url = imageParam.url;
        final ExecutionResult result = imageParam.result;
        final Map<String, Object> res = new HashMap<>();
        // Sizes arrive as doubles and are truncated, so 120.7 becomes 120. A value of 0 or less
        // means that side is not limited.
        final int width = Double.valueOf(imageParam.width).intValue();
        final int height = Double.valueOf(imageParam.height).intValue();

        fetchDecodeImage(url, width, height, new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Without a result the source is closed and no reply is sent.
                if (!dataSource.hasResult()) {
                    if (dataSource != null) {
                        dataSource.close();
                    }
                    return;
                }

                CloseableReference<CloseableImage> closeableImageReference = dataSource.getResult();
                if (closeableImageReference.get() instanceof CloseableAnimatedImage) {
                    CloseableAnimatedImage closeableAnimatedImage = (CloseableAnimatedImage) closeableImageReference.get();
                    AnimatedImage animatedImage = closeableAnimatedImage.getImage();
                    // The codec keeps the animated image, which AnimatedImageCodec.close releases.
                    // The result reference stays open, so a cache eviction cannot close the image
                    // under the codec.
                    ImageCodec codec = new AnimatedImageCodec(closeableAnimatedImage, width, height);
                    // On failure the decoded reference is closed here, since nothing else holds
                    // the image.
                    if (!codec.intCodec(mContext)) {
                        CloseableReference.closeSafely(closeableImageReference);
                        res.put("code", -1);
                        result.onResult(res);
                        return;
                    }

                    res.put("code", 0);
                    // 如果帧只有1，我们认为是静态图
                    res.put("codec", animatedImage.getFrameCount() == 1 ? codec.getFrame(0) : codec);
                    // Frame count, durations and size come from the animated image itself, not
                    // from the requested render size.
                    res.put("frameCount", animatedImage.getFrameCount());
                    res.put("repeatCount", -1);
                    res.put("frameDurations", animatedImage.getFrameDurations());
                    res.put("width", animatedImage.getWidth());
                    res.put("height", animatedImage.getHeight());

                    result.onResult(res);
                    return;
                } else if (closeableImageReference.get() instanceof CloseableStaticBitmap) {
                    CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) closeableImageReference.get();
                    Bitmap bitmap = closeableStaticBitmap.getUnderlyingBitmap();
                    res.put("code", 0);
                    res.put("codec", bitmap);
                    // 静态图固定给默认值
                    res.put("frameCount", -1);
                    res.put("repeatCount", -1);
                    res.put("width", closeableStaticBitmap.getWidth());
                    res.put("height", closeableStaticBitmap.getHeight());
                    // 静态图固定给默认值
                    res.put("frameDurations", null);
                    // A cloned reference keeps the underlying bitmap alive after the decoded
                    // reference is closed below. An older entry for the same key has its clone
                    // closed, so only one clone is held per key.
                    LoadContext previous = loadContexts.put(nativeImageKey, new LoadContext(url, closeableStaticBitmap.cloneUnderlyingBitmapReference()));
                    if (previous != null && previous.bitmapCloseableReference != null) {
                        previous.bitmapCloseableReference.close();
                    }
                    CloseableReference.closeSafely(closeableImageReference);
                    result.onResult(res);
                    return;
                }

                // Any other image type is closed and fails with code -1.
                CloseableReference.closeSafely(closeableImageReference);
                res.put("code", -1);
                result.onResult(res);
                if (dataSource != null) {
                    dataSource.close();
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                res.put("code", -1);
                res.put("errMsg", dataSource.getFailureCause() != null ? dataSource.getFailureCause().getMessage() : "unknown error");
                result.onResult(res);
            }
        });
    }

    @Override
    public void releaseNativeCache(ImageParam imageParam) {
        final String nativeImageKey = imageParam.nativeImageKey;
        if (TextUtils.isEmpty(nativeImageKey)) {
            return;
        }
        // Removing first means a second release for the same key does nothing.
        LoadContext loadContext = loadContexts.remove(nativeImageKey);
        if (loadContext == null) {
            return;
        }

        if (loadContext.bitmapCloseableReference != null) {
            loadContext.bitmapCloseableReference.close();
        }

        // Also drops the decoded image for this url from Fresco's memory cache.
        Fresco.getImagePipeline().evictFromMemoryCache(Uri.parse(loadContext.url));
    }

    /**
     * 读取 drawable 里面的图片
     */
    private void fetchDrawable(String drawableName, final ImageParam imageParam, final Map<String, Object> res) {
        int id = getIdFromDrawableName(drawableName);
        // getIdFromDrawableName returns 0 when no resource is found.
        if (id <= 0) {
            res.put("code", -1);
            res.put("errMsg", "drawableName: " + drawableName + "'s id is invalid!");
            imageParam.result.onResult(res);
            return;
        }

        try {
            res.put("code", 0);
            // Replies with the raw, undecoded resource bytes under "data".
            res.put("data", readStream(mContext.getResources().openRawResource(id)));
            imageParam.result.onResult(res);
        } catch (Exception e) {
            res.put("code", -1);
            res.put("errMsg", e.getMessage());
            imageParam.result.onResult(res);
        }
    }

    @Override
    public void getScale(ImageParam imageParam) {
        String drawableName = imageParam.drawableName;
        Map<String, Object> res = new HashMap<>();
        if (TextUtils.isEmpty(drawableName)) {
            Log.d(TAG, "drawableName is empty!");
            res.put("code", -1);
            res.put("errMsg", "drawableName is empty!");
            imageParam.result.onResult(res);
            return;
        }
        int id = getIdFromDrawableName(drawableName);
        if (id <= 0) {
            Log.d(TAG, "drawableName: " + drawableName + "'s id is invalid!");
            res.put("code", -1);
            res.put("errMsg", "drawableName: " + drawableName + "'s id is invalid!");
            imageParam.result.onResult(res);
            return;
        }
        try {
            TypedValue typedValue = new TypedValue();
            // Density 0 resolves the resource for the device's current density. typedValue.density
            // then holds the density of the bucket that was picked.
            mContext.getResources().getValueForDensity(id, 0, typedValue, true);
            res.put("code", 0);
            int density = typedValue.density;
            // Scale is density over the 160 baseline: an xxhdpi resource at 480 gives 3.0, and one
            // at 160 gives 1.0. Default and none densities also map to 1.0.
            res.put("scale", (density == TypedValue.DENSITY_DEFAULT || density == TypedValue.DENSITY_NONE) ? 1.0 : density / 160.0);
            imageParam.result.onResult(res);
        } catch (Exception e) {
            res.put("code", -1);
            res.put("errMsg", e.getMessage());
            imageParam.result.onResult(res);
        }
    }

    @Override
    public void getFrame(final Object codec, final int currentFrame, final ExecutionResult result) {
        // The executor is built on first use and reused afterwards.
        if (mDecodeExecutor == null) {
            initDecodeExecutor();
        }
        mDecodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Only AnimatedImageCodec instances are rendered; any other codec returns without
                // calling result.
                if(codec == null || !(codec instanceof AnimatedImageCodec)) {
                    return;
                }

                // Runs off the main thread. The returned bitmap is the codec's shared frame
                // bitmap, which the next getFrame on the same codec overwrites.
                final Bitmap bitmap = ((AnimatedImageCodec) codec).getFrame(currentFrame);

                final Map<String, Object> res = new HashMap<>();
                res.put("bitmap", bitmap);

                // The reply is posted back to the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        result.onResult(res);
                    }
                });
            }
        });
    }

    private void initDecodeExecutor() {
        Executor executor = null;
        try {
            // Reuse Fresco's decode executor from its private config
            Field configField = Fresco.getImagePipelineFactory().getClass().getDeclaredField("mConfig");
            configField.setAccessible(true);
            executor = ((ImagePipelineConfig)configField.get(Fresco.getImagePipelineFactory())).getExecutorSupplier().forDecode();
        } catch (Exception e) {
            Log.d("dbg", "exceptin: ", e);
        }

        if (executor == null) {
            // Fallback pool of two background-priority threads.
            executor = Executors.newFixedThreadPool(2, new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND, "BDFrescoDecodeExecutor", true));
        }

        mDecodeExecutor = executor;
    }

    static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());
        @Override
        public void execute(Runnable runnable) {
            // Null runnables are dropped.
            if (runnable != null) {
                handler.post(runnable);
            }
        }
    }

    /**
     * A reply waiting for a disk cache write under mCacheKey.
     */
    private static class PendingResult {
        CacheKey mCacheKey;
        ExecutionResult mResult;

        PendingResult(CacheKey cacheKey, ExecutionResult result) {
            mCacheKey = cacheKey;
            mResult = result;
        }
    }

    /**
     * The url is kept so release can evict its memory cache entry; the reference keeps the bitmap
     * valid until then.
     */
    private static class LoadContext {
        String url;
        CloseableReference<Bitmap> bitmapCloseableReference;

        LoadContext(String url, CloseableReference<Bitmap> reference) {
            this.url = url;
            bitmapCloseableReference = reference;
        }
    }

    /**
     * Forwards each callback to the wrapped subscriber but passes it the result data source
     * instead of the inner one, so subscribers read the ImageRequest as the result.
     */
    private static class CustomResultDataSubscriber<R,D> implements DataSubscriber<D> {
        private DataSubscriber<R> mDataSubscriber;
        private DataSource<R> mResultDataSource;

        CustomResultDataSubscriber(DataSubscriber<R> dataSubscriber, DataSource<R> resultDataSource) {
            mDataSubscriber = dataSubscriber;
            mResultDataSource = resultDataSource;
        }

        @Override
        public void onNewResult(DataSource<D> dataSource) {
            mDataSubscriber.onNewResult(mResultDataSource);
        }

        @Override
        public void onFailure(DataSource<D> dataSource) {
            mDataSubscriber.onFailure(mResultDataSource);
        }

        @Override
        public void onCancellation(DataSource<D> dataSource) {
            mDataSubscriber.onCancellation(mResultDataSource);
        }

        @Override
        public void onProgressUpdate(DataSource<D> dataSource) {
            mDataSubscriber.onProgressUpdate(mResultDataSource);
        }
    }

    /**
     * Wraps a data source of type D so that it reports a fixed result of type R. All state
     * queries, close and subscribe go to the wrapped source.
     */
    private static class CustomResultDataSource<R,D> implements DataSource<R> {
        private DataSource<D> mDataSource;
        private R mResult;
        CustomResultDataSource(DataSource<D> dataSource, R result) {
            mDataSource = dataSource;
            mResult = result;
        }

        @Override
        public boolean isClosed() {
            return this.mDataSource.isClosed();
        }

        @Override
        public R getResult() {
            return mResult;
        }

        @Override
        public boolean hasResult() {
            return this.mDataSource.hasResult();
        }

        @Override
        public boolean hasMultipleResults() {
            return this.mDataSource.hasMultipleResults();
        }

        @Override
        public boolean isFinished() {
            return this.mDataSource.isFinished();
        }

        @Override
        public boolean hasFailed() {
            return this.mDataSource.hasFailed();
        }

        @Override
        public Throwable getFailureCause() {
            return this.mDataSource.getFailureCause();
        }

        @Override
        public float getProgress() {
            return this.mDataSource.getProgress();
        }

        @Override
        public boolean close() {
            return this.mDataSource.close();
        }

        @Override
        public void subscribe(DataSubscriber<R> dataSubscriber, Executor executor) {
            // Subscribers are wrapped so that their callbacks receive this wrapper, not the inner
            // source.
            this.mDataSource.subscribe(new CustomResultDataSubscriber<>(dataSubscriber, this), executor);
        }
    }
}
