/*
 * Fans player lifecycle events out to monitors. Callers register IVideoControllerMonitor instances
 * into one shared container. Each on* method then takes a fresh iterator over that container and
 * invokes the matching callback on every monitor it yields, in the container's order. The
 * dispatcher adds no state or filtering of its own, so monitors see events in whatever order the
 * caller invokes these methods. A monitor that throws ends the loop, so later monitors miss that
 * event.
 */
package com.alvabex.common.videocore.core;

import com.bytedance.common.utility.collection.WeakContainer;
import com.alvabex.common.videocore.api.IVideoControllerMonitor;

import java.util.Iterator;

public class VideoStatusDispatcher<T> {
    private static final String TAG = "VideoStatusDispatcher";

    /**
     * The only state here; register and unregister change it, and every dispatch method iterates
     * it.
     */
    private WeakContainer<IVideoControllerMonitor<T>> mVideoControllerMonitors = new WeakContainer<>();

    public void registerVideoControllerMonitor(IVideoControllerMonitor<T> controllerMonitor) {
        mVideoControllerMonitors.add(controllerMonitor);
    }

    public void unregisterVideoControllerMonitor(IVideoControllerMonitor<T> controllerMonitor) {
        mVideoControllerMonitors.remove(controllerMonitor);
    }

    public void onVideoPrepared() {
        Iterator<IVideoControllerMonitor<T>> iterator = mVideoControllerMonitors.iterator();
        while (iterator.hasNext()) {
            IVideoControllerMonitor<T> monitor = iterator.next();
            monitor.onVideoPrepared();
        }
    }

    /**
     * The data source object and playTime are passed to every monitor unchanged.
     */
    public void onVideoSetDataSource(T t, long playTime) {
        Iterator<IVideoControllerMonitor<T>> iterator = mVideoControllerMonitors.iterator();
        while (iterator.hasNext()) {
            IVideoControllerMonitor<T> monitor = iterator.next();
            monitor.onVideoSetDataSource(t, playTime);
        }
    }

    public void onVideoPause() {
        Iterator<IVideoControllerMonitor<T>> iterator = mVideoControllerMonitors.iterator();
        while (iterator.hasNext()) {
            IVideoControllerMonitor<T> monitor = iterator.next();
            monitor.onVideoPause();
        }
    }

    public void onVideoResume() {
        Iterator<IVideoControllerMonitor<T>> iterator = mVideoControllerMonitors.iterator();
        while (iterator.hasNext()) {
            IVideoControllerMonitor<T> monitor = iterator.next();
            monitor.onVideoResume();
        }
    }

    /**
     * Monitors receive this as onVideoSeekToStart, a differently named callback, and the seek
     * position is relayed as given.
     */
    public void onVideoSeekStart(long position) {
        Iterator<IVideoControllerMonitor<T>> iterator = mVideoControllerMonitors.iterator();
        while (iterator.hasNext()) {
            IVideoControllerMonitor<T> monitor = iterator.next();
            monitor.onVideoSeekToStart(position);
        }
    }

    /**
     * Monitors receive this as onVideoSeekToEnd, which carries no position.
     */
    public void onVideoSeekComplete() {
        Iterator<IVideoControllerMonitor<T>> iterator = mVideoControllerMonitors.iterator();
        while (iterator.hasNext()) {
            IVideoControllerMonitor<T> monitor = iterator.next();
            monitor.onVideoSeekToEnd();
        }
    }

    public void onVideoRelease() {
        Iterator<IVideoControllerMonitor<T>> iterator = mVideoControllerMonitors.iterator();
        while (iterator.hasNext()) {
            IVideoControllerMonitor<T> monitor = iterator.next();
            monitor.onVideoRelease();
        }
    }

    /**
     * Replay clicks reach monitors as onReplay.
     */
    public void onClickReplay() {
        Iterator<IVideoControllerMonitor<T>> iterator = mVideoControllerMonitors.iterator();
        while (iterator.hasNext()) {
            IVideoControllerMonitor<T> monitor = iterator.next();
            monitor.onReplay();
        }
    }

    /**
     * Both times are relayed as given, with no checks or conversion.
     */
    public void onPlayTime(long currentPlayTime, long totalTime) {
        Iterator<IVideoControllerMonitor<T>> iterator = mVideoControllerMonitors.iterator();
        while (iterator.hasNext()) {
            IVideoControllerMonitor<T> monitor = iterator.next();
            monitor.onPlayTime(currentPlayTime, totalTime);
        }
    }

    public void onFullScreen(boolean fullScreen) {
        Iterator<IVideoControllerMonitor<T>> iterator = mVideoControllerMonitors.iterator();
        while (iterator.hasNext()) {
            IVideoControllerMonitor<T> monitor = iterator.next();
            monitor.onFullScreen(fullScreen);
        }
    }

    public void onPlayComplete() {
        Iterator<IVideoControllerMonitor<T>> iterator = mVideoControllerMonitors.iterator();
        while (iterator.hasNext()) {
            IVideoControllerMonitor<T> monitor = iterator.next();
            monitor.onPlayComplete();
        }
    }
}
