/*
 * Controller base that holds the media layout a subclass creates and the container it lives in.
 * initMediaLayout must run first: it builds the layout, hands its video view to the plugin
 * controller and tells plugins that the media view is ready. Later calls pass sizing, visibility,
 * full-screen and release through to the layout, and do nothing while it is null.
 */
package com.alvabex.common.videocore.core.videocontroller;

import android.content.Context;
import android.view.ViewGroup;

import com.alvabex.common.videocore.core.context.VideoBaseDataContext;
import com.alvabex.common.videocore.core.event.plugin.CommonPluginEvent;
import com.alvabex.common.videocore.core.mediaview.ICoreMediaLayout;
import com.alvabex.common.videocore.core.plugincore.IVideoPluginEvent;
import com.alvabex.common.videocore.core.videocontroller.base.PluginVideoController;

import java.lang.ref.WeakReference;

/**
 * 创建和管理MediaView的控制器
 */
public abstract class BaseVideoController<TMediaLayout extends ICoreMediaLayout, T, DataContext extends VideoBaseDataContext>

        extends PluginVideoController<T, DataContext> {

    protected ViewGroup mRootView;
    protected TMediaLayout mMediaViewLayout;
    /**
     * Held weakly so the controller does not keep the Context alive; getContext returns null once
     * it is collected.
     */
    private WeakReference<Context> mContextRef;

    public BaseVideoController(Class<DataContext> contextClass) {
        super(contextClass);
    }

    /**
     * 创建MediaView
     */
    public void initMediaLayout(Context context, ViewGroup mediaContainer) {
        mContextRef = new WeakReference<>(context);
        mRootView = mediaContainer;

        // The subclass must assign mMediaViewLayout here, because the next line dereferences it.
        createMediaViewLayout(context, mediaContainer);

        setVideoView(mMediaViewLayout.getVideoView());
       // Sent last, once the layout and video view are both set.
       notifyVideoPluginEvent(new CommonPluginEvent(IVideoPluginEvent.VIDEO_PLUGIN_EVENT_MEDIAVIEW_INIT));
    }

    @Override
    public void onSetFullScreen(boolean isFullScreen) {

        // The layout is updated before the plugin controller's own full-screen handling runs.
        if (mMediaViewLayout != null) {
            mMediaViewLayout.onFullScreen(isFullScreen);
        }

        super.onSetFullScreen(isFullScreen);
    }

    protected abstract void createMediaViewLayout(Context context, ViewGroup mediaContainer);

    public void showMediaView(ViewGroup rootView, boolean show) {
        if (mMediaViewLayout != null) {
            mMediaViewLayout.showMediaView(rootView, show);
        }
    }

    public void setVideoContainerSize(int width, int height) {
        if (mMediaViewLayout != null) {
            mMediaViewLayout.setVideoContainerSize(width, height);
        }
    }

    public void releaseMedia() {
        super.releaseMedia();
        if (mMediaViewLayout != null) {
            mMediaViewLayout.releaseMediaView();
        }
    }

    public void releaseMedia(boolean clearMediaLayout) {
        // With false, the media is released but the layout is kept; releaseMedia() with no
        // argument always clears both.
        super.releaseMedia();
        if (clearMediaLayout) {
            if (mMediaViewLayout != null) {
                mMediaViewLayout.releaseMediaView();
            }
        }
    }

    public Context getContext() {
        if (!isContextValid()) {
            return null;
        }
        return mContextRef.get();
    }

    protected boolean isContextValid() {
        return mContextRef != null && mContextRef.get() != null;
    }
}
