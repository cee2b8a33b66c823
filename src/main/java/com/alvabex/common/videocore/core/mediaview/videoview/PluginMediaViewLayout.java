/*
 * Hosts an inflated video layout (a video root with the core video view, plus main and extend
 * plugin containers) and moves it between parents and between normal and fullscreen sizes.
 * showMediaView detaches the layout and re-adds it to a given parent, while releaseMediaView hides
 * and detaches it. setVideoContainerSize stores the normal size and pushes it through
 * setMediaRootSize to the inner root, the outer root and the video view. onFullScreen either snaps
 * layout params (adjustViewSize) or, when the video view reports portrait, runs a 300 ms
 * animation. Entering fullscreen saves the root's and the parent's margins and sizes into fields
 * that exiting restores, so enter and exit calls must alternate.
 */
package com.alvabex.common.videocore.core.mediaview.videoview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bytedance.common.utility.UIUtils;
import com.alvabex.common.videocore.R;
import com.alvabex.common.videocore.api.PortraitFullScreenAnimListener;
import com.alvabex.common.videocore.api.VideoCoreContext;
import com.alvabex.common.videocore.core.mediaview.ICoreMediaLayout;
import com.alvabex.common.videocore.core.videocontroller.VideoLogger;
import com.alvabex.common.videocore.core.widget.compat.OnWindowFocusChangeListener;
import com.alvabex.common.videocore.core.widget.compat.RelativeLayoutCompat;
import com.alvabex.common.videocore.utils.VideoCommonUtils;
import com.alvabex.common.videocore.utils.VideoImmersedUtils;

import java.lang.ref.WeakReference;

public class PluginMediaViewLayout implements ICoreMediaLayout {
    /**
     * Inflated without a parent, so it has no layout params until a parent adds it; the fullscreen
     * code casts its params to MarginLayoutParams, so the parent it lives in must supply
     * margin-capable params.
     */
    private View mSelfRootView;
    /**
     * Kept from the constructor and only handed back by getRootView; attaching goes through the
     * parent passed to showMediaView instead.
     */
    private ViewGroup mRootView;
    private Context mContext;
    /**
     * Inner container that setMediaRootSize resizes; entering portrait fullscreen sets it to
     * MATCH_PARENT in both directions.
     */
    private RelativeLayout mVideoRootView;
    /**
     * Normal (non-fullscreen) container size set by setVideoContainerSize; exiting fullscreen
     * resizes back to these values.
     */
    private int mVideoContainerHeight;
    private int mVideoContainerWidth;
    /**
     * Read once in the constructor; the portrait animation uses the height as the fullscreen
     * container height.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Snapshot of the root's margins and size taken by adjustSelfRootSize on entering fullscreen
     * and written back on exit; all zero until the first enter.
     */
    private int mNormalTopMargin = 0;
    private int mNormalLeftMargin = 0;
    private int mNormalWidth = 0;
    private int mNormalHeight = 0;
    /**
     * Parent's margins saved on entering fullscreen, when they are zeroed, and restored on exit.
     */
    private Rect mRootViewMarginRect = new Rect();
    /**
     * Held weakly so this layout does not keep the listener alive; while it is reachable, it
     * receives the animated top margin instead of the root's params.
     */
    private WeakReference<PortraitFullScreenAnimListener> portraitFullScreenAnimListener;
    private CoreVideoView mCoreVideoView;
    /**
     * At most one transition runs; resetFullscreenTransitionAnimator finishes the previous one
     * before a new one is built.
     */
    private ValueAnimator mFullscreenTransitionAnimator;
    /**
     * Fetched lazily on the first portrait transition while it is still zero or less.
     */
    int mStatusBarHeight;
    float dis;
    /**
     * Set only on entering: the video view's on-screen top (visible-rect bottom minus its height).
     * The animation slides the top margin from it to 0 and back, so exiting reuses the value of
     * the last enter.
     */
    float preTransForFull;
    private RelativeLayout mPluginMainContainer, mPluginExtendContainer;

    /**
     * Screen metrics are captured before inflating, so every view reference is ready as soon as
     * construction returns.
     */
    public PluginMediaViewLayout(Context context, ViewGroup rootView) {
        mRootView = rootView;
        mContext = context;
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;
        initViews(context);
    }

