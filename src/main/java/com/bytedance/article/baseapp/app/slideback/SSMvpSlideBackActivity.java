/*
 * Wraps the activity's content in a SlideFrameLayout so that a rightward swipe drags the page away
 * and shows the previous activity's content view underneath, then finishes this activity once the
 * drag completes. onCreateContentView decides whether to build the wrapper, using a lookup of the
 * previous activity through ActivityStack. onPanelSlide then moves the preview while dragging and
 * posts mFinishTask when the offset reaches 1. The previous activity found is cached in
 * mPreviousActivity and watched through a LifeCycleMonitor; when it is destroyed, the lookup is
 * redone and sliding may be switched off. release() unregisters that monitor and clears the cache,
 * and it also runs on destroy.
 */
package com.bytedance.article.baseapp.app.slideback;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;

import com.bytedance.article.baseapp.app.SSMvpActivity;
import com.bytedance.common.utility.Logger;
import com.bytedance.components.baseapp.R;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.ss.android.common.app.LifeCycleInvoker;
import com.ss.android.common.app.LifeCycleMonitor;
import com.ss.android.newmedia.app.ActivityTransUtils;

/**
 * P is the presenter type passed through to SSMvpActivity. The activity registers itself as the
 * sliding listener of its own SlideFrameLayout.
 */
