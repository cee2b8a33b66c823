// Stands in for the network lib's http.util.TaskInfo: lets a caller cancel a download.
package com.bytedance.frameworks.baselib.network.http.util;

public class TaskInfo {
    private volatile boolean mCanceled;

    public void setCanceled() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }
}
