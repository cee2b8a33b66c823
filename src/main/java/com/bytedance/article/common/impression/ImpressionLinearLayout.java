/*
 * A LinearLayout that reports its own impressions by creating an ImpressionHelper for itself and
 * forwarding each view lifecycle callback and each ImpressionView call to it, so the helper can
 * track visibility without any subclassing of its own.
 */
package com.bytedance.article.common.impression;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

public class ImpressionLinearLayout extends LinearLayout implements ImpressionView {

    private ImpressionHelper mImpressionHelper;

    public ImpressionLinearLayout(Context context) {
        super(context);
        init();
    }

    public ImpressionLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ImpressionLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so the helper exists before any callback reaches it; the
     * helper reads this view's resources when it is built.
     */
    private void init() {
        mImpressionHelper = new ImpressionHelper(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Super runs first, so the view's new size is already set when the helper re-reads the
        // screen size.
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
        // After this, the helper removes its scroll listener and reports hidden, unless
        // onDataRefreshed has marked this detach to be deferred.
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



    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView may be this view or an ancestor; only the visibility value is passed on, and
        // the helper checks isShown itself.
        mImpressionHelper.onVisibilityChanged(visibility);
    }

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

    @Override
    public boolean isAttached() {
        // Reflects the helper's last attach or detach, including a detach still being deferred.
        return mImpressionHelper.isAttached();
    }
}