public abstract class SSMvpSlideBackActivity<P extends MvpPresenter> extends SSMvpActivity<P>
        implements SlideFrameLayout.SlidingListener, ISlideContext {

    private static final String TAG = "SlideActivity";
    public static final boolean ENABLE = true;

    /**
     * Cached result of ActivityStack.getPreviousActivity. It is cleared when that activity is
     * finishing, cleared by release(), and replaced in onPreviousActivityDestroyed.
     */
    private Activity mPreviousActivity;
    private boolean mSlideable = true;
    private SlideFrameLayout mSlideFrameLayout;
    /**
     * Start x of the preview, set to minus a third of the screen width; a 1080 px wide screen
     * gives -360.
     */
    private float mBackPreviewViewInitOffset;
    private Drawable mCustomPreviousDrawable;
    /**
     * When false, offsetPreviousSnapshot forces the offset to 0, so the preview stays still
     * instead of following the drag.
     */
    private boolean mPreviousActivitySlideFollow = false;
    // 该标志位置表明是否需要根据后退到的 activity 在堆栈中执行查找操作
    private boolean mNeedFindActivityFlag = true;
    /**
     * Set by onPanelSlide once the offset reaches 1. continueSettling checks it to repost
     * mFinishTask, and mFinishTask clears it.
     */
    private boolean mNeedFinishActivityFlag = false;
    /**
     * Records that sliding was turned off because no previous activity was found.
     * setCustomPreviousDrawable checks it to turn sliding back on once a drawable can be drawn
     * behind the page.
     */
    private boolean mIsPreviousActivityDisableFlag = false;
    private OnSlideFinishListener mOnSlideFinishListener;

    @NonNull
    @Override
    protected View onCreateContentView(View contentView) {
        // With no previous activity there is nothing to show behind the page, so sliding is turned
        // off and the reason is recorded.
        if (ENABLE && mSlideable && getPreviousActivityInfo() == null) {
            mSlideable = false;
            mIsPreviousActivityDisableFlag = true;
        }

        // Skips the wrapper when sliding is off and a previous-activity check is required.
        // mSlideFrameLayout then stays null, and the null-checked methods do nothing.
        if (!ENABLE || (!mSlideable && isNeedCheckPreviousActivity())) {
            return super.onCreateContentView(contentView);
        }

        mBackPreviewViewInitOffset = getResources().getDisplayMetrics().widthPixels * -0.33333334f;
        mSlideFrameLayout = new SlideFrameLayout(this);
        mSlideFrameLayout.setSlideable(mSlideable);
        mSlideFrameLayout.addSlidingListener(this);
        // The original content becomes child 0. onPanelSlide later removes the children from index
        // 1 onward and keeps this one.
        mSlideFrameLayout.addView(super.onCreateContentView(contentView));
        return mSlideFrameLayout;
    }

    /**
     * Plays the entry animation through the layout rather than as a window transition. The window
     * transition is replaced by R.anim.none, and the duration and interpolator are taken from
     * ActivityTransUtils' normal slide-in animation, with AccelerateDecelerateInterpolator used
     * when that animation has no interpolator.
     */
    protected void slideInFromRightBySlideFrameLayout(SlideFrameLayout.SlideInFinishCallback finishCallback) {
        //make sure activity transition animation works
        overridePendingTransition(R.anim.none, R.anim.none);

        if (mSlideFrameLayout != null) {
            Animation animation = ActivityTransUtils.getNormalSlideInAnimation();
            Interpolator interpolator = animation.getInterpolator();
            if (null == interpolator) {
                interpolator = new AccelerateDecelerateInterpolator();
            }
            long duration = animation.getDuration();
            mSlideFrameLayout.moveToRightAndSlideIn(finishCallback, (int) duration, interpolator);
        }
    }

    /**
     * slideOffset runs from 0 (page in place) to 1 (page fully swiped off), and the preview moves
     * from its initial offset toward 0. For example, at 0.5 on a 1080 px screen the preview sits
     * at -360 * 0.5 = -180.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        mNeedFinishActivityFlag = slideOffset >= 1.0f;
        if (slideOffset <= 0) {
            // Passing null info clears the preview, or shows the custom drawable, when the page is
            // back in place.
            offsetPreviousSnapshot(null, 0);
        } else if (slideOffset < 1) {
            offsetPreviousSnapshot(getPreviousActivityInfo(), mBackPreviewViewInitOffset * (1 - slideOffset));
        } else {
            offsetPreviousSnapshot(getPreviousActivityInfo(), 0);
            // 注意: 调用 onBackPress() 方法之前必须先将 SlidingFrameLayout 中不需要显示的子 view 进行删除。
            // 否则，finish activity 后的动画结果将会是显示除首个 child 之外的其他 child
            int childCount = mSlideFrameLayout.getChildCount();
            if (childCount >= 2) {
                mSlideFrameLayout.removeViews(1, childCount - 1);
            }
            // Finishing is posted to the view's message queue to run later, not inside this
            // callback.
            mSlideFrameLayout.post(mFinishTask);
        }
    }

    @Override
    public void onSlideStateChanged(int newState) {

    }

    /**
     * If the settle after a full swipe is not stopped, the pending finish task is removed and
     * posted again, so only one copy is queued. Clearing the flag first stops later calls from
     * reposting it.
     */
    @Override
    public void continueSettling(View panel, boolean isStop) {
        if (mNeedFinishActivityFlag) {
            if (!isStop) {
                mNeedFinishActivityFlag = false;
                mSlideFrameLayout.removeCallbacks(mFinishTask);
                mSlideFrameLayout.post(mFinishTask);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release() runs after super, so the monitor is unregistered from the previous activity
        // and the reference to that activity is dropped.
        release();
    }

    /**
     * The flag is stored even before the wrapper exists, so onCreateContentView applies it when it
     * builds the layout.
     */
    public void setSlideable(boolean slideable) {
        this.mSlideable = slideable;
        if (mSlideFrameLayout != null) {
            mSlideFrameLayout.setSlideable(slideable);
        }
    }

    public void setOnSlideFinishListener(OnSlideFinishListener listener) {
        mOnSlideFinishListener = listener;
    }

    @Override
    public SlideFrameLayout getSlideFrameLayout() {
        return mSlideFrameLayout;
    }

    public void setPreviousActivitySlideFollow(boolean previousActivitySlideFollow) {
        mPreviousActivitySlideFollow = previousActivitySlideFollow;
    }

    public boolean isSlideable() {
        return false;
    }

    public void resetSlideState() {
        if (mSlideFrameLayout != null) {
            mSlideFrameLayout.reset();
        }
    }

    /**
     * Returning false keeps the wrapper even when no previous activity exists, so setSlideable or
     * setCustomPreviousDrawable can still turn sliding on later.
     */
    public boolean isNeedCheckPreviousActivity() {
        return true;
    }

    /**
     * Pairs the previous activity's android.R.id.content view, which the layout draws as the
     * preview, with the activity itself. Returns null when no previous activity is found.
     */
    protected Pair<View, Activity> getPreviousActivityInfo() {
        Activity activity = getPreviousPreviewActivity();
        return activity != null ? Pair.create(activity.findViewById(android.R.id.content), activity) : null;
    }

    // 获取前一个界面
    private Activity getPreviousPreviewActivity() {
        // A cached activity that is finishing is dropped. A new stack lookup happens only while
        // mNeedFindActivityFlag is set, and a failed lookup clears that flag, so later calls
        // return null without searching. The monitor is registered only after a fresh successful
        // lookup, so a cached activity is not registered twice.
        boolean needSetActivityDestroyListener = false;
        Activity previousActivity = mPreviousActivity;
        // 若前一个 Activity 已经 finish 了，需要标记为需要重新查找
        if (previousActivity != null && previousActivity.isFinishing()) {
            previousActivity = null;
            mPreviousActivity = null;
        }
        // 当 previousActivity 为空且需要进行查找
        if (previousActivity == null && mNeedFindActivityFlag) {
            previousActivity = ActivityStack.getPreviousActivity(this);
            mPreviousActivity = previousActivity;
            // 最后标记是否需要再次进行查找
            mNeedFindActivityFlag = previousActivity != null;
            // 标记为需要进行 destroy 添加 listener
            needSetActivityDestroyListener = mNeedFindActivityFlag;
        }
        if (needSetActivityDestroyListener && mPreviousActivity instanceof LifeCycleInvoker) {
            ((LifeCycleInvoker) mPreviousActivity).registerLifeCycleMonitor(mActivityLifecycleCallbacks);
        }
        return previousActivity;
    }

    /**
     * Registered on the previous activity when it implements LifeCycleInvoker. When that activity
     * is destroyed, onPreviousActivityDestroyed runs.
     */
    private LifeCycleMonitor mActivityLifecycleCallbacks = new LifeCycleMonitor.Stub() {
        @Override
        public void onDestroy() {
            onPreviousActivityDestroyed();
        }
    };

    /**
     * Chooses what the layout draws behind the page. With previous-activity info it draws that
     * activity's content view and its decor background. Without info it draws the custom drawable
     * if one is set, and otherwise a null view with a null background.
     */
    private void offsetPreviousSnapshot(Pair<View, Activity> previewViewInfo, float offset) {
        if (mSlideFrameLayout == null) {
            return;
        }

        if (!mPreviousActivitySlideFollow) {
            offset = 0;
        }

        Drawable windowBackground = null;
        View previewView = null;
        if (previewViewInfo != null) {
            previewView = previewViewInfo.first;
            Activity previewActivity = previewViewInfo.second;
            // Gives an activity that implements OnSlideDrawListener a call before its view is
            // drawn as the preview.
            if (previewView != null && previewActivity instanceof OnSlideDrawListener) {
                ((OnSlideDrawListener) previewActivity).onSlideableViewDraw();
            }

            windowBackground = previewActivity != null ? previewActivity.getWindow().getDecorView().getBackground() : null;
        } else {
            if (mCustomPreviousDrawable != null) {
                mSlideFrameLayout.offsetPreviousSnapshot(offset,mCustomPreviousDrawable);
                return;
            }
        }
        mSlideFrameLayout
                .offsetPreviousSnapshot(previewView, offset, windowBackground);
    }


    /**
     * The drawable is passed to mSlideFrameLayout only if onCreateContentView has built it.
     */
    public void setCustomPreviousDrawable(Drawable customPreviousDrawable) {
        // A drawable turns sliding back on only when sliding was turned off for lack of a previous
        // activity. If the caller turned sliding off, it stays off.
        mCustomPreviousDrawable = customPreviousDrawable;
        // 自定义提前布局 Drawable 后，确保可以滑动
        if ((mCustomPreviousDrawable != null) && mIsPreviousActivityDisableFlag) {
            setSlideable(true);
        }
        if (mSlideFrameLayout != null) {
            mSlideFrameLayout.setCustomPreviewDrawable(customPreviousDrawable);
        }
    }

    private void onPreviousActivityDestroyed() {
        if (Logger.debug()) {
            Logger.d(TAG, "onPreviousActivityDestroyed(), previous activity destroy. Current activity = " +
                    getLocalClassName() + " Previous activity = " + (mPreviousActivity != null ? mPreviousActivity.getLocalClassName() : ""));
        }
        // release() first unregisters from the destroyed activity and clears the cache, so the
        // lookup below queries ActivityStack again while mNeedFindActivityFlag is still set.
        release();

        mPreviousActivity = getPreviousPreviewActivity();
        if (Logger.debug()) {
            Logger.d(TAG, "try to find previous activity = " + (mPreviousActivity != null ? mPreviousActivity.getLocalClassName() : "null"));
        }
        // When no replacement is found, further lookups stop. Sliding is turned off unless a
        // custom drawable can still be shown.
        if (mPreviousActivity == null) {
            mNeedFindActivityFlag = false;
            if (mCustomPreviousDrawable == null) {
                mIsPreviousActivityDisableFlag = true;
                setSlideable(false);
            }
        }
    }

    /**
     * Returning true from onFinish takes over the completed swipe, and mFinishTask then does not
     * call onBackPressed.
     */
    public interface OnSlideFinishListener {
        boolean onFinish();
    }

    public interface OnSlideDrawListener {
        void onSlideableViewDraw();
    }

    private void release() {
        if (mPreviousActivity instanceof LifeCycleInvoker) {
            ((LifeCycleInvoker) mPreviousActivity).unregisterLifeCycleMonitor(mActivityLifecycleCallbacks);
        }
        mPreviousActivity = null;
    }

    /**
     * Runs after a full swipe. It does not finish when the listener takes over or when the
     * superclass's mStatusStopped flag is set. Otherwise it goes back and replaces the exit
     * transition with R.anim.none, because the page has already been dragged off screen.
     */
    private Runnable mFinishTask = new Runnable() {
        @Override
        public void run() {
            if (Logger.debug()) {
                Logger.d(TAG, TAG + " mFinishTask.run()   finish activity.");
            }
            mNeedFinishActivityFlag = false;
            if (mOnSlideFinishListener != null && mOnSlideFinishListener.onFinish()) {
                return;
            }
            if (mStatusStopped) {
                return;
            }
            onBackPressed();
            SSMvpSlideBackActivity.super.overridePendingTransition(R.anim.none, R.anim.none);
        }
    };
}
