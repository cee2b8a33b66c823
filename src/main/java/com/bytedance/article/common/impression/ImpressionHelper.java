/*
 * Tracks whether one view is actually on screen and reports visibility changes and impressions for
 * the bound Impression. The owning view forwards its attach, detach, temporary-detach, size and
 * visibility callbacks here. These add or remove a scroll-changed listener and call
 * computeVisibility, which checks the view's global visible rect against the screen, the root view
 * and an optional minimum viewable fraction. Only a flip of mIsVisibleToUser reaches
 * invokeListeners, which reports an impression at once or after a delay on the main-looper
 * handler, or reports the view as hidden. onDataRefreshed lets the next detach be deferred so that
 * a quick reattach is not reported as hidden.
 */
package com.bytedance.article.common.impression;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

@TargetApi(3)
public class ImpressionHelper {
    /**
     * Delay in milliseconds before a detach deferred by onDataRefreshed takes effect; a
     * performAttach within this window cancels it.
     */
    private static final int DELAY_CHECK_DETACH_INTERVAL = 300;
    private View mImpressionView;
    private View mRootView;
    private Impression mImpression;
    private Handler mHandler;
    private boolean mAddedOnScrollChangedListener = false;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Level 0 lets the view's own visibility changes recompute or clear visibility; resume and
     * pause recompute or report only at levels 0 and 2.
     */
    private @ImpressionManager.MonitorLevel int mMonitorLevel = 0;
    private boolean mIsAttached;
    /**
     * Set by onDataRefreshed and consumed by the next performDetach, which then defers instead of
     * reporting.
     */
    private boolean mTemporaryIgnoreViewDetached;
    /**
     * True while mPendingCheckDetachTask is posted, so further detaches return early instead of
     * posting again.
     */
    private boolean mIsPendingDetached;
    /**
     * Last computed visibility; listeners fire only when this value flips.
     */
    private boolean mIsVisibleToUser;

    public ImpressionHelper(@NonNull View impressionView) {
        mImpressionView = impressionView;
        // Runs the delayed impression and deferred detach tasks on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
        // Cached screen size used as visible bounds, refreshed in onSizeChanged.
        mScreenWidth = mImpressionView.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = mImpressionView.getResources().getDisplayMetrics().heightPixels;
    }

    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener(){
        @Override
        public void onScrollChanged() {
            computeVisibility();
        }
    };

    private Runnable mPendingImpressionTask = new Runnable() {
        @Override
        public void run() {
            invokeImpressionListener();
        }
    };

