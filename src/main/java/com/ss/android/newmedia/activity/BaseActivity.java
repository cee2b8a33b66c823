/*
 * Base screen that inflates a layout, wires an optional title bar and back button, and restyles
 * itself when the app's day/night setting changes. onCreate runs onCreateHook, sets the content
 * view from getLayout, and then init looks up the root, title bar and overlay views by id. Every
 * later step null-checks these views, because a layout may not contain them. On each resume
 * tryRefreshTheme compares the stored night flag with ThemeConfig, and only when it differs does
 * onDayNightThemeChanged apply the mode chosen by getThemeMode. finishAfterAnimation slides the
 * root view out before finishing.
 */
package com.ss.android.newmedia.activity;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.components.baseapp.R;
import com.ss.android.theme.NightModeSetting;
import com.ss.android.theme.ThemeConfig;

/**
 * 添加辅助功能如日间/夜间模式切换...
 *
 */
public class BaseActivity extends SSActivity
{
    public static final int ORIENTATION_AUTO = 0;

    public static final int ORIENTATION_PORTRAIT = 1;

    public static final int ORIENTATION_LANDSCAPE = 2;

    /**
     * Screens that do not pick an orientation get ORIENTATION_AUTO, which is 0.
     */
    public static final int ORIENTATION_DEFAULT = ORIENTATION_AUTO;

    public static final int BACK_ANIMATION_DEFAULT = 0;

    public static final int BACK_ANIMATION_ACTIVITY = 0;

    public static final int BACK_ANIMATION_VIEW = 1;

    protected static final int THEME_MODE_DAYNIGHT = 0;

    /**
     * 不做任何处理,使用默认theme background
     */
    protected static final int THEME_MODE_NONE = 1;

    /**
     * 使用覆盖在根布局之上的view表示夜间模式
     */
    protected static final int THEME_MODE_OVERLAY = 2;

    /**
     * Holds the normalised result of getThemeMode once init has run; before that it is 0, which is
     * THEME_MODE_DAYNIGHT.
     */
    protected int mThemeMode;
    protected ViewGroup mTitleBar;
    protected TextView mBackBtn;
    protected TextView mTitleView;
    protected ProgressBar mRightProgress;
    protected View mRootView;
    protected TextView mRightBtn;
    protected View mNightModeOverlay;
    /**
     * Set while the slide-out animation runs, so repeated calls to finishAfterAnimation do not
     * start it again.
     */
    private boolean mFinishAnimating = false;

    /**
     * Starts as false, so the first resume in night mode counts as a change, while the first
     * resume in day mode changes nothing and the layout's own colours stay.
     */
    protected boolean mIsNightMode = false;

    protected int getTitleBarLayout(){return R.layout.title_bar;};

    protected int getLayout() {
        return R.layout.fragment_activity;
    }

    public TextView getTitleView() {
       return mTitleView;
    }
    protected int getDayBackgroundRes() {
        return R.color.default_window_bg;
    }

    protected int getNightBackgroundRes() {
        return R.color.default_window_bg;
    }

    /**
     * Forces day/night handling; init overwrites it with getThemeMode, so it only lasts if called
     * after init.
     */
    public void setDayNightThemeModeUgly(){
        mThemeMode = THEME_MODE_DAYNIGHT;
    }

