// Stands in for the video preload SDK's com.bytedance.vcloud.preload.MediaLoadTask.
package com.bytedance.vcloud.preload;

/** A load of a media: priority 0 plays, 1 preloads; status 0 and 1 are pending or running. */
public class MediaLoadTask {
    public IMediaLoadMedia mMedia;
    public int mPriority;
    public int mStatus;
    public float mLoadProgress;

    public MediaLoadTask(IMediaLoadMedia media, long loadSize, int priority) {
        mMedia = media;
        mPriority = priority;
    }
}
