/*
 * Contract for a video display view: surface access and release, video and container sizing,
 * full-screen state and transitions, screen-on control, and sensor-driven rotation switches.
 * CoreVideoView implements it and reports surface and full-screen events through the two callback
 * interfaces.
 */
package com.alvabex.common.videocore.core.mediaview.videoview;

import android.view.Surface;
import android.view.ViewGroup;

public interface IVideoView {

    boolean isUseSurfaceView();

    /**
     * 设置是否为根视图
     * @param isRoot
     */
    void setIsRoot(boolean isRoot);

    /**
     * 设置SurfaceView显示状态
     * @param visibility
     */
    void setSurfaceViewVisible(int visibility);

    /**
     * 获取已绑定的Surface状态
     */
    Surface getSurface();

    /**
     * 释放已绑定的Surface状态
     */
    void releaseSurface(boolean trueforce);

    /**
     * 设置视频宽高
     * @param videoWidth
     * @param videoHeight
     */
    void setVideoSize(int videoWidth, int videoHeight);

    /**
     * View宽度
     */
    int getVideoViewWidth();

    /**
     * View高度
     */
    int getVideoViewHeight();

    /**
     * 视频宽度
     */
    int getVideoWidth();

    /**
     * 视频高度
     */
    int getVideoHeight();

    /**
     * 容器宽高
     * @param containerWidth
     * @param containerHeight
     */
    void setContainerSize(final int containerWidth, final int containerHeight);

    /**
     * 设置正常播放时的view位置
     */
    void setNFVideoContainerPos(final int width, final int height, final int topMargin, final int leftMargin);

    /**
     * 设置全屏状态
     */
    void setFullScreen(boolean fullScreen);

    /**
     * 获取全屏状态
     */
    boolean isFullScreen();

    /**
     * In CoreVideoView, true keeps full-screen sizing in portrait screen dimensions and skips
     * requested orientation changes.
     */
    void setPortrait(boolean isPortrait);

    /**
     * 保持屏幕常亮状态
     */
    void keepScreenOn(boolean keep);

    void setVideoViewCallback(IVideoViewCallback videoViewCallback);
    void setFullScreenCallback(IVideoFullScreenCallback fullScreenCallback);

    void startTrack();
    void stopTrack();

    /**
     * 设置横竖屏旋转是否生效
     */
    void setRotateEnabled(boolean enable);
    boolean isRotateEnabled();

    /**
     * In CoreVideoView this switch gates only sensor readings, separately from setRotateEnabled,
     * and disabling it also drops a pending rotation.
     */
    void enableAutoRotate();
    void disableAutoRotate();

    void disablePortraitScreen(boolean disable);

    /**
     * 横屏
     */
    void enterFullScreen();

    /**
     * 竖屏
     */
    void exitFullScreen();

    void setVideoRootView(ViewGroup container);

}
