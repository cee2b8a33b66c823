/*
 * A FrameLayout that passes its size, attach, detach, temporary-detach and visibility callbacks,
 * along with the ImpressionView operations, to an ImpressionHelper that every constructor creates.
 * Each callback override calls super first and then the helper, so the helper sees the view after
 * the framework has handled the event.
 */
package com.bytedance.article.common.impression;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class ImpressionFrameLayout extends FrameLayout implements ImpressionView {
    private ImpressionHelper mImpressionHelper;

    public ImpressionFrameLayout(Context context) {
        super(context);
        init();
    }

    public ImpressionFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImpressionFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called from each constructor so the helper exists before any callback, such as onSizeChanged
     * or onAttachedToWindow, can reach it.
     */
    private void init() {
        mImpressionHelper = new ImpressionHelper(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mImpressionHelper.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mImpressionHelper.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mImpressionHelper.onDetachedFromWindow();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        mImpressionHelper.onStartTemporaryDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        mImpressionHelper.onFinishTemporaryDetach();
    }

    /**
     * Android calls this when this view or an ancestor changes visibility; only the new visibility
     * value is passed on, and changedView is dropped.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        mImpressionHelper.onVisibilityChanged(visibility);
    }

    /**
     * Binding, resuming, pausing and refreshing are handled entirely by the helper, which was
     * constructed with this view.
     */
    @Override
    public void bindImpression(Impression impression) {
        mImpressionHelper.bindImpression(impression);
    }

    @Override
    public void resumeImpression() {
        mImpressionHelper.resumeImpression();
    }

    @Override
    public void pauseImpression() {
        mImpressionHelper.pauseImpression();
    }

    @Override
    public void onDataRefreshed() {
        mImpressionHelper.onDataRefreshed();
    }

    /**
     * Answered by the helper's own attach tracking, fed by the attach and detach callbacks above.
     */
    @Override
    public boolean isAttached() {
        return mImpressionHelper.isAttached();
    }
}
