/*
 * Configures and starts the Fresco image pipeline. Network fetches go through a custom fetcher.
 * The bitmap memory cache is sized from the device's memory class, and one executor serves every
 * executor role. The disk cache reports its events to a listener, and downsampling and a tracing
 * request listener are enabled. The finished config goes to the thread-pool naming helper and then
 * to Fresco.initialize, which runs last.
 */
package com.android.et.english.help;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.bytedance.flutter.frescoadapter.BdCacheEventListener;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.net.FrescoTTNetFetcher;
import com.ss.android.image.FrescoUtils;
import com.ss.android.image.event.TTImageSystraceRequestListener;
import com.ss.android.image.fresco.FrescoExecutor;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public final class ImageHelper {

    public static void init(@NotNull Context context) {
        Set<RequestListener> requestListeners = new HashSet<>();
        requestListeners.add(new TTImageSystraceRequestListener());

        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                .setNetworkFetcher(new FrescoTTNetFetcher())
                .setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
                    // Looked up lazily on the first size calculation and reused after that.
                    private ActivityManager mActivityManager;
                    // Only the entry count is bounded here; the size limits are Integer.MAX_VALUE,
                    // so the byte budget from getMaxCacheSize is the other real cap.
                    private static final int MAX_CACHE_ENTRIES = 256;
                    private static final int MAX_CACHE_ENTRY_SIZE = Integer.MAX_VALUE;
                    private static final int MAX_EVICTION_QUEUE_ENTRIES = Integer.MAX_VALUE;
                    private static final int MAX_EVICTION_QUEUE_SIZE = Integer.MAX_VALUE;

                    @Override
                    public MemoryCacheParams get() {
                        return new MemoryCacheParams(
                                getMaxCacheSize(),
                                MAX_CACHE_ENTRIES,
                                MAX_EVICTION_QUEUE_SIZE,
                                MAX_CACHE_ENTRY_SIZE,
                                MAX_EVICTION_QUEUE_ENTRIES);
                    }

                    // Maps the per-app memory class, in MB, to a cache budget. Under 32 MB it
                    // gives 4 MB and under 64 MB it gives 6 MB; otherwise it gives an eighth of
                    // the memory class, or 8 MB on pre-Honeycomb releases. For example, a class of
                    // 256 is 256 MB and yields 32 MB, while a class of 48 yields 6 MB.
                    private int getMaxCacheSize() {
                        if (mActivityManager == null) {
                            mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        }
                        final int availableMem = Math.min(mActivityManager.getMemoryClass() * ByteConstants.MB, Integer.MAX_VALUE);
                        if (availableMem < 32 * ByteConstants.MB) {
                            // Small available memory
                            return 4 * ByteConstants.MB;
                        } else if (availableMem < 64 * ByteConstants.MB) {
                            // Available memory
                            return 6 * ByteConstants.MB;
                        } else {
                            // Large available memory
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                return 8 * ByteConstants.MB;
                            } else {
                                return availableMem / 8;
                            }
                        }
                    }
                })
                .setExecutorSupplier(new ExecutorSupplier() {
                    // One FrescoExecutor is returned for all five roles, so reads, writes,
                    // decoding and background work share it.
                    FrescoExecutor mFrescoExecutor = new FrescoExecutor();

                    @Override
                    public Executor forLocalStorageRead() {
                        return mFrescoExecutor;
                    }

                    @Override
                    public Executor forLocalStorageWrite() {
                        return mFrescoExecutor;
                    }

                    @Override
                    public Executor forDecode() {
                        return mFrescoExecutor;
                    }

                    @Override
                    public Executor forBackgroundTasks() {
                        return mFrescoExecutor;
                    }

                    @Override
                    public Executor forLightweightBackgroundTasks() {
                        return mFrescoExecutor;
                    }
                })
                .setMainDiskCacheConfig(DiskCacheConfig.newBuilder(context)
                        .setCacheEventListener(BdCacheEventListener.getInstance()).build())
                .setDownsampleEnabled(true)
                .setRequestListeners(requestListeners)
                .build();

        // Runs on the finished config before Fresco.initialize receives it.
        FrescoUtils.assignThreadPoolName(config);

        Fresco.initialize(context, config);
    }
}
