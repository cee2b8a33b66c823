package com.ss.android.image;

import android.os.Looper;
import android.os.Message;

import com.bytedance.article.common.monitor.TLog;
import com.bytedance.common.utility.collection.WeakContainer;
import com.bytedance.common.utility.collection.WeakHandler;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Process-wide singleton. It measures the image cache on a background thread and reports the
 * result on the main thread to listeners held weakly.
 */
public class CacheSizeManager implements WeakHandler.IHandler {
    private static final String TAG = "CacheSizeManager";

    /**
     * Listeners whose onCacheSizeCalculated() will be called when a cache size calculation
     * finishes; they are held weakly and will not prevent GC going on.
     */
    public interface CacheSizeListener {
        void onCacheSizeCalculated(int reqId, long cacheSize);
    }

    /**
     * The reported size is the last measured size plus mDownloadSize. For example, 10 MB measured
     * then 2 MB downloaded reports 12 MB.
     */
    private final AtomicLong mCacheSize = new AtomicLong(0);
    private boolean mCacheSizeCalculated = false;
    /**
     * Bytes added since the last measurement. When a measurement finishes, the bytes recorded
     * before it started are subtracted.
     */
    public static final AtomicLong mDownloadSize = new AtomicLong();

    protected WeakHandler mHandler = new WeakHandler(Looper.getMainLooper(), this);
    private final WeakContainer<CacheSizeListener> mCacheListeners = new WeakContainer<CacheSizeListener>();
    private final Object mCacheSizeLock = new Object();
    private int mCacheSizeReqId = 0;
    private int mPendingCacheSizeReqId = 0;
    private boolean mCacheSizeCalculating = false;
    private WeakReference<BaseImageManager> mImageMgrRef;
    private volatile static CacheSizeManager mInstance;

    /**
     * Double-checked locking. The volatile field makes the new instance fully visible to other
     * threads.
     */
    public static CacheSizeManager instance() {
        if (mInstance == null) {
            synchronized (CacheSizeManager.class) {
                if (mInstance == null) {
                    mInstance = new CacheSizeManager();
                }
            }
        }
        return mInstance;
    }

    private CacheSizeManager() {
    }

    /**
     * Notify CacheSizeListeners of the latest calculation result, then start a pending
     * calculation request if there is one.
     */
    void notifyCacheListeners() {
        long cacheSize = getCacheSize();
        int reqId;
        synchronized (mCacheSizeLock) {
            reqId = mCacheSizeReqId;
        }

        for (CacheSizeListener listener : mCacheListeners) {
            if (listener != null) {
                // Listeners get the id of the measurement that has just finished.
                listener.onCacheSizeCalculated(reqId, cacheSize);
            }
        }

        synchronized (mCacheSizeLock) {
            if (mPendingCacheSizeReqId != mCacheSizeReqId) {
                mCacheSizeReqId = mPendingCacheSizeReqId;
                BaseImageManager mgr = mImageMgrRef != null ? mImageMgrRef.get() : null;
                if (mgr == null) {
                    mCacheSizeCalculating = false;
                    return;
                }
                new CacheSizeThread(mgr).start();
            } else {
                mCacheSizeCalculating = false;
            }
        }
    }

    public boolean isCacheSizeCalculated() {
        return mCacheSizeCalculated;
    }

    /**
     * Return status of cache size, positive number means total bytes of all cached images
     * in bytes.
     */
    public long getCacheSize() {
        return mCacheSize.get() + mDownloadSize.get();
    }

    /**
     * Request to calculate cost of caches
     */
    public int requestCalcCacheSize(BaseImageManager mgr) {
        if (mgr == null) {
            return 0;
        }

        TLog.d(TAG, "requestCalcCacheSize " + mPendingCacheSizeReqId);

        boolean doingCalc = false;

        synchronized (mCacheSizeLock) {
            doingCalc = mCacheSizeCalculating;
            mPendingCacheSizeReqId += 1;
            mImageMgrRef = new WeakReference<BaseImageManager>(mgr);

            if (!doingCalc) {
                CacheSizeThread t = new CacheSizeThread(mgr);
                mCacheSizeReqId = mPendingCacheSizeReqId;
                mCacheSizeCalculating = true;
                t.start();
            }
            return mPendingCacheSizeReqId;
        }
    }

    class CacheSizeThread extends Thread {
        final BaseImageManager mImageMgr;

        public CacheSizeThread(BaseImageManager mgr) {
            super("CacheSizeThread");
            mImageMgr = mgr;
        }

        /**
         * The size is stored before the download counter is reduced, then listeners are notified
         * through the main-looper handler.
         */
        public void run() {
            long downloaded = CacheSizeManager.mDownloadSize.get();
            long start = System.currentTimeMillis();
            long size = mImageMgr.getCacheSize();
            long end = System.currentTimeMillis();
            TLog.d(TAG, "calculate cache size time: " + (end - start));
            mCacheSizeCalculated = true;
            mCacheSize.set(size);
            CacheSizeManager.mDownloadSize.addAndGet(-downloaded);
            mHandler.post(mCacheSizeTask);
        }
    }

    private final Runnable mCacheSizeTask = new Runnable() {
        public void run() {
            notifyCacheListeners();
        }
    };

    public void addCacheListener(CacheSizeListener listener) {
        mCacheListeners.add(listener);
    }

    public void removeCacheListener(CacheSizeListener listener) {
        mCacheListeners.remove(listener);
    }

    @Override
    public void handleMsg(Message msg) {
    }
}
