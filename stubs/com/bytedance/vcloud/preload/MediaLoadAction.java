// Stands in for the video preload SDK's com.bytedance.vcloud.preload.MediaLoadAction.
package com.bytedance.vcloud.preload;

/** What to do with a task: 0 start it, 1 stop it. */
public class MediaLoadAction {
    public final MediaLoadTask mTask;
    public final int mAction;

    public MediaLoadAction(MediaLoadTask task, int action) {
        mTask = task;
        mAction = action;
    }

    @Override
    public String toString() {
        return "MediaLoadAction{action=" + mAction + ", key=" + mTask.mMedia.getFileKey() + "}";
    }
}
