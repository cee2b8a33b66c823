// Stands in for the video engine SDK's com.ss.ttvideoengine.PreLoaderItemCallBackInfo.
package com.ss.ttvideoengine;

import com.ss.ttvideoengine.utils.Error;

/** What a preload task reports: its kind of report and, for a failure, the error. */
public class PreLoaderItemCallBackInfo {
    public Error preloadError;
    int key;

    public int getKey() {
        return key;
    }
}
