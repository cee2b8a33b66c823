// Stands in for the base SDK's app.LifeCycleMonitor: a page's lifecycle callbacks; Stub ignores
// them all.
package com.ss.android.common.app;

public interface LifeCycleMonitor {
    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    class Stub implements LifeCycleMonitor {
        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy() {
        }
    }
}