    /**
     * Null both when no listener was set and when the weak reference has been cleared.
     */
    public PortraitFullScreenAnimListener getPortraitFullScreenAnimListener() {
        if (portraitFullScreenAnimListener != null) {
            return portraitFullScreenAnimListener.get();
        }
        return null;
    }

    public void setPortraitFullScreenAnimListener(PortraitFullScreenAnimListener portraitFullScreenAnimListener) {
        this.portraitFullScreenAnimListener = new WeakReference<>(portraitFullScreenAnimListener);
    }

    public View getMediaView() {
        return mSelfRootView;
    }

    public ViewGroup getRootView() {
        return mRootView;
    }

    /**
     * Null until the root is attached to a parent that gave it FrameLayout params.
     */
    public FrameLayout.LayoutParams getLayoutParams() {
        if (null != mSelfRootView && mSelfRootView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            return (FrameLayout.LayoutParams) mSelfRootView.getLayoutParams();
        }
        return null;
    }

    public void setRootLayoutParams(ViewGroup.LayoutParams params) {
        if (mSelfRootView != null) {
            mSelfRootView.setLayoutParams(params);
        }
    }

    /**
     * Zero and negative values other than MATCH_PARENT or WRAP_CONTENT leave that dimension
     * unchanged. The outer root only takes the width, and only MATCH_PARENT or a positive value;
     * its height is untouched. The video view is then told the stored container size, not the
     * arguments, so a (-1, -1) fullscreen call still reports the saved normal size.
     */
    public void setMediaRootSize(int width, int height) {

        if (null == mVideoRootView) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mVideoRootView.getLayoutParams();
        if (layoutParams == null) {
            VideoLogger.writeVideoLog("VideoContainer setLayoutParams Failed", false);
            return;
        }
        if (width == ViewGroup.LayoutParams.MATCH_PARENT || width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            layoutParams.width = width;
        } else if (width > 0) {
            layoutParams.width = width;
        }
        if (height == ViewGroup.LayoutParams.MATCH_PARENT || height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            layoutParams.height = height;
        } else if (height > 0) {
            layoutParams.height = height;
        }
        mVideoRootView.setLayoutParams(layoutParams);

        // Null while the root has never been added to a parent, since it was inflated without one;
        // the inner size is already applied by then.
        ViewGroup.LayoutParams layoutParamsFather = mSelfRootView.getLayoutParams();
        if (layoutParamsFather == null) {
            VideoLogger.writeVideoLog("VideoContainer setLayoutParams Failed", false);
            return;
        }
        if (width == ViewGroup.LayoutParams.MATCH_PARENT || width > 0) {
            layoutParamsFather.width = width;
        }
        mSelfRootView.setLayoutParams(layoutParamsFather);

        if (getVideoView() != null) {
            getVideoView().setContainerSize(getVideoContainerWidth(), getVideoContainerHeight());
        }
    }

    public void setVisibility(int visibility) {
        UIUtils.setViewVisibility(getMediaView(), visibility);
    }

    public boolean isVisible() {
        // No null check; the constructor always sets mSelfRootView.
        return mSelfRootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showMediaView(ViewGroup parent, boolean visible) {
        if (getMediaView() != null) {
            getMediaView().setVisibility(View.VISIBLE);
        }
        changeMediaViewRoot(parent, visible);
    }

    public boolean isAnimating() {
        return false;
    }

    @Override
    public void releaseMediaView() {
        setVisibility(View.GONE);
        UIUtils.detachFromParent(getMediaView());
    }


    /**
     * Inflated with a null parent, so no layout params are generated here. The lookups expect
     * these ids in the layout, and setVideoRootView is called on the result at once.
     */
    protected void initViews(Context context) {
        mSelfRootView = getInflater(context).inflate(R.layout.plugin_media_view_layout, null);
        mVideoRootView = mSelfRootView.findViewById(R.id.plugin_video_root_view);
        mCoreVideoView = mSelfRootView.findViewById(R.id.plugin_video_media_view);
        mPluginMainContainer = mSelfRootView.findViewById(R.id.plugin_video_plugin_root);
        mPluginExtendContainer = mSelfRootView.findViewById(R.id.plugin_video_extend_root);
        mCoreVideoView.setVideoRootView((ViewGroup) mSelfRootView);

        // Only a RelativeLayoutCompat root gets the focus hook. While fullscreen, losing window
        // focus re-adds FLAG_FULLSCREEN to the attached activity's window; a missing or finishing
        // activity is skipped.
        if (mSelfRootView instanceof RelativeLayoutCompat) {
            ((RelativeLayoutCompat) mSelfRootView).addOnWindowFocusChangeListener(new OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    if (mCoreVideoView.isFullScreen() && !hasFocus) {
                        Activity activity = VideoCommonUtils.getViewAttachedActivity(mSelfRootView);
                        if (activity != null && !activity.isFinishing()) {
                            Window window = activity.getWindow();
                            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                    }
                }

            });
        }
    }

