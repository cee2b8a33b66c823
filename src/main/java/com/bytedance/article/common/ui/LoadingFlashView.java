/*
 * Wraps a centered TTLoadingView in a FrameLayout, forwards visibility to it and gates its
 * animation calls. enableAnim, startAnim and ensureAnim act only while this view is VISIBLE and
 * mViewValid is true; stopAnim always runs and is also called on detach.
 */
package com.bytedance.article.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

// 非lazyload
public class LoadingFlashView extends FrameLayout {

    private TTLoadingView mChildView;
    /**
     * Becomes true when XML inflation finishes; a view created in code stays false until
     * setIsViewValid(true), so its animation calls are ignored until then.
     */
    private boolean mViewValid;

    public LoadingFlashView(Context context) {
        super(context);
        addChildView();
    }

    public LoadingFlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addChildView();
    }

    public LoadingFlashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addChildView();
    }

    /**
     * Each constructor calls this to create the child and add it centered at wrap-content size.
     */
    protected void addChildView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mChildView = new TTLoadingView(getContext());
        addView(mChildView, layoutParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mViewValid = true;
    }

    public void setIsViewValid(boolean valid) {
        mViewValid = valid;
    }

    public void enableAnim(boolean enable) {
        if (getVisibility() != VISIBLE || !mViewValid) {
            return;
        }
        mChildView.enablePlayAnim(enable);
    }

    @Deprecated
    public void startAnim() {
        if (getVisibility() != VISIBLE || !mViewValid) {
            return;
        }
        mChildView.setVisibility(VISIBLE);
    }

    /**
     * 确保动画被执行
     */
    public void ensureAnim() {
        if (getVisibility() != VISIBLE || !mViewValid) {
            return;
        }

        mChildView.setVisibility(VISIBLE);
        mChildView.ensureAnimation();
    }

    public void stopAnim() {
        mChildView.stopAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnim();
    }

    public void setLoadingImageRes(int loadingImageRes) {
        if (mChildView != null) {
            mChildView.setLoadingImageRes(loadingImageRes);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Keeps the child's visibility in step with this container.
        mChildView.setVisibility(visibility);
    }
}
