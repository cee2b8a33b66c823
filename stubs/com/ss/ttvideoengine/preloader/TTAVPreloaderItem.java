// Stands in for the video engine SDK's com.ss.ttvideoengine.preloader.TTAVPreloaderItem.
package com.ss.ttvideoengine.preloader;

/** A preloaded video: the index of its Resolution. The stand-in hands out none. */
public class TTAVPreloaderItem {
    public int mResolution;
}