    @Override
    public IVideoView getVideoView() {
        return mCoreVideoView;
    }

    /**
     * Needs MarginLayoutParams on the root and a parent view. Only entering takes the snapshot, so
     * two enters in a row would save MATCH_PARENT and zero margins as the normal state, and an
     * exit before any enter restores zeros.
     */
    private void adjustSelfRootSize(boolean isFullScreen) {
        ViewGroup.MarginLayoutParams selfParams = (ViewGroup.MarginLayoutParams) mSelfRootView.getLayoutParams();
        if (isFullScreen) {
            mNormalLeftMargin = selfParams.leftMargin;
            mNormalTopMargin = selfParams.topMargin;
            mNormalWidth = selfParams.width;
            mNormalHeight = selfParams.height;
        }

        if (isFullScreen) {
            selfParams.topMargin = 0;
            selfParams.leftMargin = 0;
            selfParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            selfParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            selfParams.topMargin = mNormalTopMargin;
            selfParams.leftMargin = mNormalLeftMargin;
            selfParams.width = mNormalWidth;
            selfParams.height = mNormalHeight;
        }
        mSelfRootView.setLayoutParams(selfParams);

        // The parent's margins are handled only when its own params carry margins; other parent
        // params are left alone in both directions.
        ViewGroup parentView = (ViewGroup) mSelfRootView.getParent();
        ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            // 全屏下清掉parentView的边距设置
            if (isFullScreen) {
                ViewGroup.MarginLayoutParams parentParams = (ViewGroup.MarginLayoutParams) layoutParams;
                mRootViewMarginRect.set(parentParams.leftMargin, parentParams.topMargin, parentParams.rightMargin, parentParams.bottomMargin);
                UIUtils.updateLayoutMargin((View) parentView, 0, 0, 0, 0);
            } else {
                UIUtils.updateLayoutMargin((View) parentView, mRootViewMarginRect.left, mRootViewMarginRect.top, mRootViewMarginRect.right, mRootViewMarginRect.bottom);
            }
        }
    }

    @Override
    public void onFullScreen(boolean isFullScreen) {
        // Animated by default; the portrait path treats animation=false as a snap.
        onFullScreen(isFullScreen, true);
    }

    @Override
    public void setVideoContainerSize(int width, int height) {
        // -1 (MATCH_PARENT) becomes the current display width in pixels. A zero or other negative
        // width drops the call; height is not checked. Example: (-1, 600) on a 1080 px wide
        // display stores 1080x600 and calls setMediaRootSize(1080, 600).
        if (width == -1) {
            width = mContext.getResources().getDisplayMetrics().widthPixels;
        }
        if (width <= 0) {
            return;
        }
        setVideoContainerWidth(width);
        setVideoContainerHeight(height);
        setMediaRootSize(getVideoContainerWidth(), getVideoContainerHeight());
    }

    public void onFullScreen(boolean isFullScreen, boolean animation) {
        // Portrait video goes through the transition path; any other case snaps sizes at once.
        if (isPortraitFullscreen()) {
            tryFullscreenTransitionAnimate(isFullScreen, animation);
        } else {
            adjustViewSize(isFullScreen);
        }
    }

    private boolean isPortraitFullscreen() {
        return mCoreVideoView != null && mCoreVideoView.isPortrait();
    }

    private void resetFullscreenTransitionAnimator() {
        if (mFullscreenTransitionAnimator != null) {
            // end() instead of cancel() so the old animator's end listener still writes its final
            // layout before a new transition starts.
            if (mFullscreenTransitionAnimator.isRunning()) {
                mFullscreenTransitionAnimator.end();
            }
            mFullscreenTransitionAnimator = null;
        }
    }

    private void tryFullscreenTransitionAnimate(boolean isFullScreen, boolean animation) {
        // Checked again because isPortrait may change between calls.
        if (isPortraitFullscreen()) {
            if (mStatusBarHeight <= 0) {
                mStatusBarHeight = UIUtils.getStatusBarHeight(mContext);
            }

            resetFullscreenTransitionAnimator();
            final CoreVideoView videoView = mCoreVideoView;
            Pair<Integer, Integer> playerSize = videoView.calcPlayerSize();
            final int fromVideoWidth = videoView.getVideoViewWidth();
            final int fromVideoHeight = videoView.getVideoViewHeight();
            // The container moves between the stored normal height and the screen height;
            // isFullScreen only swaps which end is the start.
            final int fromContainerHeight = isFullScreen ? this.getVideoContainerHeight() : this.mScreenHeight;
            // Without a computed player size the video keeps its current size and its scales are
            // 1.
            final int toVideoWidth = playerSize == null ? fromVideoWidth : playerSize.first;
            final int toVideoHeight = playerSize == null ? fromVideoHeight : playerSize.second;
            final int toContainerHeight = isFullScreen ? this.mScreenHeight : this.getVideoContainerHeight();
            // Float divisions, so a zero start size does not throw.
            float scaleVideoWidth = (float) toVideoWidth / fromVideoWidth;
            float scaleVideoHeight = (float) toVideoHeight / fromVideoHeight;
            float scaleContainerHeight = (float) toContainerHeight / fromContainerHeight;
            float oldRootHeight = this.mScreenHeight;
            // In an immersive layout the status bar is not subtracted from the top margin when
            // exiting.
            final boolean isLayoutImmersed = VideoImmersedUtils.isLayoutFullscreen(VideoCoreContext.getHostContext().getTopActivity());

            // Entering stretches the inner root first; the outer root is snapped to fullscreen
            // here only when animating, since the non-animated path does it inside adjustViewSize.
            if (isFullScreen) {
                Rect rect = new Rect();
                videoView.getGlobalVisibleRect(rect);
                preTransForFull = rect.bottom - fromVideoHeight;
                dis = (oldRootHeight - toVideoHeight) / 2;
                ViewGroup.LayoutParams layoutParams = mVideoRootView.getLayoutParams();
                if (layoutParams == null) {
                    VideoLogger.writeVideoLog("VideoContainer setLayoutParams Failed", false);
                    return;
                }
                layoutParams.width = -1;
                layoutParams.height = -1;
                mVideoRootView.setLayoutParams(layoutParams);
                if (animation) {
                    adjustSelfRootSize(isFullScreen);
                }
            }

            if (animation) {
                // Each frame derives every size from the fraction 0..1, so all values land exactly
                // on their targets at 1.
                mFullscreenTransitionAnimator = ValueAnimator.ofFloat(0, 1f);
                mFullscreenTransitionAnimator.setDuration(300);
                mFullscreenTransitionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();

                        ViewGroup.MarginLayoutParams rootViewParams = (ViewGroup.MarginLayoutParams) mSelfRootView.getLayoutParams();
                        int topMargin;
                        // Example with preTransForFull 300: entering goes 300 to 0, so the root
                        // starts where the video was and slides up. Exiting with a 72 px status
                        // bar, not immersed, goes -72 to 228.
                        if (isFullScreen) {
                            topMargin = (int) (preTransForFull * (1 - value));
                        } else {
                            topMargin = (int) (preTransForFull * value - (isLayoutImmersed ? 0 : mStatusBarHeight));
                        }

                        PortraitFullScreenAnimListener listener = null;
                        if (portraitFullScreenAnimListener != null) {
                            listener = portraitFullScreenAnimListener.get();
                        }

                        // With a listener, the root's own top margin is left as it is and only the
                        // listener gets the value.
                        if (listener != null) {
                            listener.onPortraitFullScreenAnimTopMargin(topMargin);
                        } else {
                            rootViewParams.topMargin = topMargin;
                        }

                        // Linear interpolation from from to to: with from 600 and to 2000 the
                        // scale is 3.333, and at 0.5 this gives (2.333 * 0.5 + 1) * 600 = 1300,
                        // the midpoint.
                        int containerHeight = (int) (((scaleContainerHeight - 1) * value + 1) * fromContainerHeight);
                        rootViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        rootViewParams.height = containerHeight;
                        setRootLayoutParams(rootViewParams);

                        int width = (int) (((scaleVideoWidth - 1) * value + 1) * fromVideoWidth);
                        int height = (int) (((scaleVideoHeight - 1) * value + 1) * fromVideoHeight);
                        // The video view's params must be RelativeLayout.LayoutParams; the same
                        // width and height also go to updateVideoSize.
                        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                        videoParams.width = (int) (((scaleVideoWidth - 1) * value + 1) * fromVideoWidth);
                        videoParams.height = (int) (((scaleVideoHeight - 1) * value + 1) * fromVideoHeight);
                        videoView.setLayoutParams(videoParams);
                        videoView.updateVideoSize(width, height);
                    }
                });
                mFullscreenTransitionAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Final state: the video goes back to WRAP_CONTENT. On exit, the root
                        // returns to the size and left margin saved when fullscreen was entered,
                        // and the parent's margins are restored.
                        super.onAnimationEnd(animation);
                        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                        videoParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        videoParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        videoView.setLayoutParams(videoParams);

                        ViewGroup.MarginLayoutParams rootViewParams = (ViewGroup.MarginLayoutParams) mSelfRootView.getLayoutParams();
                        rootViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        rootViewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        setRootLayoutParams(rootViewParams);

                        // The top margin is not restored from mNormalTopMargin here; it keeps the
                        // value of the last frame.
                        ViewGroup.MarginLayoutParams selfParams = (ViewGroup.MarginLayoutParams) mSelfRootView.getLayoutParams();

                        if (!isFullScreen) {
                            selfParams.width = mNormalWidth;
                            selfParams.height = mNormalHeight;
                            selfParams.leftMargin = mNormalLeftMargin;
                            mSelfRootView.setLayoutParams(selfParams);

                            ViewGroup parentView = (ViewGroup) mSelfRootView.getParent();
                            if (parentView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                                UIUtils.updateLayoutMargin((View) parentView, mRootViewMarginRect.left, mRootViewMarginRect.top, mRootViewMarginRect.right, mRootViewMarginRect.bottom);
                            }
                        }

                        if (isFullScreen) {
                            // The extend container's rules below match adjustViewSize, so both
                            // paths end in the same layout.
                            setMediaRootSize(-1, -1);
                        } else {
                            setMediaRootSize(getVideoContainerWidth(), getVideoContainerHeight());
                        }

                        ViewGroup extendContainer = getPluginExtendContainer();
                        if (extendContainer != null) {
                            RelativeLayout.LayoutParams extendParams = VideoCommonUtils.safeCast(extendContainer.getLayoutParams(), RelativeLayout.LayoutParams.class);
                            if (extendParams != null) {
                                if (!isFullScreen) {
                                    extendParams.addRule(RelativeLayout.BELOW, R.id.plugin_video_root_view);
                                    extendParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                                } else {
                                    extendParams.addRule(RelativeLayout.BELOW, 0);
                                    extendParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                }
                                extendContainer.setLayoutParams(extendParams);
                            }
                        }


                    }
                });
                mFullscreenTransitionAnimator.start();
            } else {
                // Without animation the same snap as non-portrait mode is used, including the
                // fullscreen snapshot in adjustSelfRootSize.
                adjustViewSize(isFullScreen);
            }
        }
    }

    private void adjustViewSize(boolean isFullScreen) {
        // The root snapshot must be taken before the inner root is resized to MATCH_PARENT.
        adjustSelfRootSize(isFullScreen);
        if (isFullScreen) {
            setMediaRootSize(-1, -1);
        } else {
            setMediaRootSize(getVideoContainerWidth(), getVideoContainerHeight());
        }

        // Normal mode places the extend container below the video root; fullscreen drops that rule
        // (0) and pins it to the parent's bottom so it overlays the video.
        ViewGroup extendContainer = getPluginExtendContainer();
        if (extendContainer != null) {
            RelativeLayout.LayoutParams extendParams = VideoCommonUtils.safeCast(extendContainer.getLayoutParams(), RelativeLayout.LayoutParams.class);
            if (extendParams != null) {
                if (!isFullScreen) {
                    extendParams.addRule(RelativeLayout.BELOW, R.id.plugin_video_root_view);
                    extendParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                } else {
                    extendParams.addRule(RelativeLayout.BELOW, 0);
                    extendParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                }
                extendContainer.setLayoutParams(extendParams);
            }
        }
    }

    public void disableAutoRotate() {
        if (getVideoView() != null) {
            getVideoView().disableAutoRotate();
        }
    }

    public void enableAutoRotate() {
        if (getVideoView() != null) {
            getVideoView().enableAutoRotate();
        }
    }

    /**
     * Storing alone changes no layout; setVideoContainerSize applies the values through
     * setMediaRootSize.
     */
    public void setVideoContainerHeight(int videoContainerHeight) {
        this.mVideoContainerHeight = videoContainerHeight;
    }

    public void setVideoContainerWidth(int videoContainerWidth) {
        this.mVideoContainerWidth = videoContainerWidth;
    }

    public int getVideoContainerHeight() {
        return mVideoContainerHeight;
    }

    public int getVideoContainerWidth() {
        return mVideoContainerWidth;
    }

    /**
     * Protected so a subclass can supply its own inflater for initViews.
     */
    protected LayoutInflater getInflater(Context context) {
        return LayoutInflater.from(context);
    }

    public ViewGroup getPluginRootContainer() {
        if (mSelfRootView instanceof ViewGroup) {
            return (ViewGroup) mSelfRootView;
        }
        return null;
    }

    public ViewGroup getPluginMainContainer() {
        return mPluginMainContainer;
    }

    public ViewGroup getPluginExtendContainer() {
        return mPluginExtendContainer;
    }

    /**
     * Detaching first lets the same view move between parents. If it still has a parent afterwards
     * the call stops, because addView throws for a child that already has one.
     */
    private void changeMediaViewRoot(ViewGroup parent, boolean visible) {
        VideoLogger.writeVideoLog("changeMediaViewRoot");
        UIUtils.detachFromParent(getMediaView());

        if (getMediaView().getParent() != null) {
            return;
        }

        // Index 0 puts the view behind the parent's existing children. A FrameLayout gets full
        // width and wrapped height; other parents generate their default params, which the
        // fullscreen code later needs to carry margins.
        if (parent instanceof FrameLayout) {
            parent.addView(getMediaView(), 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            parent.addView(getMediaView(), 0);
        }
    }

    /**
     * Scales the video's height to the given width and clamps it between getMinHeight and
     * getMaxHeight; returns 0 when the video size is unknown or no app context exists. Example:
     * width 1080, video 1920x1080 gives 0.5625 and 607 px, inside 480..684 on a density of 3; a
     * 1080x1920 video gives 1920, clamped to 684.
     */
    protected int calculateVideoContainerHeight(int width) {
        int videoWidth = 0;
        int videoHeight = 0;

        if (getVideoView() != null) {
            videoWidth = getVideoView().getVideoWidth();
            videoHeight = getVideoView().getVideoHeight();
        }

        if (videoWidth <= 0 || videoHeight <= 0) {
            return 0;
        }

        if (VideoCoreContext.getAppContext() == null) {
            return 0;
        }

        int maxHeight = getMaxHeight();
        int minHeight = getMinHeight();
        float ratio = width * 1.0f / videoWidth;
        int height = (int) (videoHeight * ratio);
        if (height > maxHeight) {
            height = maxHeight;
        } else if (height < minHeight) {
            height = minHeight;
        }
        return height;
    }

    /**
     * 228 dp converted with the app context's density; the upper clamp of
     * calculateVideoContainerHeight.
     */
    protected int getMaxHeight() {
        return (int) UIUtils.dip2Px(VideoCoreContext.getAppContext(), 228);
    }

    /**
     * 160 dp converted with the app context's density; the lower clamp, applied only when the
     * scaled height is not above the maximum.
     */
    protected int getMinHeight() {
        return (int) UIUtils.dip2Px(VideoCoreContext.getAppContext(), 160);
    }

}
