/*
 * Hosts a video rendering surface, sizes it to fit the video's aspect ratio, and switches between
 * inline and full-screen landscape playback when the device sensor reports a new orientation.
 * Surface lifecycle events from the inner view are forwarded to an IVideoViewCallback, and the
 * screen is kept on while a surface exists. While the view is attached to a window, orientation
 * readings from ScreenOrientationHelper are filtered and debounced through the handler. handleMsg
 * then decides whether to rotate, enter or exit full screen, and an IVideoFullScreenCallback can
 * intercept the switch. Video and container size setters store their values and recompute the
 * layout through calcPlayerSize.
 */
package com.alvabex.common.videocore.core.mediaview.videoview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.alvabex.common.videocore.R;
import com.alvabex.common.videocore.common.OnScreenOrientationChangedListener;
import com.alvabex.common.videocore.core.widget.SSSurfaceView;
import com.alvabex.common.videocore.core.widget.TextureVideoView;
import com.alvabex.common.videocore.helper.ScreenOrientationHelper;
import com.alvabex.common.videocore.utils.VideoCommonUtils;
import com.alvabex.common.videocore.utils.VideoImmersedUtils;
import com.alvabex.common.videocore.utils.VideoUIUtils;

public class CoreVideoView extends RelativeLayout implements IVideoView, SurfaceHolder.Callback, TextureView.SurfaceTextureListener, WeakHandler.IHandler {
    private static final String TAG = "CoreVideoView";
    /**
     * Message code for a debounced sensor orientation; arg1 carries the ActivityInfo orientation
     * value.
     */
    private final int MSG_VIDEO_SENSOR_ROTATE = 1;
    private View mVideoTextureView;
    private ViewGroup mVideoRootView;
    private boolean mIsUseSurfaceView = false;
    /**
     * Delivers messages to handleMsg and also runs the delayed runnables that clear
     * mBanMultiRotate.
     */
    private WeakHandler mHandler = new WeakHandler(this);
    private boolean mIsFullScreen = false;
    private boolean mIsPortrait = false;
    private boolean mIsRotateEnabled = true;
    // switched by enableAutoRotate() / disableAutoRotate()
    private boolean mTempRotateEnabled = true;
    private boolean mIsDisablePortraitScreen = false;
    /**
     * True for 300 ms after this view requests an orientation, so the sensor listener ignores
     * readings while that rotation settles.
     */
    private boolean mBanMultiRotate = false;
    private int mNormalTopMargin = 0;
    private int mNormalLeftMargin = 0;
    private int mNormalWidth = 0;
    private int mNormalHeight = 0;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mContainerWidth;
    private int mContainerHeight;
    private Rect mRootViewMarginRect = new Rect();
    private boolean mIsRoot = true;
    private IVideoViewCallback mVideoViewCallback;
    private IVideoFullScreenCallback mFullScreenCalback;
    private ScreenOrientationHelper mScreenOrientationHelper;
    //const value
    private int mScreenWidth, mScreenHeight;

    public CoreVideoView(Context context) {
        this(context, null);
    }

