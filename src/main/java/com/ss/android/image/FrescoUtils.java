/*
 * Wraps the Fresco image pipeline for the app: one-time setup, binding images into plain
 * ImageViews, disk prefetching, and cache queries and clearing. initFrescoLib builds the pipeline
 * config (network fetcher, memory cache sizing, one shared executor, disk cache listener, request
 * listeners, retry settings), then sets hasFrescoInit, sApplicationContext and sInitLock, which
 * the rest of the class relies on. Binding runs bindImage → ImageBinder.bind → bindImageUri, then
 * either straight to bindImageResult on a memory cache hit or through DataSubscriberWrapper after
 * a fetch. Results are posted to the main thread and reach ImageBinder.onCompleted, which retries
 * with the next url. Disk prefetching runs fetchImageToDiskCache over candidate requests, each
 * wrapped in a TTDiskDataSource that reports its cache key as the result.
 */
package com.ss.android.image;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.concurrent.SimpleThreadFactory;
import com.bytedance.news.common.settings.SettingsManager;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.cache.disk.FileCache;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.internal.Preconditions;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.datasource.FirstAvailableDataSourceSupplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.TTFresco;
import com.facebook.drawee.components.DraweeEventTracker;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.view.TTSimpleDraweeView;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.imagepipeline.cache.CacheKeyFactory;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.PriorityThreadFactory;
import com.facebook.imagepipeline.core.TTDiskStorageCacheFactory;
import com.facebook.imagepipeline.core.TTDynamicDefaultDiskStorageFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.net.FrescoTTNetFetcher;
import com.facebook.net.RetryInterceptManager;
import com.optimize.statistics.FrescoTraceListener;
import com.ss.android.image.event.TTImageSystraceRequestListener;
import com.ss.android.image.fresco.FrescoExecutor;
import com.ss.android.image.retry.RetrySetting;
import com.ss.android.image.retry.RetrySettingModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class FrescoUtils {
    /**
     * Sentinel for "no placeholder"; bindImageUri compares defaultImage against the literal -1
     * rather than this constant.
     */
    public static final int NULL_IMAGE_RESOURCE = -1;
    /**
     * Counted down once, as the last step of the first initFrescoLib call, so a thread awaiting it
     * resumes only after the pipeline, the drawee view supplier and the trim hook are all in
     * place.
     */
    public static final CountDownLatch sInitLock = new CountDownLatch(1);
    /**
     * Becomes true only at the end of initFrescoLib; after that, further init calls just log and
     * return.
     */
    public static boolean hasFrescoInit = false;
    /**
     * Application context captured by initFrescoLib; stays null until then, and getContext returns
     * it as is.
     */
    public static Context sApplicationContext;

    /**
     * No-op adapter, so a caller can override only the callback method it needs.
     */
    public static class SimpleImageCallback implements FrescoUtils.ImageCallback {
        public SimpleImageCallback() {
        }

        public void onCompleted(@Nullable Drawable drawable) {
        }

        public void onProgress(float progress) {
        }
    }

    /**
     * Receives the outcome of bindImage or bindImageUri on the main thread: a null drawable in
     * onCompleted means the image could not be produced, and onProgress carries the data source's
     * progress value.
     */
    public interface ImageCallback {
        void onCompleted(@Nullable Drawable drawable);

        void onProgress(float progress);
    }

    /**
     * Delegates to an ImageBinder, which tries the image's url_list entries one by one until one
     * yields a drawable. image must be non-null because bind reads its fields directly.
     */
    @Deprecated
    public static void bindImage(ImageView imageView, Image image, int defaultImage, boolean autoPlay, @Nullable FrescoUtils.ImageCallback callback) {
        FrescoUtils.ImageBinder binder = new FrescoUtils.ImageBinder(imageView, image, defaultImage, autoPlay, callback);
        binder.bind();
    }

    @Deprecated
    @TargetApi(11)
    public static void bindImageUri(ImageView imageView, Uri uri, int defaultImage, boolean autoPlay, @Nullable FrescoUtils.ImageCallback callback) {
        ImageRequest request = ImageRequest.fromUri(uri);
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // Probes only the decoded bitmap memory cache, so a hit binds without touching disk or
        // network.
        DataSource dataSourceBitmap = Fresco.getImagePipeline().fetchImageFromBitmapCache(request, (Object)null);
        CloseableReference imageReference;
        if (dataSourceBitmap.hasResult()) {
            imageReference = (CloseableReference)dataSourceBitmap.getResult();
            // bindImageResult takes ownership of this reference and closes it in its finally
            // block.
            bindImageResult(imageView, imageReference, autoPlay, callback);
        } else {
            // With no cached bitmap, the placeholder stays until DataSubscriberWrapper binds the
            // fetched result.
            if (defaultImage != -1) {
                imageView.setImageResource(defaultImage);
            }

            DataSource imageReferenceDataSource = imagePipeline.fetchDecodedImage(ImageRequestBuilder.newBuilderWithSource(uri).build(), (Object)null);
            Executor executor;
            // Chooses where subscriber callbacks run. Below API 11 they run inline on the thread
            // delivering the result; either way, view work is posted to the main looper
            // afterwards.
            if (Build.VERSION.SDK_INT >= 11) {
                executor = AsyncTask.THREAD_POOL_EXECUTOR;
            } else {
                executor = new Executor() {
                    public void execute(@NonNull Runnable command) {
                        command.run();
                    }
                };
            }

            imageReferenceDataSource.subscribe(new FrescoUtils.DataSubscriberWrapper(imageView, autoPlay, callback), executor);
        }
        // Closes the memory cache probe in both branches, after a hit's reference has already been
        // handed to bindImageResult.
        dataSourceBitmap.close();

    }

    /**
     * Starts a fetch that warms the caches; nothing observes the result.
     */
    public static void downLoadImage(Uri imageUri) {
        // The cast chooses between the two two-argument overloads, since a bare null would match
        // both and not compile.
        downLoadImage(imageUri, (BaseBitmapDataSubscriber)null);
    }

    public static void downLoadImage(Uri imageUri, BaseBitmapDataSubscriber subscriber) {
        // Progressive rendering lets a subscriber see intermediate results of progressive JPEGs
        // before the final one.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri).setProgressiveRenderingEnabled(true).build();
        DataSource dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, (Object)null);
        if (subscriber != null) {
            // CallerThreadExecutor runs the subscriber on whatever pipeline thread delivers the
            // event, so it must not touch views directly.
            dataSource.subscribe(subscriber, CallerThreadExecutor.getInstance());
        }

    }

    /**
     * Same fetch as the bitmap overload, for subscribers that want the CloseableReference itself.
     */
    public static void downLoadImage(Uri imageUri, BaseDataSubscriber subscriber) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri).setProgressiveRenderingEnabled(true).build();
        DataSource dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, (Object)null);
        if (subscriber != null) {
            dataSource.subscribe(subscriber, CallerThreadExecutor.getInstance());
        }

    }

    /**
     * Builds the drawable on the calling thread, then posts view update, optional animation start
     * and callback to the main looper. Any exception while building it, including the unsupported
     * image class from createDrawable, is reported as onCompleted(null), also on the main thread.
     */
    private static void bindImageResult(final ImageView imageView, CloseableReference<CloseableImage> reference, final boolean autoPlay, final FrescoUtils.ImageCallback callback) {
        try {
            final Drawable drawable = createDrawable(imageView.getContext(), imageView.getResources(), reference);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    imageView.setImageDrawable(drawable);
                    // Only AnimatedDrawable2 instances are started; static bitmaps ignore
                    // autoPlay.
                    if (autoPlay && drawable instanceof AnimatedDrawable2) {
                        ((AnimatedDrawable2)drawable).start();
                    }

                    if (callback != null) {
                        callback.onCompleted(drawable);
                    }

                }
            });
        } catch (Throwable ignored) {
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        callback.onCompleted((Drawable)null);
                    }
                });
            }
        } finally {
            // The reference is closed as soon as the runnable is posted, usually before it runs,
            // so the drawable must not depend on the pipeline's bitmap; this is why createBitmap
            // is used for the static case.
            CloseableReference.closeSafely(reference);
        }

    }

    /**
     * Chooses the drawable type from the concrete CloseableImage class: static bitmaps become a
     * BitmapDrawable over a copied bitmap, and animated images go through the animated drawable
     * factory.
     */
    private static Drawable createDrawable(Context context, Resources resources, CloseableReference<CloseableImage> reference) {
        // Throws if the reference is already closed. bindImageResult reports that and every other
        // exception thrown here as a null drawable.
        Preconditions.checkState(CloseableReference.isValid(reference));
        CloseableImage closeableImage = reference.get();
        if (closeableImage instanceof CloseableStaticBitmap) {
            CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap)closeableImage;
            // Wraps the copy rather than the underlying bitmap, which the pipeline may recycle
            // once bindImageResult closes the reference.
            return new BitmapDrawable(resources, createBitmap(closeableStaticBitmap.getUnderlyingBitmap()));
        } else if (closeableImage instanceof CloseableAnimatedImage) {
            // The factory is obtained from the global ImagePipelineFactory, so this branch needs
            // the pipeline to be initialized.
            return ImagePipelineFactory.getInstance().getAnimatedDrawableFactory(context).createDrawable(closeableImage);
        } else {
            // Only static bitmaps and animated images can be shown. Other image classes end up
            // reported as a null drawable by bindImageResult.
            throw new UnsupportedOperationException("Unrecognized image class: " + closeableImage);
        }
    }

    // Makes a new bitmap that stays usable after the pipeline reference is closed.
    private static Bitmap createBitmap(Bitmap bitmap) {
        // Each dimension grows by one pixel with filtering off, e.g. a 100x50 source yields a
        // 101x51 bitmap.
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() + 1, bitmap.getHeight() + 1, false);
    }

    /**
     * Builds the requests once and caches them on image.imageRequests. Later calls re-sort that
     * same array in place through ImageStrategy and return it. A null image gives an empty array.
     * A non-empty url_list gives one request per entry, e.g. three urls give three requests.
     * Otherwise a single request is built from url, or from local_uri when url is empty.
     */
    public static ImageRequest[] createImageRequests(Image image) {
        if(image == null) {
            return new ImageRequest[0];
        }
        if (image.imageRequests != null) {
            ImageStrategy.getInstance().sortImageRequests(image.imageRequests);
            return image.imageRequests;
        } else {
            int i;
            if (image.url_list != null && !image.url_list.isEmpty()) {
                ImageRequest[] imageRequests = new ImageRequest[image.url_list.size()];

                for(i = 0; i < image.url_list.size(); ++i) {
                    imageRequests[i] = ImageRequest.fromUri(image.url_list.get(i).url);
                }

                ImageStrategy.getInstance().sortImageRequests(imageRequests);
                // Cached on the image, so the next call, and the sized overload, return this array
                // without rebuilding.
                image.imageRequests = imageRequests;
                return imageRequests;
            } else {
                String uriString = TextUtils.isEmpty(image.url) ? image.local_uri : image.url;
                ImageRequest[] imageRequests = new ImageRequest[]{ImageRequest.fromUri(uriString)};
                image.imageRequests = imageRequests;
                return image.imageRequests;
            }
        }
    }

    /**
     * Like createImageRequests(Image), but requests get auto-rotation and resize options. Because
     * both overloads share image.imageRequests, width and height are ignored whenever requests
     * were already built by either overload.
     */
    public static ImageRequest[] createImageRequests(Image image, int width, int height) {
        if(image == null) {
            return new ImageRequest[0];
        }
        if (image.imageRequests != null) {
            ImageStrategy.getInstance().sortImageRequests(image.imageRequests);
            return image.imageRequests;
        } else {
            int i;
            if (image.url_list != null && !image.url_list.isEmpty()) {
                ImageRequest[] imageRequests = new ImageRequest[image.url_list.size()];

                for(i = 0; i < image.url_list.size(); ++i) {
                    ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(image.url_list.get(i).url));
                    ImageRequest imageRequest = builder.setAutoRotateEnabled(true).setResizeOptions(new ResizeOptions(width, height)).build();
                    imageRequests[i] = imageRequest;
                }

                ImageStrategy.getInstance().sortImageRequests(imageRequests);
                image.imageRequests = imageRequests;
                return imageRequests;
            } else {
                String uriString = TextUtils.isEmpty(image.url) ? image.local_uri : image.url;
                // Uri.parse is used here, unlike the unsized overload, which passes the string to
                // ImageRequest.fromUri.
                ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uriString));
                ImageRequest imageRequest = builder.setAutoRotateEnabled(true).setResizeOptions(new ResizeOptions(width, height)).build();
                image.imageRequests = new ImageRequest[]{imageRequest};
                return image.imageRequests;
            }
        }
    }

    /**
     * Does nothing on a null view, an empty url, or a width or height of zero or less. Passing the
     * old controller lets the builder reuse it rather than creating a fresh one for each call.
     */
    public static void displayImage(SimpleDraweeView imageView, String imgUrl, int width, int height) {
        if (imageView != null && !StringUtils.isEmpty(imgUrl) && width > 0 && height > 0) {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgUrl));
            ImageRequest imageRequest = builder.setAutoRotateEnabled(true).setResizeOptions(new ResizeOptions(width, height)).build();
            DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setOldController(imageView.getController()).build();
            imageView.setController(controller);
        }

    }

    /**
     * Checks the pipeline's default disk cache synchronously, so it does disk I/O on the calling
     * thread; TTDiskDataSource.hasResult calls it.
     */
    public static boolean isInDiskCache(Uri uri) {
        ImagePipelineFactory imagePipelineFactory = ImagePipelineFactory.getInstance();
        ImagePipeline pipeline = imagePipelineFactory.getImagePipeline();
        return pipeline.isInDiskCacheSync(uri, ImageRequest.CacheChoice.DEFAULT);
    }

    /**
     * Builds the encoded cache key with DefaultCacheKeyFactory and reports true if either the main
     * or the small-image file cache holds it; a null uri gives false.
     */
    public static boolean isImageDownloaded(Uri uri) {
        if (uri == null) {
            return false;
        } else {
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri), (Object)null);
            ImagePipelineFactory imagePipelineFactory = ImagePipelineFactory.getInstance();
            FileCache mainFileCache = imagePipelineFactory.getMainFileCache();
            FileCache smallImageFileCache = imagePipelineFactory.getSmallImageFileCache();
            return mainFileCache != null && mainFileCache.hasKey(cacheKey) || smallImageFileCache != null && smallImageFileCache.hasKey(cacheKey);
        }
    }

    /**
     * Prefers the main file cache, then the small-image cache. It returns a File only when the
     * cached resource is file-backed and null in every other case, including a null uri or a cache
     * miss.
     */
    public static File getCachedImageOnDisk(Uri uri) {
        if (uri != null) {
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri), (Object)null);
            ImagePipelineFactory imagePipelineFactory = ImagePipelineFactory.getInstance();
            FileCache mainFileCache = imagePipelineFactory.getMainFileCache();
            FileCache smallImageFileCache = imagePipelineFactory.getSmallImageFileCache();
            BinaryResource binaryResource = null;
            if (mainFileCache != null && mainFileCache.hasKey(cacheKey)) {
                binaryResource = mainFileCache.getResource(cacheKey);
            } else if (smallImageFileCache != null && smallImageFileCache.hasKey(cacheKey)) {
                binaryResource = smallImageFileCache.getResource(cacheKey);
            }

            if (binaryResource instanceof FileBinaryResource) {
                return ((FileBinaryResource)binaryResource).getFile();
            }
        }

        return null;
    }

    /**
     * Swaps the thread factory of four pipeline executors so new threads get recognisable names.
     * Pools whose factory is a PriorityThreadFactory get the Fresco-Background factory. Other
     * pools get the SimpleThreadFactory. Executors that are not ThreadPoolExecutors are left
     * unchanged.
     */
    public static void assignThreadPoolName(ImagePipelineConfig config) {
        if (config != null) {
            ExecutorSupplier executorSupplier = config.getExecutorSupplier();
            if (executorSupplier != null) {
                PriorityThreadFactory priorityThreadFactory = new PriorityThreadFactory(10) {
                    // One counter is shared by every pool given this factory, so names are
                    // numbered across pools: the first such thread anywhere is
                    // Fresco-Background-1.
                    private AtomicInteger threadSeq = new AtomicInteger();

                    public Thread newThread(Runnable runnable) {
                        Thread thread = super.newThread(runnable);
                        thread.setName("Fresco-Background-" + this.threadSeq.incrementAndGet());
                        return thread;
                    }
                };
                SimpleThreadFactory simpleThreadFactory = new SimpleThreadFactory("Fresco");
                assignExecutorThreadFactory(executorSupplier.forLocalStorageRead(), priorityThreadFactory, simpleThreadFactory);
                assignExecutorThreadFactory(executorSupplier.forDecode(), priorityThreadFactory, simpleThreadFactory);
                assignExecutorThreadFactory(executorSupplier.forBackgroundTasks(), priorityThreadFactory, simpleThreadFactory);
                assignExecutorThreadFactory(executorSupplier.forLightweightBackgroundTasks(), priorityThreadFactory, simpleThreadFactory);
            }
        }
    }

    private static void assignExecutorThreadFactory(Executor executor, PriorityThreadFactory priorityThreadFactory, SimpleThreadFactory simpleThreadFactory) {
        // setThreadFactory exists only on ThreadPoolExecutor, hence the type check before the
        // cast.
        if (ThreadPoolExecutor.class.isInstance(executor)) {
            ThreadFactory threadFactory;
            if (PriorityThreadFactory.class.isInstance(((ThreadPoolExecutor)executor).getThreadFactory())) {
                threadFactory = priorityThreadFactory;
            } else {
                threadFactory = simpleThreadFactory;
            }

            if (threadFactory != null) {
                ((ThreadPoolExecutor)executor).setThreadFactory(threadFactory);
            }

        }
    }

    public static void clearMemoryCaches() {
        // Called from the trim hook registered in initFrescoLib as well as by callers.
        ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
    }

    public static void clearDiskCaches() {
        ImagePipelineFactory.getInstance().getImagePipeline().clearDiskCaches();
    }

    public static void clearCaches() {
        ImagePipelineFactory.getInstance().getImagePipeline().clearCaches();
    }

    /**
     * Reads the retry settings and either enables the network retry interceptor with the
     * configured connect and read timeouts or disables it. initFrescoLib calls it before building
     * the pipeline config.
     */
    public static void initRetryStrategy() {
        RetrySettingModel retrySettingModel = SettingsManager.obtain(RetrySetting.class).getRetrySettingModel();
        if (retrySettingModel.open) {
            RetryInterceptManager.inst().open(retrySettingModel.connectTimeOuts, retrySettingModel.readTimeOuts);
        } else {
            RetryInterceptManager.inst().close();
        }

    }

    /**
     * Runs the full setup once: captures the application context, disables drawee event tracking,
     * applies retry settings, builds the pipeline config and renames its threads. It then
     * initializes either TTFresco or Fresco and gives TTSimpleDraweeView the matching controller
     * builder supplier. Finally it registers a memory trim hook, sets hasFrescoInit and releases
     * sInitLock. useTTFresco also selects the TT disk storage cache factory.
     */
    public static void initFrescoLib(Context context, boolean useTTFresco) {
        if (hasFrescoInit) {
            Logger.d("FrescoUtils", "Fresco already init");
        } else {
            sApplicationContext = context.getApplicationContext();
            DraweeEventTracker.disable();
            initRetryStrategy();
            // Both listeners receive events for every request made through this pipeline.
            Set<RequestListener> listeners = new HashSet();
            listeners.add(new TTImageSystraceRequestListener());
            listeners.add(new FrescoTraceListener());
            ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context).setNetworkFetcher(new FrescoTTNetFetcher()).setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
                // Only total size and this entry count bound the bitmap memory cache; the other
                // limits are set to Integer.MAX_VALUE.
                private final int MAX_CACHE_ENTRIES = 256;
                private final int MAX_CACHE_ENTRY_SIZE = Integer.MAX_VALUE;
                private final int MAX_EVICTION_QUEUE_SIZE = Integer.MAX_VALUE;
                private final int MAX_EVICTION_QUEUE_ENTRIES = Integer.MAX_VALUE;
                private ActivityManager mActivityManager;

                public MemoryCacheParams get() {
                    return new MemoryCacheParams(this.getMaxCacheSize(), MAX_CACHE_ENTRIES, MAX_EVICTION_QUEUE_SIZE, MAX_EVICTION_QUEUE_ENTRIES, MAX_CACHE_ENTRY_SIZE);
                }

                private int getMaxCacheSize() {
                    // Looked up lazily on the first get call, using the context passed to
                    // initFrescoLib.
                    if (this.mActivityManager == null) {
                        this.mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                    }

                    // getMemoryClass is the per-app heap limit in megabytes, converted to bytes
                    // here; e.g. a memory class of 48 gives 50331648.
                    int maxMemory = Math.min(this.mActivityManager.getMemoryClass() * 1048576, Integer.MAX_VALUE);
                    // Tiered cache size: under 32 MiB of heap gives 4 MiB, under 64 MiB gives 6
                    // MiB, and otherwise a quarter of the heap (8 MiB below API 11). E.g. 50331648
                    // bytes gives 6291456, and 268435456 gives 67108864.
                    return maxMemory < 33554432 ? 4194304 : (maxMemory < 67108864 ? 6291456 : (Build.VERSION.SDK_INT < 11 ? 8388608 : maxMemory / 4));
                }
            }).setExecutorSupplier(new ExecutorSupplier() {
                // A single FrescoExecutor instance serves every pipeline role, so reads, writes,
                // decodes and background work all share it.
                FrescoExecutor mFrescoExecutor = new FrescoExecutor();

                public Executor forLocalStorageRead() {
                    return this.mFrescoExecutor;
                }

                public Executor forLocalStorageWrite() {
                    return this.mFrescoExecutor;
                }

                public Executor forDecode() {
                    return this.mFrescoExecutor;
                }

                public Executor forBackgroundTasks() {
                    return this.mFrescoExecutor;
                }

                public Executor forLightweightBackgroundTasks() {
                    return this.mFrescoExecutor;
                }
            }).setMainDiskCacheConfig(DiskCacheConfig.newBuilder(context).setCacheEventListener(TTCacheEventListener.getInstance()).build()).setDownsampleEnabled(true).setRequestListeners(listeners);
            // Replaces the default file cache factory only for the TT pipeline path.
            if (useTTFresco) {
                builder.setFileCacheFactory(new TTDiskStorageCacheFactory(new TTDynamicDefaultDiskStorageFactory()));
            }

            ImagePipelineConfig config = builder.build();
            // Runs after build because the executors to rename come from the finished config.
            assignThreadPoolName(config);
            if (useTTFresco) {
                // The drawee view must use the controller builder supplier of the pipeline that
                // was actually initialized, or its requests would go to the other one.
                TTFresco.initialize(context, config);
                TTSimpleDraweeView.initialize(TTFresco.getDraweeControllerBuilderSupplier());
            } else {
                Fresco.initialize(context, config);
                TTSimpleDraweeView.initialize(Fresco.getDraweeControllerBuilderSupplier());
            }

            // On a trim event, memory caches are cleared only for the three listed trim types. The
            // match is on the suggested trim ratio, so any trim type sharing one of those ratios
            // also clears.
            NoOpMemoryTrimmableRegistry.getInstance().registerMemoryTrimmable(new MemoryTrimmable() {
                public void trim(MemoryTrimType trimType) {
                    double suggestedTrimRatio = trimType.getSuggestedTrimRatio();
                    if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == suggestedTrimRatio || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio) {
                        Logger.i("FrescoUtils clearMemoryCaches!");
                        FrescoUtils.clearMemoryCaches();
                    }

                }
            });
            // The flag and the latch are updated last, so waiters and later callers see a fully
            // configured pipeline.
            hasFrescoInit = true;
            sInitLock.countDown();
        }
    }

    /**
     * Reports a native library load as status 1 for success or 0 for failure under the "soload"
     * key, tagged with the library name; any exception while building or sending the report is
     * swallowed.
     */
    private static void uploadSoLoadMonitor(String name, boolean soLoaded) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("soName", name);
            if (soLoaded) {
                MonitorToutiao.monitorStatusRate("soload", 1, jsonObject);
            } else {
                MonitorToutiao.monitorStatusRate("soload", 0, jsonObject);
            }
        } catch (Throwable ignored) {
        }

    }

    /**
     * Prefetches the image to disk, trying candidate urls in order until one succeeds, and
     * delivers a TTDiskDataSource whose result is the cache key of the url that was fetched. The
     * subscriber runs on the delivering pipeline thread.
     */
    public static void fetchImageToDiskCache(Image image, BaseDataSubscriber<CacheKey> dataSubscriber, Priority priority) {
        ImageRequest[] requests = createImageRequests(image);
        List<Supplier<DataSource<CacheKey>>> dataSourceSuppliers = new ArrayList(requests.length * 2);

        for(int i = 0; i < requests.length; ++i) {
            TTCallerContext context = new TTCallerContext();
            // Each caller context records its url's position: with several urls the index is
            // 1-based (three urls get 1, 2 and 3), and a lone url gets 0. Null requests or
            // requests without a source uri are left unset.
            if (requests.length > 1) {
                if (requests[i] != null && requests[i].getSourceUri() != null) {
                    context.setUrlIndex(requests[i].getSourceUri().toString(), i + 1);
                }
            } else if (requests.length == 1 && requests[i] != null && requests[i].getSourceUri() != null) {
                context.setUrlIndex(requests[i].getSourceUri().toString(), 0);
            }

            dataSourceSuppliers.add(getDataSourceSupplierForRequest(requests[i], context, priority));
        }

        // FirstAvailableDataSourceSupplier calls the suppliers in order and moves to the next only
        // when the current source fails, so later urls are prefetched only after earlier ones
        // fail.
        DataSource<CacheKey> dataSource = (DataSource)FirstAvailableDataSourceSupplier.create(dataSourceSuppliers).get();
        dataSource.subscribe(dataSubscriber, CallerThreadExecutor.getInstance());

    }

    /**
     * Defers the prefetch until get is called, which is what lets FirstAvailableDataSourceSupplier
     * start each url lazily.
     */
    protected static Supplier<DataSource<CacheKey>> getDataSourceSupplierForRequest(final ImageRequest imageRequest, final Object callerContext, final Priority priority) {
        return new Supplier<DataSource<CacheKey>>() {
            public DataSource<CacheKey> get() {
                return FrescoUtils.getDataSourceForRequest(imageRequest, callerContext, priority);
            }
        };
    }

    protected static DataSource<CacheKey> getDataSourceForRequest(ImageRequest imageRequest, Object callerContext, Priority priority) {
        CacheKeyFactory cacheKeyFactory = Fresco.getImagePipeline().getCacheKeyFactory();
        // Uses the pipeline's own key factory with a null caller context, so the key matches the
        // one prefetchToDiskCache writes under.
        CacheKey cacheKey = cacheKeyFactory.getEncodedCacheKey(imageRequest, (Object)null);
        DataSource<Void> rawDataSource = Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, callerContext, priority);
        // prefetchToDiskCache yields a Void data source, so the wrapper supplies the cache key as
        // the result instead.
        return new FrescoUtils.TTDiskDataSource<>(rawDataSource, imageRequest.getSourceUri(), cacheKey);
    }

    public static Context getContext() {
        return sApplicationContext;
    }

    /**
     * Subscriber for bindImageUri's fetch: the final decoded result goes to bindImageResult,
     * progress and failure go to the callback on the main looper, and intermediate results are
     * ignored.
     */
    static class DataSubscriberWrapper extends BaseDataSubscriber<CloseableReference<CloseableImage>> {
        final ImageView mImageView;
        final boolean mAutoPlay;
        final FrescoUtils.ImageCallback mCallback;
        final Resources mResources;

        DataSubscriberWrapper(ImageView imageView, boolean autoPlay, FrescoUtils.ImageCallback callback) {
            this.mImageView = imageView;
            this.mAutoPlay = autoPlay;
            this.mCallback = callback;
            this.mResources = imageView.getResources();
        }

        public void onProgressUpdate(final DataSource<CloseableReference<CloseableImage>> dataSource) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    if (DataSubscriberWrapper.this.mCallback != null) {
                        DataSubscriberWrapper.this.mCallback.onProgress(dataSource.getProgress());
                    }

                }
            });
        }

        protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            // Progressive fetches report unfinished intermediate results too; only the finished
            // one is bound, so the view is set once.
            if (dataSource.isFinished()) {
                CloseableReference imageReference = (CloseableReference)dataSource.getResult();
                FrescoUtils.bindImageResult(this.mImageView, imageReference, this.mAutoPlay, this.mCallback);
            }

        }

        /**
         * Failure gives a null drawable, which lets ImageBinder move on to its next url.
         */
        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    if (DataSubscriberWrapper.this.mCallback != null) {
                        DataSubscriberWrapper.this.mCallback.onCompleted((Drawable)null);
                    }

                }
            });
        }
    }

    /**
     * Tracks which url_list entry is being tried and acts as the callback for each attempt, so
     * failures come back here rather than to the caller.
     */
    static class ImageBinder implements FrescoUtils.ImageCallback {
        final ImageView mImageView;
        final Image mImage;
        final int mDefaultImage;
        final boolean mAutoPlay;
        final FrescoUtils.ImageCallback mCallback;
        int mCurrentIndex;

        ImageBinder(ImageView imageView, Image image, int defaultImage, boolean autoPlay, FrescoUtils.ImageCallback callback) {
            this.mImageView = imageView;
            this.mImage = image;
            this.mDefaultImage = defaultImage;
            this.mAutoPlay = autoPlay;
            this.mCallback = callback;
            this.mCurrentIndex = 0;
        }

        public void bind() {
            String uriString;
            if (this.mImage.url_list != null && !this.mImage.url_list.isEmpty()) {
                // mCurrentIndex stays within the list because onCompleted advances it only while
                // it is below size - 1.
                uriString = this.mImage.url_list.get(this.mCurrentIndex).url;
            } else {
                uriString = TextUtils.isEmpty(this.mImage.url) ? this.mImage.local_uri : this.mImage.url;
            }

            Uri uri = Uri.parse(uriString);
            FrescoUtils.bindImageUri(this.mImageView, uri, this.mDefaultImage, this.mAutoPlay, this);
        }

        // On failure, falls back to the next url in the list before reporting null.
        public void onCompleted(@Nullable Drawable drawable) {
            // A successful drawable is passed on only when a caller callback exists; otherwise it
            // is dropped silently.
            if (drawable != null && this.mCallback != null) {
                this.mCallback.onCompleted(drawable);
            } else if (drawable == null) {
                // Example: with three urls, failures move the index from 0 to 1 to 2, and a
                // failure at index 2 reports null. An empty or missing url_list gives size - 1
                // below zero, so nothing is retried.
                if (this.mImage.url_list != null && this.mCurrentIndex < this.mImage.url_list.size() - 1) {
                    ++this.mCurrentIndex;
                    this.bind();
                } else if (this.mCallback != null) {
                    this.mCallback.onCompleted((Drawable)null);
                }
            }

        }

        public void onProgress(float progress) {
            if (this.mCallback != null) {
                this.mCallback.onProgress(progress);
            }

        }
    }

    /**
     * Adapts a disk prefetch data source so subscribers see a cache key as the result. State,
     * progress, failure and close go to the delegate, while results come from this wrapper.
     */
    public static class TTDiskDataSource<T> implements DataSource {
        private T cacheKey;
        public DataSource delegate;
        public Uri diskUri;

        public TTDiskDataSource(DataSource delegate, Uri diskUri, T cacheKey) {
            this.delegate = delegate;
            this.diskUri = diskUri;
            this.cacheKey = cacheKey;
        }

        public boolean isClosed() {
            return this.delegate.isClosed();
        }

        @Nullable
        public T getResult() {
            // Returns the cache key regardless of state, even before completion or after failure,
            // so callers should check isFinished or hasFailed first.
            return this.cacheKey;
        }

        public boolean hasResult() {
            // With a uri, presence is checked in the disk cache synchronously rather than trusting
            // the delegate, whose Void result carries nothing.
            return this.diskUri != null?FrescoUtils.isInDiskCache(this.diskUri):this.delegate.hasResult();
        }

        public boolean isFinished() {
            return this.delegate.isFinished();
        }

        public boolean hasFailed() {
            return this.delegate.hasFailed();
        }

        @Nullable
        public Throwable getFailureCause() {
            return this.delegate.getFailureCause();
        }

        public float getProgress() {
            return this.delegate.getProgress();
        }

        public boolean close() {
            return this.delegate.close();
        }

        public void subscribe(DataSubscriber dataSubscriber, Executor executor) {
            // Wraps the subscriber so its callbacks receive this wrapper, not the raw delegate,
            // and getResult therefore yields the cache key.
            this.delegate.subscribe(new FrescoUtils.TTInternalDataSubscriber(dataSubscriber, this), executor);
        }

        public boolean hasMultipleResults() {
            // Reports a single result, the one cache key.
            return false;
        }
    }

    /**
     * Forwards every callback to the wrapped subscriber, replacing the source argument with the
     * wrapper it was built with.
     */
    private static class TTInternalDataSubscriber<T> implements DataSubscriber<T> {
        private DataSource<T> sourceWrapper;
        private DataSubscriber<T> delegate;

        public TTInternalDataSubscriber(DataSubscriber<T> subscriber, DataSource<T> source) {
            this.delegate = subscriber;
            this.sourceWrapper = source;
        }

        public void onNewResult(DataSource<T> result) {
            this.delegate.onNewResult(this.sourceWrapper);
        }

        public void onFailure(DataSource<T> result) {
            this.delegate.onFailure(this.sourceWrapper);
        }

        public void onCancellation(DataSource<T> result) {
            this.delegate.onCancellation(this.sourceWrapper);
        }

        public void onProgressUpdate(DataSource<T> result) {
            this.delegate.onProgressUpdate(this.sourceWrapper);
        }
    }
}
