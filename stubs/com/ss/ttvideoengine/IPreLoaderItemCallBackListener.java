// Stands in for the video engine SDK's com.ss.ttvideoengine.IPreLoaderItemCallBackListener.
package com.ss.ttvideoengine;

public interface IPreLoaderItemCallBackListener {
    void preloadItemInfo(PreLoaderItemCallBackInfo info);
}