    public CoreVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoreVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The portrait screen size is read once here; calcPlayerSize swaps the two values for
        // landscape full screen.
        mScreenWidth = VideoUIUtils.getScreenPortraitWidth(context);
        mScreenHeight = VideoUIUtils.getScreenPortraitHeight(context);
        mScreenOrientationHelper = new ScreenOrientationHelper(getContext());
        initViews(context);
    }

    private void initViews(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.video_media_view, this);
        if (mIsUseSurfaceView) {
            ViewStub viewStub = (ViewStub) root.findViewById(R.id.surface_view_stub);
            viewStub.inflate();
            mVideoTextureView = root.findViewById(R.id.surface_view);
        } else {
            mVideoTextureView = root.findViewById(R.id.texture_video);
        }
        if (mVideoTextureView != null) {
            // Registers this view as the surface listener, so surface creation and destruction
            // reach the forwarding methods below.
            if (mVideoTextureView instanceof SSSurfaceView) {
                ((SSSurfaceView) mVideoTextureView).getHolder().addCallback(this);
            } else if (mVideoTextureView instanceof TextureVideoView) {
                ((TextureVideoView) mVideoTextureView).setSurfaceTextureListener(this);
            }
        }
    }

    @Override
    public boolean isUseSurfaceView() {
        return mIsUseSurfaceView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Orientation tracking is tied to window attachment, so a detached view stops receiving
        // sensor callbacks.
        setTrackOrientation(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setTrackOrientation(false);
    }

    @Override
    public void setIsRoot(boolean isRoot) {
        mIsRoot = isRoot;
    }

    @Override
    public void setSurfaceViewVisible(int visibility) {
        if (mVideoTextureView != null) {
            mVideoTextureView.setVisibility(visibility);
        }
    }

    @Override
    public Surface getSurface() {
        // Only a TextureVideoView exposes a Surface here; any other rendering view gives null.
        if (mVideoTextureView instanceof TextureVideoView) {
            return ((TextureVideoView) mVideoTextureView).getSurface();
        }
        return null;
    }

    @Override
    public void releaseSurface(boolean release) {
        if (mVideoTextureView instanceof TextureVideoView) {
            ((TextureVideoView) mVideoTextureView).releaseSurface(release);
        }
    }

    @Override
    public void startTrack() {
        if (mScreenOrientationHelper != null) {
            mScreenOrientationHelper.startTrack();
        }
    }

    @Override
    public void stopTrack() {
        if (mScreenOrientationHelper != null) {
            mScreenOrientationHelper.stopTrack();
        }
    }

    /**
     * Applies calcPlayerSize to the rendering view's layout params. A null result (unknown video
     * size or no usable width) keeps the current size.
     */
    private void updateVideoSize() {
        if (mVideoTextureView == null) {
            return;
        }
        Pair<Integer, Integer> playerSize = calcPlayerSize();
        ViewGroup.LayoutParams params = mVideoTextureView.getLayoutParams();
        if (params != null && playerSize != null) {
            params.width = (playerSize.first);
            params.height = (playerSize.second);
            mVideoTextureView.setLayoutParams(params);
        }
    }

    /**
     * Same as above, but fits into the given box instead of the screen, container or parent size.
     */
    public void updateVideoSize(int width, int height) {
        if (mVideoTextureView == null) {
            return;
        }
        Pair<Integer, Integer> playerSize = calcPlayerSize(width, height);
        ViewGroup.LayoutParams params = mVideoTextureView.getLayoutParams();
        if (params != null && playerSize != null) {
            params.width = (playerSize.first);
            params.height = (playerSize.second);
            mVideoTextureView.setLayoutParams(params);
        }
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public int getVideoViewWidth() {
        return (mVideoTextureView != null ? mVideoTextureView.getWidth() : 0);
    }

    @Override
    public int getVideoViewHeight() {
        return (mVideoTextureView != null ? mVideoTextureView.getHeight() : 0);
    }

    @Override
    public void setVideoSize(final int videoWidth, final int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;

        updateVideoSize();
    }

    @Override
    public void setContainerSize(final int containerWidth, final int containerHeight) {
        mContainerWidth = containerWidth;
        mContainerHeight = containerHeight;

        updateVideoSize();
    }

    @Override
    public void setNFVideoContainerPos(final int width, final int height, final int topMargin,
                                       final int leftMargin) {
        mNormalWidth = width;
        mNormalHeight = height;
        mNormalTopMargin = topMargin;
        mNormalLeftMargin = leftMargin;
    }

    /**
     * Only a real change of the flag notifies both callbacks. Passing the current value again just
     * recomputes the size, so this doubles as a layout refresh.
     */
    @Override
    public void setFullScreen(boolean fullScreen) {
        if(mIsFullScreen != fullScreen){
            mIsFullScreen = fullScreen;
            if (mVideoViewCallback != null) {
                mVideoViewCallback.onSetFullScreen(fullScreen);
            }
            if (mFullScreenCalback != null) {
                mFullScreenCalback.onSetFullScreen(fullScreen);
            }
        } else {
            updateVideoSize();
        }
    }

    @Override
    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    @Override
    public void setPortrait(boolean isPortrait){
        mIsPortrait = isPortrait;
    }

    @Override
    public void keepScreenOn(final boolean keep) {
        if (mVideoTextureView != null) {
            Logger.d("EndPatch", "setKeepScreenOn#" + String.valueOf(keep));
            mVideoTextureView.setKeepScreenOn(keep);
        }
    }

    @Override
    public void setVideoViewCallback(IVideoViewCallback videoViewCallback) {
        mVideoViewCallback = videoViewCallback;
    }

    @Override
    public void setFullScreenCallback(IVideoFullScreenCallback fullScreenCallback) {
        mFullScreenCalback = fullScreenCallback;
    }

    @Override
    public void setRotateEnabled(boolean enable) {
        mIsRotateEnabled = enable;

        if(!mIsRotateEnabled && mHandler != null){
            mHandler.removeMessages(MSG_VIDEO_SENSOR_ROTATE);
        }
    }

    @Override
    public boolean isRotateEnabled(){
        return mIsRotateEnabled;
    }

    @Override
    public void disableAutoRotate(){
        Logger.d(TAG, "disableAutoRotate");
        mTempRotateEnabled = false;
        if(mHandler != null){
            mHandler.removeMessages(MSG_VIDEO_SENSOR_ROTATE);
        }
    }

    @Override
    public void enableAutoRotate(){
        Logger.d(TAG, "enableAutoRotate");
        mTempRotateEnabled = true;
    }

    @Override
    public void disablePortraitScreen(boolean disable){
        mIsDisablePortraitScreen = disable;
    }

    /**
     * Prefers reverse landscape only when the helper last saw reverse landscape; otherwise it uses
     * normal landscape. requestOrienation must run before the flag flips, because it reads
     * isFullScreen to choose between hiding the system bars and restoring them.
     */
    @Override
    public void enterFullScreen() {
        if (isFullScreen()) {
            return;
        }

        boolean landscape = true;
        if(mScreenOrientationHelper != null){
            landscape = ( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE == mScreenOrientationHelper.peekLastOrientation() ? false:true);
        }

        int         reqOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        if (! landscape) {
            reqOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        requestOrienation(reqOrientation);
        setFullScreen(true);
    }

    /**
     * Unlike enterFullScreen there is no early return. An orientation is requested only when
     * switching into full screen; leaving full screen only updates the flag and never requests
     * portrait.
     */
    public void updateFullScreenView(boolean fullscreen){
        if(fullscreen && mIsFullScreen != fullscreen) {
            boolean landscape = true;
            if(mScreenOrientationHelper != null){
                landscape = (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE == mScreenOrientationHelper.peekLastOrientation() ? false:true);
            }

            int reqOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            if (!landscape) {
                reqOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
            requestOrienation(reqOrientation);
        }
        setFullScreen(fullscreen);
    }

    @Override
    public void exitFullScreen() {
        if (! isFullScreen()) {
            return;
        }

        // Still full screen at this point, so requestOrienation restores the system bars before
        // the flag is cleared.
        requestOrienation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setFullScreen(false);
    }

    @Override
    public void setVideoRootView(ViewGroup container) {
        mVideoRootView = container;
    }

    @Override
    public void handleMsg(Message msg) {

        // Runs 300 ms after the last accepted sensor reading; the rotate setting and current
        // orientation are checked again because they can change during the delay.
        if (msg.what == MSG_VIDEO_SENSOR_ROTATE) {
            int orientation = msg.arg1;

            if (! isRotateEnabled() || (orientation == getCurrentOrientation())|| orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                return;
            }

            // Portrait leaves full screen unless the hook returns true; an inline view stays as it
            // is.
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                if (isFullScreen()) {
                    boolean handled = false;
                    if (mFullScreenCalback != null) {
                        handled = mFullScreenCalback.hookFullScreen(false);
                    }
                    if (!handled) {
                        exitFullScreen();
                    }
                }
                return;
            }

            // Any other orientation is treated as landscape. In full screen only the direction
            // changes; otherwise full screen is entered unless the hook intercepts.
            if (isFullScreen()) {
                requestOrientationWithScreen(orientation);
            } else {
                boolean handled = false;
                if (mFullScreenCalback != null) {
                    handled = mFullScreenCalback.hookFullScreen(true);
                }
                if (!handled) {
                    enterFullScreen();
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Screen-on is switched on here and off again when the surface is destroyed.
        keepScreenOn(true);
        if (mVideoViewCallback != null) {
            mVideoViewCallback.surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        keepScreenOn(false);
        if (mVideoViewCallback != null) {
            mVideoViewCallback.surfaceDestroyed(holder);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        keepScreenOn(true);
        if (mVideoViewCallback != null) {
            mVideoViewCallback.textureViewCreated(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        keepScreenOn(false);
        if (mVideoViewCallback != null) {
            mVideoViewCallback.textureViewDestroyed(surface);
        }
        // Returning true lets the TextureView release the SurfaceTexture. When needKeepSurface is
        // set, false is returned and the texture stays alive for its owner.
        return !((mVideoTextureView instanceof TextureVideoView)
                && ((TextureVideoView) mVideoTextureView).needKeepSurface());
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public boolean isPortrait() {
        return mIsPortrait;
    }

    public Pair<Integer, Integer> calcPlayerSize() {
        return calcPlayerSize(isFullScreen());
    }

    /**
     * Fits the video inside a box while keeping its aspect ratio. The box is the full screen
     * (swapped to landscape unless portrait), else the container size if both sides are set, else
     * the parent's current size. It tries full width first and falls back to full height if that
     * is too tall. Example: a 1920x1080 video in a 2340x1080 landscape screen gives height 1316 >
     * 1080, so width becomes 1920 and the result is 1920x1080. Returns null when the video size is
     * unknown or the box has no width.
     */
    public Pair<Integer, Integer> calcPlayerSize(boolean fullscreen) {
        int width = 0;
        int height = 0;
        if (fullscreen) {
            if (isPortrait()) {
                width = mScreenWidth;
                height = mScreenHeight;
            } else {
                width = mScreenHeight;
                height = mScreenWidth;
            }
        } else {
            if (mContainerWidth != 0 && mContainerHeight != 0) {
                width = mContainerWidth;
                height = mContainerHeight;
            } else if (getParent() != null && getParent() instanceof View) {
                width = ((View) getParent()).getWidth();
                height = ((View) getParent()).getHeight();
            }
        }
        if (mVideoHeight > 0 && mVideoWidth > 0) {
            if (width <= 0) {
                return null;
            }
            // Float math is truncated toward zero. A 1920x1080 video in a 1080x608 container gives
            // 607, which fits, so the result is 1080x607.
            int newHeight = (int) ((float) mVideoHeight * ((float) width / (float) mVideoWidth));
            // A box height of 0 gives newWidth 0 and a 0x0 result rather than null.
            if (newHeight > height) {
                int newWidth = (int) ((float) mVideoWidth * ((float) height / (float) mVideoHeight));
                return Pair.create(newWidth, height);
            }
            return Pair.create(width, newHeight);
        }
        return null;
    }

    public Pair<Integer, Integer> calcPlayerSize(int width, int height) {
        if (mVideoHeight > 0 && mVideoWidth > 0) {
            if (width <= 0) {
                return null;
            }
            int newHeight = (int) ((float) mVideoHeight * ((float) width / (float) mVideoWidth));
            if (newHeight > height) {
                int newWidth = (int) ((float) mVideoWidth * ((float) height / (float) mVideoHeight));
                return Pair.create(newWidth, height);
            }
            return Pair.create(width, newHeight);
        }
        return null;
    }

    /**
     * The listener is added before tracking starts, and tracking stops before the listener is
     * removed.
     */
    private void setTrackOrientation(boolean add){
        if(mScreenOrientationHelper != null){
            if(add) {
                mScreenOrientationHelper.addOnScreenOrientationChangedListener(mOrientationListener);
                mScreenOrientationHelper.startTrack();
            }else {
                mScreenOrientationHelper.stopTrack();
                mScreenOrientationHelper.removeOnScreenOrientationChangedListener(mOrientationListener);
            }
        }
    }

    /**
     * Filters raw sensor orientations and debounces the accepted ones into
     * MSG_VIDEO_SENSOR_ROTATE. Readings dropped as unspecified, reverse portrait, blocked portrait
     * or unchanged also cancel any pending message. The early returns for the rotate switches and
     * the 300 ms ban do not cancel it.
     */
    private OnScreenOrientationChangedListener mOrientationListener = new OnScreenOrientationChangedListener() {
        @Override
        public void onScreenOrientationChanged(int orientation) {
            Logger.d(TAG, "onScreenOrientationChanged");
            if (!mTempRotateEnabled || mBanMultiRotate) {
                return;
            }

            if (!isRotateEnabled()) {
                return;
            }

            // In ActivityInfo, -1 is unspecified and 9 is reverse portrait.
            if( (orientation == -1) || (orientation == 9) ){ //期望只有横竖两个方向.
                mHandler.removeMessages(MSG_VIDEO_SENSOR_ROTATE);
                return;
            }
            if (mIsDisablePortraitScreen) {
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    mHandler.removeMessages(MSG_VIDEO_SENSOR_ROTATE);
                    return;
                }
            }

            int currentOrientation = getCurrentOrientation();
            if (orientation == currentOrientation) {
                mHandler.removeMessages(MSG_VIDEO_SENSOR_ROTATE);
                return;
            }

            // with system auto-rotate off, only switch between the two landscape directions
            boolean condition = true;
            // Example: current landscape and sensor reverse landscape gives true. Current portrait
            // and sensor landscape gives false, so nothing is posted.
            if(mScreenOrientationHelper != null && !mScreenOrientationHelper.isSystemAutoRotateEnabled()) {
                condition = ((currentOrientation==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        ||currentOrientation==ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                        && (orientation==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        ||orientation==ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE));
            }
            if(condition) {
                // Each new reading replaces the pending one, so only a reading held for 300 ms
                // reaches handleMsg.
                mHandler.removeMessages(MSG_VIDEO_SENSOR_ROTATE);
                mHandler.sendMessageDelayed(Message.obtain(mHandler,MSG_VIDEO_SENSOR_ROTATE, orientation, 0), 300);
            }
        }
    };

    /**
     * Maps the display rotation to ActivityInfo values: 0 to portrait, 1 to landscape, 2 to
     * reverse portrait, 3 to reverse landscape. Returns -1 when the view has no activity or window
     * manager.
     */
    private int getCurrentOrientation() {
        Activity activity = VideoCommonUtils.getViewAttachedActivity(this);
        WindowManager windowManager = (activity != null ? activity.getWindowManager():null);
        if(windowManager == null){
            return -1;
        }
        int rotation = windowManager.getDefaultDisplay().getRotation();
        switch (rotation){ // Surface.ROTATION_0:Surface.ROTATION_90:Surface.ROTATION_180:Surface.ROTATION_270:
            case 0:{
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            case 1: {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
            case 3:{
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
            case 2:{
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
            default: {
                return -1;
            }
        }
    }

    /**
     * Blocks sensor handling for 300 ms, then asks the activity for the orientation unless
     * portrait mode is set. It then toggles immersive mode from the state before setFullScreen
     * runs: not yet full screen enters it, and full screen exits it. A null activity makes
     * setRequestedOrientation throw, and the catch absorbs that.
     */
    private void requestOrienation(final int orientation) {
        mBanMultiRotate = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBanMultiRotate = false;
            }
        }, 300);

        Activity activity = VideoCommonUtils.getViewAttachedActivity(this);

        if (!isPortrait()) {
            try {
                activity.setRequestedOrientation(orientation);
            } catch (Throwable t){

            }
        }

        // set full screen mode
        if (!isFullScreen()) {
            VideoImmersedUtils.enterFullScreenHideNavigation(activity);
        } else {
            VideoImmersedUtils.exitFullScreen(activity);
        }
    }

    /**
     * Used while already in full screen to switch landscape direction; unlike requestOrienation it
     * keeps immersive mode on when the flag is set.
     */
    private void requestOrientationWithScreen(final int orientation) {
        mBanMultiRotate = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBanMultiRotate = false;
            }
        }, 300);

        Activity activity = VideoCommonUtils.getViewAttachedActivity(this);

        if (!isPortrait()) {
            try {
                activity.setRequestedOrientation(orientation);
            } catch (Throwable t){

            }
        }

        // set full screen mode
        if (isFullScreen()) {
            VideoImmersedUtils.enterFullScreenHideNavigation(activity);
        } else {
            VideoImmersedUtils.exitFullScreen(activity);
        }
    }
}
