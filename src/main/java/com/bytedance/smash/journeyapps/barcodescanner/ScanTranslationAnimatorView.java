package com.bytedance.smash.journeyapps.barcodescanner;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.bytedance.common.utility.UIUtils;

/**
 * Slides itself down the screen with a repeating linear translationY animation. init builds the
 * animator only when the context is an Activity. start() runs it once unless it is already
 * running, onResume restarts it, and onPause ends it and clears the running flag.
 */
public class ScanTranslationAnimatorView extends View {
    private ObjectAnimator mTranslationAnimator;
    private volatile boolean isRunning;
    public ScanTranslationAnimatorView(Context context) {
        super(context);
        init();
    }

    public ScanTranslationAnimatorView(Context context, @Nullable  AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScanTranslationAnimatorView(Context context, @Nullable  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        if (!(getContext() instanceof Activity)){
            return;
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        mTranslationAnimator = ObjectAnimator.ofFloat(ScanTranslationAnimatorView.this
                , "translationY", 0f, displayMetrics.heightPixels + UIUtils.dip2Px(getContext(), 200));
        mTranslationAnimator.setInterpolator(new LinearInterpolator());
        mTranslationAnimator.setRepeatMode(ValueAnimator.RESTART);
        mTranslationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        int duration = 2500;
        // This picks 2000 ms for screens no taller than 16:9 and 2500 ms otherwise; for example
        // 1920x1080 gives 17280 <= 17280, so 2000, while 2340x1080 gives 21060 > 17280, so 2500.
        if (displayMetrics.heightPixels * 9 <= displayMetrics.widthPixels * 16) {
            duration = 2000;
        }
        mTranslationAnimator.setDuration(duration);
    }

    private void realStart(){
        isRunning = true;
        mTranslationAnimator.start();
    }
    public void start(){
        if (isRunning()){
            return;
        }
        realStart();
    }

    public void onResume(){
        // Unlike start(), this does not check isRunning before starting.
        realStart();
    }

    public void onPause(){
        isRunning = false;
        mTranslationAnimator.end();
        clearAnimation();
    }

    public boolean isRunning(){
        return isRunning;
    }
}
