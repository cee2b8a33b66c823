// Stands in for the Cronet fork's CronetDependManager: keeps the app's adapter. Cronet is not
// used (requests go through okhttp), so nothing asks the adapter yet.
package org.chromium;

import com.bytedance.ttnet.cronet.AbsCronetDependAdapter;

public final class CronetDependManager {
    private static final CronetDependManager INSTANCE = new CronetDependManager();

    private volatile AbsCronetDependAdapter mAdapter;

    private CronetDependManager() {
    }

    public static CronetDependManager inst() {
        return INSTANCE;
    }

    public void setAdapter(AbsCronetDependAdapter adapter) {
        mAdapter = adapter;
    }
}