    private Runnable mPendingCheckDetachTask = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared first so performDetach passes its early return and, since
            // mTemporaryIgnoreViewDetached is already false, reports hidden if the view is still
            // visible.
            mIsPendingDetached = false;
            performDetach();
        }
    };

    private OnVisibilityChangedListener mImpressionVisibilityChangedListener = new OnVisibilityChangedListener(){
        @Override
        public void onVisibilityChanged(boolean isVisibleToUser) {
            // Duration tracking starts and pauses only when the impression records duration.
            if (mImpression != null && mImpression.needRecordDuration()) {
                if (isVisibleToUser) {
                    mImpression.start();
                } else {
                    mImpression.pause();
                }
            }
        }
    };

    private void computeVisibility() {
        // The early return leaves mIsVisibleToUser unchanged; hiding is reported by
        // onVisibilityChanged, performDetach or pauseImpression instead.
        if (mImpressionView.getVisibility() != View.VISIBLE || mImpressionView.getParent() == null ||
                !mImpressionView.isShown()) {
            return;
        }

        if (!isImpressionEnabled()) {
            return;
        }

        boolean actuallyVisibible = false;

        Rect rect = new Rect();
        actuallyVisibible = mImpressionView.getGlobalVisibleRect(rect);
        if (actuallyVisibible) {
            int top = rect.top;
            int bottom = rect.bottom;
            int left = rect.left;
            int right = rect.right;
            // Dropping the cached root makes getRootViewInner fetch the current root on every
            // computation.
            mRootView = null;
            // The rect must overlap both the screen (0 to size) and the root bounds; for example,
            // a rect with top 1900 on a 1920-pixel-high screen still passes top < mScreenHeight.
            actuallyVisibible = bottom > 0 && bottom > getRootViewInner().getTop()
                    && top < mScreenHeight && top < getRootViewInner().getBottom()
                    && right > 0 && right > getRootViewInner().getLeft()
                    && left < mScreenWidth && left <= getRootViewInner().getRight();
            float minLimit = mImpression != null ? mImpression.mMinViewablityPercentage : 0;
            if (minLimit > 0) {
                // The smaller of the width and height fractions must be strictly greater than
                // minLimit; for example, 50 of 100 pixels wide at full height gives 0.5, which
                // fails a minLimit of 0.5 and passes 0.4.
                actuallyVisibible = actuallyVisibible && (Math.min((float) rect.width() / mImpressionView.getWidth(),
                        (float) rect.height() / mImpressionView.getHeight()) > minLimit);
            }
        }
        if (mIsVisibleToUser != actuallyVisibible) {
            mIsVisibleToUser = actuallyVisibible;
            invokeListeners(actuallyVisibible);
        }
    }

    private boolean isImpressionEnabled() {
        // With no impression bound, tracking stays enabled.
        return mImpression != null ? mImpression.isImpressionEnabled() : true;
    }

    private View getRootViewInner() {
        if (mRootView == null) {
            mRootView = mImpressionView.getRootView();
        }
        return mRootView;
    }

    /**
     * The size arguments are ignored; only the display metrics are re-read.
     */
    void onSizeChanged(int w, int h, int oldw, int oldh) {
        mScreenWidth = mImpressionView.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = mImpressionView.getResources().getDisplayMetrics().heightPixels;
    }

    private void addOnScrollChangedListener() {
        // The flag keeps the listener from being registered twice or removed when it was never
        // added.
        if (!mAddedOnScrollChangedListener) {
            mAddedOnScrollChangedListener = true;
            mImpressionView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
        }
    }

    private void removeOnScrollChangedListener() {
        if (mAddedOnScrollChangedListener) {
            mAddedOnScrollChangedListener = false;
            mImpressionView.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        }
    }

    //called in onAttachedToWindow
    void onAttachedToWindow() {
        addOnScrollChangedListener();
        performAttach();

    }

    //called in onDetachedFromWindow
    void onDetachedFromWindow() {
        removeOnScrollChangedListener();
        performDetach();

    }

    void onStartTemporaryDetach() {
        removeOnScrollChangedListener();
        performDetach();

    }

    void onFinishTemporaryDetach() {
        addOnScrollChangedListener();
        performAttach();
    }

    private void performAttach() {
        mIsAttached = true;

        // Cancelling the deferred detach means a reattach within 300 ms keeps the visible state
        // without ever reporting hidden.
        mHandler.removeCallbacks(mPendingCheckDetachTask);
        mIsPendingDetached = false;
        mTemporaryIgnoreViewDetached = false;
        // If the view is already visible, that state stands without a recompute.
        if (!mIsVisibleToUser) {
            computeVisibility();
        }
    }

    private void performDetach() {
        mIsAttached = false;

        // A deferred detach is already scheduled and will apply the hidden state when it runs.
        if (mIsPendingDetached) {
            return;
        }

        mHandler.removeCallbacks(mPendingCheckDetachTask);
        // Only the first detach after onDataRefreshed is postponed, because the flag is cleared
        // here.
        if (mTemporaryIgnoreViewDetached) {
            mHandler.postDelayed(mPendingCheckDetachTask, DELAY_CHECK_DETACH_INTERVAL);
            mTemporaryIgnoreViewDetached = false;
            mIsPendingDetached = true;
            return;
        }

        if (mIsVisibleToUser) {
            mIsVisibleToUser = false;
            invokeListeners(false);
        }
    }

    void onVisibilityChanged(int visibility) {
        // isShown also requires every ancestor to be visible.
        if (visibility == View.VISIBLE && mImpressionView.isShown()) {
            addOnScrollChangedListener();
            // At other monitor levels, only the scroll listener is added or removed here.
            if (mMonitorLevel == 0 && !mIsVisibleToUser) {
                computeVisibility();
            }
        } else {
            removeOnScrollChangedListener();
            if (mMonitorLevel == 0 && mIsVisibleToUser) {
                mIsVisibleToUser = false;
                invokeListeners(false);
            }
        }
    }

    private void invokeListeners(boolean isVisibleToUser) {
        if (!isImpressionEnabled()) {
            return;
        }
        // Cancelling the pending task means a view hidden before mMinViewablityDuration elapses
        // never reports an impression; becoming visible again restarts the timer.
        mHandler.removeCallbacks(mPendingImpressionTask);
        // Becoming visible goes through invokeImpressionListener, now or after the delay; becoming
        // hidden notifies both listeners at once.
        if (mImpression != null && isVisibleToUser) {
            if (mImpression.mMinViewablityDuration == 0) {
                invokeImpressionListener();
            } else {
                mHandler.postDelayed(mPendingImpressionTask, mImpression.mMinViewablityDuration);
            }
        } else {
            if (mImpression != null && mImpression.mOnVisibilityChangedListener != null) {
                mImpression.mOnVisibilityChangedListener.onVisibilityChanged(isVisibleToUser);
            }
            if (mImpressionVisibilityChangedListener != null) {
                mImpressionVisibilityChangedListener.onVisibilityChanged(isVisibleToUser);
            }
        }
    }

    private void invokeImpressionListener() {
        if (mImpression != null) {
            if (mImpression.mOnVisibilityChangedListener != null ) {
                mImpression.mOnVisibilityChangedListener.onVisibilityChanged(true);
            }
            if (mImpression.mOnImpressionListener != null) {
                // The argument is true only on the first impression of this Impression object.
                mImpression.mOnImpressionListener.onImpression(!mImpression.mHasFirstImpressionInvoked);
                mImpression.mHasFirstImpressionInvoked = true;
            }

            if (mImpressionVisibilityChangedListener != null) {
                mImpressionVisibilityChangedListener.onVisibilityChanged(true);
            }

            if (!mImpression.needRecordDuration()) {
                //no duration and no listeners: nothing more to report, so disable the impression
                if (mImpression.mOnImpressionListener == null &&
                        mImpression.mOnVisibilityChangedListener == null) {
                    mImpression.setImpressionEnabled(false);
                    // Tracking is now disabled, so later computeVisibility calls return early and
                    // this flag stays false.
                    mIsVisibleToUser = false;
                }
            }

        }
    }

    public void bindImpression(Impression impression) {
        // Rebinding the same object skips the reset but still recomputes below.
        if (mImpression != impression) {
            mHandler.removeCallbacks(mPendingImpressionTask);
            // The old impression is closed out as hidden before the swap, so its duration is
            // paused.
            if (mIsVisibleToUser) {
                if (mImpression != null && mImpression.mOnVisibilityChangedListener != null) {
                    mImpression.mOnVisibilityChangedListener.onVisibilityChanged(false);
                }
                mImpressionVisibilityChangedListener.onVisibilityChanged(false);
                mIsVisibleToUser = false;
            }
            mImpression = impression;
            // A null impression falls back to monitor level 0.
            mMonitorLevel = mImpression != null ? mImpression.mMonitorLevel : 0;
        }

        computeVisibility();
    }

    public void resumeImpression() {
        if (mImpression != null) {
            mImpression.setInitiativePaused(false);
        }
        // At other levels, resuming only clears the paused flag.
        if (mMonitorLevel == 0 || mMonitorLevel == 2) {
            computeVisibility();
        }
    }

    public void pauseImpression() {
        if (mMonitorLevel == 0 || mMonitorLevel == 2) {
            if (mIsVisibleToUser) {
                invokeListeners(false);
                mIsVisibleToUser = false;
            }

        }

        if (mImpression != null) {
            // The paused flag is set on the impression whatever the monitor level.
            mImpression.setInitiativePaused(true);
        }
    }

    public void onDataRefreshed() {
        // Marks the next detach as one to defer by DELAY_CHECK_DETACH_INTERVAL.
        mTemporaryIgnoreViewDetached = true;
    }

    public boolean isAttached() {
        return mIsAttached;
    }
}
