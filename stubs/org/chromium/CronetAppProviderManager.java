// Stands in for the Cronet fork's CronetAppProviderManager: keeps the app's adapter. Cronet is not
// used (requests go through okhttp), so nothing asks the adapter yet.
package org.chromium;

import com.bytedance.ttnet.cronet.AbsCronetDependAdapter;

public final class CronetAppProviderManager {
    private static final CronetAppProviderManager INSTANCE = new CronetAppProviderManager();

    private volatile AbsCronetDependAdapter mAdapter;

    private CronetAppProviderManager() {
    }

    public static CronetAppProviderManager inst() {
        return INSTANCE;
    }

    public void setAdapter(AbsCronetDependAdapter adapter) {
        mAdapter = adapter;
    }
}
