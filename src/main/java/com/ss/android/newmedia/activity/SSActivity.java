/*
 * Base activity that adds swipe-back support, intent-driven enter and exit animations, and toast
 * helpers. onCreate reads the animation type and an override flag from the launching intent. The
 * type then picks the ActivityTransUtils animation played on create and again in finish, unless
 * the flag is set. Every toast method except dismissCustomToast returns early when isViewValid
 * reports false.
 */
package com.ss.android.newmedia.activity;

import android.os.Bundle;

import com.bytedance.article.baseapp.app.slideback.AbsSlideBackActivity;
import com.bytedance.common.utility.ICustomToast;
import com.ss.android.common.ui.view.SwipeBackLayout;
import com.ss.android.common.util.ImmersedStatusBarHelper;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.newmedia.app.ActivityTransUtils;
import com.ss.android.theme.ThemeConfig;

/**
 * Just a base class that handle swipe-like-back
 *
 */
public class SSActivity extends AbsSlideBackActivity implements ICustomToast, SwipeBackLayout.SwipeBaseActivity {
    /**
     * Intent extra holding the animation type passed to ActivityTransUtils.
     */
    public static final String ACTIVITY_TRANS_TYPE = "activity_trans_type";
    /**
     * Intent extra that, when true, skips the animations both on create and on finish.
     */
    public static final String OVERRIDE_ACTIVITY_TRANS = "delay_override_activity_trans";

    /**
     * The intent value is read only while this is still 0, so a subclass that sets a non-zero type
     * earlier keeps its own.
     */
    protected int mActivityAnimType = 0;
    protected boolean mIsOverrideAnimation = false;
    private ImmersedStatusBarHelper mImmersedStatusBarHelper;

    /**
     * The helper for this page's status bar, made on first use with a config that leaves the bar's
     * colour as the theme has it until setStatusBarColor is called.
     */
    public ImmersedStatusBarHelper getImmersedStatusBarHelper() {
        if (mImmersedStatusBarHelper == null) {
            mImmersedStatusBarHelper = new ImmersedStatusBarHelper(this,
                    new ImmersedStatusBarHelper.ImmersedStatusBarConfig());
        }
        return mImmersedStatusBarHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sliding is turned off before the superclass sets up; subclasses such as BaseActivity
        // turn it back on afterwards.
        setSlideable(false);
        super.onCreate(savedInstanceState);
        mIsOverrideAnimation = getIntent().getBooleanExtra(OVERRIDE_ACTIVITY_TRANS, false);
        if ( mActivityAnimType == 0) {
            mActivityAnimType = getIntent().getIntExtra(ACTIVITY_TRANS_TYPE, 0);
        }

        if ( !mIsOverrideAnimation )
            ActivityTransUtils.startActivityAnim(this, mActivityAnimType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the current night flag on every resume, even when it has not changed.
        onNightModeChanged(ThemeConfig.isNightModeToggledNew());
    }

    @Override
    public void superOverridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void finish() {
        // The exit animation is applied after super.finish, so it acts as the closing transition.
        super.finish();
        if ( !mIsOverrideAnimation )
            ActivityTransUtils.finishActivityAnim(this, mActivityAnimType);
    }

    @Override
    public void showCustomToast(String text) {
        if(!isViewValid()){
            return;
        }
        ToastUtils.showToast(this, text);
    }
    
    @Override
    public void showCustomLongToast(int durationDp, String text) {
        if(!isViewValid()){
            return;
        }
        // Shows a long toast with the text only; its length comes from ToastUtils.
        ToastUtils.showLongToast(this, text);
    }

    @Override
    public void showCustomToast(String text, int iconRes, int durationDp) {
        if(!isViewValid()){
            return;
        }
        ToastUtils.showToastWithDuration(this, text, durationDp);
    }

    @Override
    public void showCustomToast(int iconResId, String text) {
        if(!isViewValid()){
            return;
        }
        // An id of 0 or less means no icon, so a plain toast is shown instead.
        if(iconResId > 0){
            ToastUtils.showToast(this, text, getResources().getDrawable(iconResId));
        }else{
            ToastUtils.showToast(this, text);
        }
    }

    @Override
    public void showCustomToast(int iconResId, String text, int iconRes, int durationDp) {
        if(!isViewValid()){
            return;
        }
        if(iconResId > 0){
            ToastUtils.showToastWithDuration(this, text, getResources().getDrawable(iconResId), durationDp);
        }else{
            ToastUtils.showToastWithDuration(this, text, durationDp);
        }
    }

    @Override
    public void dismissCustomToast() {
        ToastUtils.cancel();
    }
}
