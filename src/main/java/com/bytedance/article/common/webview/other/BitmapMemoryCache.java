/*
 * Pools bitmaps for reuse, up to the size given to the constructor. releaseBitmap puts a bitmap in
 * the pool, or recycles it when the pool is full. getBitmap takes one out, and onLowMemory
 * recycles and empties the whole pool. Each of these methods locks on the instance, so pool
 * changes from several threads run one at a time.
 */
package com.bytedance.article.common.webview.other;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.bytedance.article.common.webview.module.BlankDetectWebViewModule;

import java.util.HashSet;
import java.util.Iterator;

public class BitmapMemoryCache implements ComponentCallbacks {

    @SuppressWarnings("unused")
    private static final String TAG = "BitMapMemoryCache";

    private final int reusableSize;

    private final HashSet<Bitmap> mReusableBitmaps;

    public BitmapMemoryCache(int cacheSize) {
        if (cacheSize <= 0) {
            throw new IllegalArgumentException("cache size is <= 0");
        }
        reusableSize = cacheSize;
        // Registering here is what routes the system's low-memory callback to onLowMemory.
        mReusableBitmaps = new HashSet<>(reusableSize);
        BlankDetectWebViewModule
                .inst()
                .getApp()
                .registerComponentCallbacks(this);
    }


    @Override
    public void onLowMemory() {
        synchronized (this) {
            Iterator<Bitmap> it = mReusableBitmaps.iterator();
            while (it.hasNext()) {
                Bitmap bitmap = it.next();
                it.remove();
                bitmap.recycle();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Nullable
    public Bitmap getBitmap() {
        synchronized (this) {
            // HashSet order is unspecified, so any pooled bitmap may come back; null means the
            // pool is empty.
            Iterator<Bitmap> it = mReusableBitmaps.iterator();
            if (it.hasNext()) {
                Bitmap item = it.next();
                it.remove();
                return item;
            } else {
                return null;
            }
        }
    }

    public void releaseBitmap(Bitmap bitmap) {
        synchronized (this) {
            if (bitmap != null && !bitmap.isRecycled()) {
                // With cacheSize 2 and two bitmaps already pooled, a third is recycled instead of
                // kept; a bitmap that is already pooled is re-added as a no-op even when the pool
                // is full.
                if (!mReusableBitmaps.contains(bitmap) && mReusableBitmaps.size() >= reusableSize) {
                    bitmap.recycle();
                } else {
                    mReusableBitmaps.add(bitmap);
                }
            }
        }
    }
}