    /**
     * Writes to the title bar's text view instead of the window title; it does nothing before init
     * or when the layout has no title view.
     */
    @Override
    public void setTitle(CharSequence title) {
        if(mTitleView != null){
            mTitleView.setText(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When this is SSActivity.onCreate, it turns sliding off and plays the enter animation;
        // onCreateHook below then turns sliding back on according to useSwipe.
        super.onCreate(savedInstanceState);
        onCreateHook();
        try{
            // If the layout resource is missing, the activity finishes at once and init never
            // runs, so every view field stays null.
            setContentView(getLayout());
        }catch(Resources.NotFoundException ex){
            ex.printStackTrace();
            finish();
            return;
        }
        init();
    }

    protected void onCreateHook(){
        // Window features have to be requested before setContentView, which is why this hook runs
        // first.
        supportRequestWindowFeature(10);
        setSlideable(useSwipe());
    }

    protected void init() {
        mThemeMode = getThemeMode();
        // check mThemeMode
        if (mThemeMode != THEME_MODE_NONE && mThemeMode != THEME_MODE_OVERLAY) {
            mThemeMode = THEME_MODE_DAYNIGHT;
        }
        // global fields
        mRootView = findViewById(R.id.root_view);
        mTitleBar = (ViewGroup) findViewById(R.id.title_bar);
        mNightModeOverlay = findViewById(R.id.night_mode_overlay);

        if(mTitleBar != null){
            mBackBtn = (TextView) mTitleBar.findViewById(R.id.back);
            mRightBtn = (TextView) mTitleBar.findViewById(R.id.right_text);
            mTitleView = (TextView) mTitleBar.findViewById(R.id.title);
            mRightProgress=(ProgressBar) mTitleBar.findViewById(R.id.right_progress);
        }

        if(mBackBtn != null){
            mBackBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    onBackBtnClick();
                }
            });
        }
    }

    protected void onBackBtnClick(){
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after SSActivity.onResume has passed the same ThemeConfig flag to
        // onNightModeChanged.
        tryRefreshTheme();
    }

    protected void tryRefreshTheme() {
        boolean newMode = ThemeConfig.isNightModeToggledNew();
        if (mIsNightMode != newMode) {
            mIsNightMode = newMode;
            onDayNightThemeChanged();
        }
    }

    protected void onDayNightThemeChanged() {
        if (mThemeMode == THEME_MODE_NONE) {
            return;
        }
        if (mThemeMode == THEME_MODE_OVERLAY) {
            if (mNightModeOverlay != null) {
                if (mIsNightMode) {
                    mNightModeOverlay.setVisibility(View.VISIBLE);
                } else {
                    mNightModeOverlay.setVisibility(View.GONE);
                }
            }
            return;
        }
        // With the new night mode, screen brightness is dimmed, and the day background and title
        // bar resources are kept whatever the mode is.
        if (NightModeSetting.isNewNightModeOpen) {
            NightModeSetting.getInstance().changeScreenBrightnessInternal(mIsNightMode,this);
            refreshNightModeResource(false);
        } else {
            refreshNightModeResource(mIsNightMode);
        }
    }

    private void refreshNightModeResource(boolean isNightMode){
        Resources resource = getResources();

        // Only the root background differs between modes. The title bar always gets the same
        // resource ids.
        int bgRes = isNightMode ? getNightBackgroundRes() : getDayBackgroundRes();
        if(mRootView !=null){
            mRootView.setBackgroundColor(getResources().getColor(bgRes));
        }
        refreshTitleBar(resource);
    }

    protected void refreshTitleBar(Resources res){
        int titleBarRes = R.drawable.bg_titlebar;
        int titleColor = R.color.title_text_color;
        int commonBtnBg = R.drawable.btn_common;
        int backBtnBg = R.drawable.btn_back;

        ColorStateList btnText = res.getColorStateList(R.color.btn_common_text);
        if(mTitleView !=null){
            mTitleView.setTextColor(res.getColor(titleColor));
        }
        if(mTitleBar != null){
            mTitleBar.setBackgroundDrawable(res.getDrawable(titleBarRes));
        }
        if(mBackBtn != null){
            mBackBtn.setTextColor(btnText);
            // The compound drawables are cleared before the back drawable is set on the left.
            mBackBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mBackBtn.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(backBtnBg), null, null, null);
        }
        if(mRightBtn != null){
            // The helper sets the background while keeping the button's padding.
            UIUtils.setViewBackgroundWithPadding(mRightBtn, res.getDrawable(commonBtnBg));
            mRightBtn.setTextColor(btnText);
        }
    }

    public void showTitleBar(){
        if(mTitleBar != null){
            mTitleBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideTitleBar(){
        if(mTitleBar != null){
            mTitleBar.setVisibility(View.GONE);
        }
    }
    /**
     * 先执行当前View的动画,动画完成后再finish activity
     */
    protected void finishAfterAnimation() {
        // Does nothing once the activity is already finishing; the flag check below also blocks a
        // second animation that is still running.
        if (isFinishing()) {
            return;
        }
        if (mRootView != null) {
            if (mFinishAnimating) { 
                return;
            }
            mFinishAnimating = true;

            try {
                final Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mFinishAnimating = false;
                        finish();
                        // Turns off the window transition, because the root view has already slid
                        // out.
                        overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mRootView.startAnimation(anim);
            } catch (Throwable e) {
                // If the animation cannot be loaded or started, the activity simply finishes
                // without it.
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Subclasses return THEME_MODE_NONE or THEME_MODE_OVERLAY to opt out of background
     * recolouring; init treats any other value as day/night.
     */
    protected int getThemeMode() {
        return THEME_MODE_DAYNIGHT;
    }
    /**
     * onCreateHook reads this, so overriding it to false turns off swipe-to-close.
     */
    protected boolean useSwipe() {
        return true;
    }
    protected boolean useSwipeRight() {
        return true;
    }
}
