// Stands in for the video preload SDK's com.bytedance.vcloud.preload.IMediaLoadMedia.
package com.bytedance.vcloud.preload;

/** A video that may be preloaded. */
public interface IMediaLoadMedia {
    String getPlaySourceId();

    String getFileKey();

    long getDownloadSize();
}
