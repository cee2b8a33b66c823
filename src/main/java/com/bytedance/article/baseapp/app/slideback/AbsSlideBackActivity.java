package com.bytedance.article.baseapp.app.slideback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.ss.android.common.app.ActivityStackManager;

/**
 * Activity whose content, when it is slideable and a page lies below it, is wrapped in a
 * SlideFrameLayout: a swipe from the left edge shows the page below and finishes this one once the
 * content has left. The page records itself with ActivityStackManager while it lives.
 */
public abstract class AbsSlideBackActivity extends AppCompatActivity
        implements SlideFrameLayout.SlidingListener, ISlideContext, ActivityStackManager.StackRecorder {
    private boolean mSlideable = true;
    private boolean mStatusDestroyed;
    private SlideFrameLayout mSlideFrameLayout;
    private String mKey;

    private final Runnable mFinishTask = new Runnable() {
        @Override
        public void run() {
            finish();
            overridePendingTransition(0, 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mKey = ActivityStackManager.buildKey(this);
        ActivityStackManager.addRecorder(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mStatusDestroyed = true;
        ActivityStackManager.removeRecorder(this);
    }

    @Override
    public String getRecorderKey() {
        return mKey;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(android.R.id.content), false));
    }

    @Override
    public void setContentView(View view) {
        if (mSlideable && ActivityStack.getPreviousActivity(this) != null) {
            mSlideFrameLayout = new SlideFrameLayout(this);
            mSlideFrameLayout.addSlidingListener(this);
            mSlideFrameLayout.addView(view);
            view = mSlideFrameLayout;
        }
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        setContentView(view);
    }

    /**
     * Takes effect on a content view already wrapped, and decides whether a later one is.
     */
    public void setSlideable(boolean slideable) {
        mSlideable = slideable;
        if (mSlideFrameLayout != null) {
            mSlideFrameLayout.setSlideable(slideable);
        }
    }

    public boolean isViewValid() {
        return !mStatusDestroyed;
    }

    /**
     * Subclasses restyle themselves here.
     */
    public void onNightModeChanged(boolean night) {
    }

    @Override
    public SlideFrameLayout getSlideFrameLayout() {
        return mSlideFrameLayout;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        Activity previous = ActivityStack.getPreviousActivity(this);
        mSlideFrameLayout.offsetPreviousSnapshot(previous != null ? previous.findViewById(android.R.id.content) : null, 0,
                previous != null ? previous.getWindow().getDecorView().getBackground() : null);
        if (slideOffset >= 1) {
            mSlideFrameLayout.removeCallbacks(mFinishTask);
            mSlideFrameLayout.post(mFinishTask);
        }
    }

    @Override
    public void onSlideStateChanged(int newState) {
    }

    @Override
    public void continueSettling(View panel, boolean isStop) {
    }
}
