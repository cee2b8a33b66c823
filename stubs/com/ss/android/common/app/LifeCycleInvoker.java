// Stands in for the base SDK's app.LifeCycleInvoker: a page that tells monitors of its lifecycle.
package com.ss.android.common.app;

public interface LifeCycleInvoker {
    void registerLifeCycleMonitor(LifeCycleMonitor monitor);

    void unregisterLifeCycleMonitor(LifeCycleMonitor monitor);
}
