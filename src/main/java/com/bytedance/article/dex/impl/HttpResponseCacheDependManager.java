/*
 * Forwards HTTP response cache installation to an IHttpResponseCacheDepend adapter. A lazily
 * created singleton tries to load the adapter by reflection the first time inst() is called.
 * setAdapter can replace the adapter at any time, and install does nothing while no adapter is
 * held.
 */
package com.bytedance.article.dex.impl;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.article.dex.IHttpResponseCacheDepend;

import java.io.File;
import java.io.IOException;

public class HttpResponseCacheDependManager implements IHttpResponseCacheDepend {

    private static Singleton<HttpResponseCacheDependManager> sInstance = new Singleton<HttpResponseCacheDependManager>() {
        @Override
        protected HttpResponseCacheDependManager create() {
            // create runs only once per Singleton, on the first get(), so the reflective lookup in
            // inject happens at most once for the shared instance.
            HttpResponseCacheDependManager httpResponseCache = new HttpResponseCacheDependManager();

            httpResponseCache.inject();

            return httpResponseCache;
        }

    };

    private static final String ADAPTER_CLASS = "com.ss.android.dex.party.httpresponsecache.HttpResponseCacheDependAdapter";

    private IHttpResponseCacheDepend mHttpResponseCacheDependAdapter;

    public static HttpResponseCacheDependManager inst() {
        return sInstance.get();
    }

    public HttpResponseCacheDependManager() {

    }

    public void setAdapter(IHttpResponseCacheDepend adapter) {
        mHttpResponseCacheDependAdapter = adapter;
    }

    // Loads the adapter reflectively if none has been set.
    private void inject() {
        if (mHttpResponseCacheDependAdapter == null) {
            boolean isClassEmpty = TextUtils.isEmpty(ADAPTER_CLASS);

            if (isClassEmpty) {
                return;
            }

            try {
                Class<?> clazz = Class.forName(ADAPTER_CLASS);
                Object obj = clazz.newInstance();
                // If the loaded class does not implement the interface, the field stays null and
                // install becomes a no-op.
                if (obj instanceof IHttpResponseCacheDepend) {
                    mHttpResponseCacheDependAdapter = (IHttpResponseCacheDepend) obj;
                }
            } catch (Throwable t) {
                Log.d("DexParty", "load HttpResponseCacheDependManager exception: " + t);
            }
        }
    }

    @Override
    public void install(File directory, long maxSize) throws IOException {
        // The field is read once into a local, so the null check and the call use the same
        // reference even if setAdapter runs concurrently.
        IHttpResponseCacheDepend adapter = mHttpResponseCacheDependAdapter;
        if (adapter != null) {
            adapter.install(directory, maxSize);
        }
    }

    public static abstract class Singleton<T> {

        /**
         * Being volatile lets the double-checked locking in get publish a fully constructed
         * instance to other threads.
         */
        private volatile T mInstance;

        public final T get() {
            if (mInstance == null) {
                synchronized (this) {
                    // A second check under the lock stops two threads that both saw null from each
                    // calling create.
                    if (mInstance == null) {
                        mInstance = create();
                    }
                }
            }

            return mInstance;
        }

        protected abstract T create();
    }
}
