/*
 * Base activity for MVP screens that adds shared behaviour to AbsMvpActivity: an immersed status
 * bar helper, a recorder key for ActivityStackManager, night-mode handling, a local exit-app
 * broadcast, enter and exit transition animations, and forwarding of permission results. onCreate
 * builds the status bar helper before calling super.onCreate. It then fixes the recorder key,
 * registers the night-mode listener and the exit receiver, and adds itself to the stack manager.
 * onDestroy undoes each of these registrations. Registered LifeCycleMonitor objects receive
 * resume, pause, stop and destroy from the matching callbacks, and the mStatus flags follow the
 * same lifecycle for isActive, isViewValid and isDestroyed.
 */
package com.bytedance.article.baseapp.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.common.utility.collection.WeakContainer;
import com.bytedance.components.baseapp.R;
import com.bytedance.frameworks.app.activity.AbsMvpActivity;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.bytedance.router.SmartRouter;
import com.ss.android.article.common.view.SSTabHost;
import com.ss.android.common.app.ActivityStackManager;
import com.ss.android.common.app.AppHooks;
import com.ss.android.common.app.IComponent;
import com.ss.android.common.app.IStrongRefContainer;
import com.ss.android.common.app.LifeCycleInvoker;
import com.ss.android.common.app.LifeCycleMonitor;
import com.ss.android.common.app.permission.ActivityCompatApi23;
import com.ss.android.common.app.permission.PermissionActivityCompat;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.DeviceUtils;
import com.ss.android.common.util.ImmersedStatusBarHelper;
import com.ss.android.common.util.PadActionHelper;
import com.ss.android.newmedia.app.ActivityTransUtils;
import com.ss.android.newmedia.app.InputMethodManagerUtil;
import com.ss.android.night.NightModeManager;
import com.ss.android.theme.NightModeSetting;
import com.ss.android.theme.ThemeConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class SSMvpActivity<P extends MvpPresenter> extends AbsMvpActivity<P> implements ActivityStackManager.StackRecorder, LifeCycleInvoker, IComponent, NightModeManager.Listener, PermissionActivityCompat.OnRequestPermissionsResultCallback, ActivityCompatApi23.RequestPermissionsRequestCodeValidator, IStrongRefContainer {

    /**
     * Action of the local broadcast that finishes any instance that has passed onCreate but not
     * yet reached onDestroy.
     */
    public static final String ACTION_EXIT_APP = "com.ss.android.common.app.action.exit_app";
    // 用于界面跳转动画
    public static final String ACTIVITY_TRANS_TYPE = "activity_trans_type";
    /**
     * Intent boolean extra. When it is true, onCreate and finish skip the transition animations.
     */
    public static final String OVERRIDE_ACTIVITY_TRANS = "delay_override_activity_trans";
    /**
     * 保存或读取唯一id的时候使用的key
     */
    private static final String KEY = "abs_Activity_Key";
    /**
     * Created in onCreate, so onCreateContentView and onNightModeChanged rely on onCreate having
     * run first.
     */
    private ImmersedStatusBarHelper mImmersedStatusBarHelper;
    /**
     * Set by requestDisableOptimizeViewHierarchy. When it is true, onContentChanged leaves the
     * view tree as it was built.
     */
    private boolean mDisableOptimizeViewHierarchy;
    private BroadcastReceiver mExitAppReceiver;
    /**
     * A subclass may set a nonzero value before onCreate; the intent extra replaces the value only
     * when it is still zero.
     */
    protected int mActivityAnimType = 0;
    // 为true时不播放界面切换动画
    protected boolean mIsOverrideAnimation = false;
    /**
     * Lets onStart count this instance in AppHooks.mAvailableActivityNum once, however many times
     * the activity restarts.
     */
    private boolean mFirstEnter = true;
    protected boolean mStatusActive = false;
    protected boolean mStatusDestroyed = false;
    protected boolean mStatusStopped = false;
    /**
     * Monitors notified of resume, pause, stop and destroy. Each loop skips null entries, and
     * onDestroy clears the container.
     */
    private WeakContainer<LifeCycleMonitor> mMonitors = new WeakContainer<>();
    // ActivityStackManager记录使用的key
    private String mKey;
    protected boolean mIsNightMode = false;
    /**
     * Created lazily by putToStrongRefContainer and cleared in onDestroy, so stored objects stay
     * reachable while the activity lives.
     */
    private List<Object> mStrongRefContainer;

    @Nullable
    public ImmersedStatusBarHelper getImmersedStatusBarHelper() {
        return mImmersedStatusBarHelper;
    }

    protected ImmersedStatusBarHelper.ImmersedStatusBarConfig getImmersedStatusBarConfig() {
        return new ImmersedStatusBarHelper.ImmersedStatusBarConfig();
    }

    protected void requestDisableOptimizeViewHierarchy() {
        mDisableOptimizeViewHierarchy = true;
    }

    @Nullable
    public View getFakeStatusBar() {
        return null != mImmersedStatusBarHelper ? mImmersedStatusBarHelper.getFakeStatusBar() : null;
    }

    /**
     * When the helper supplies a fake status bar view, the content is wrapped in a vertical
     * LinearLayout. The fake bar sits on top at the device's status bar height and the content
     * fills the rest. Otherwise the parent class builds the content view.
     */
    @Override
    protected View onCreateContentView(View contentView) {
        View pseudoStatusBar = getImmersedStatusBarHelper().getFakeStatusBar();

        if (pseudoStatusBar != null) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams pseudoStatusBarParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.getStatusBarHeight(this));

            linearLayout.addView(pseudoStatusBar, pseudoStatusBarParams);
            LinearLayout.LayoutParams contentViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linearLayout.addView(contentView, contentViewParams);

            return linearLayout;
        } else {
            return super.onCreateContentView(contentView);
        }
    }

    /**
     * Converts the launch intent to SmartRouter's form once and stores it with setIntent. Later
     * calls then get the stored intent back without converting it again.
     */
    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        if (!SmartRouter.isSmartIntent(intent)) {
            intent = SmartRouter.smartIntent(intent);
            setIntent(intent);
        }
        return intent;
    }

    /**
     * After the helper reacts to the new content, this flattens the tree. If action_bar_root sits
     * in a FrameLayout and android.R.id.content is a FrameLayout with exactly one child, that
     * child moves into the outer FrameLayout, which then takes the content id. Any other shape is
     * left untouched.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        if (null != mImmersedStatusBarHelper) {
            mImmersedStatusBarHelper.onContentChanged(R.id.content_view_wrapper);
        }
        if (mDisableOptimizeViewHierarchy) {
            return;
        }

        View actionBarRoot = findViewById(R.id.action_bar_root);
        if (null == actionBarRoot) {
            return;
        }

        if (!FrameLayout.class.isInstance(actionBarRoot.getParent())) {
            return;
        }

        ViewParent contentWrapper = actionBarRoot.getParent();
        View content = findViewById(android.R.id.content);
        if (FrameLayout.class.isInstance(content)) {
            FrameLayout contentLayout = (FrameLayout) content;
            if (contentLayout.getChildCount() != 1) {
                return;
            }
            View contentView = contentLayout.getChildAt(0);
            // The child has to leave its old parent first, because addView throws for a view that
            // already has a parent.
            contentLayout.removeAllViews();

            ((FrameLayout) contentWrapper).addView(contentView);
            // The emptied layout gives up the content id so that only the outer wrapper carries it
            // afterwards.
            content.setId(View.NO_ID);

            ((FrameLayout) contentWrapper).setId(android.R.id.content);
        }
    }

    @Override
    public void registerLifeCycleMonitor(LifeCycleMonitor monitor) {
        mMonitors.add(monitor);
    }

    @Override
    public void unregisterLifeCycleMonitor(LifeCycleMonitor monitor) {
        mMonitors.remove(monitor);
    }

    @Override
    public String getRecorderKey() {
        return mKey;
    }

    /**
     * Orientation and the status bar helper are set before super.onCreate. The recorder key is
     * reused from saved state when present, so a recreated activity keeps the key
     * ActivityStackManager already knew it by.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PadActionHelper.setOrientation(this);

        mImmersedStatusBarHelper = new ImmersedStatusBarHelper(this, this.getImmersedStatusBarConfig());
        mImmersedStatusBarHelper.setup();
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey(KEY)) {
            mKey = savedInstanceState.getString(KEY);
        } else {
            mKey = ActivityStackManager.buildKey(this);
        }

        NightModeManager.registerListener(this);
        AppHooks.InitHook initHook = AppHooks.getInitHook();
        // The init hook runs only when AppHooks provides one and the subclass has not turned it
        // off through enableInitHook.
        if (null != initHook && this.enableInitHook()) {
            initHook.tryInit(this, false);
        }

        // Finishes this activity on the exit action unless it is already finishing. The receiver
        // is unregistered first thing in onDestroy.
        mExitAppReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isFinishing()) {
                    finish();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mExitAppReceiver, new IntentFilter(ACTION_EXIT_APP));

        ActivityStackManager.addRecorder(this);

        // 启动动画
        mIsOverrideAnimation = getIntent().getBooleanExtra(OVERRIDE_ACTIVITY_TRANS, false);
        // The intent extra is consulted only when no subclass preset a type.
        if (mActivityAnimType == 0) {
            mActivityAnimType = getIntent().getIntExtra(ACTIVITY_TRANS_TYPE, 0);
        }
        if (!mIsOverrideAnimation) {
            ActivityTransUtils.startActivityAnim(this, mActivityAnimType);
        }
    }

    /**
     * The exit animation uses the type chosen in onCreate and is skipped under the same override
     * flag.
     */
    @Override
    public void finish() {
        super.finish();
        // 结束动画
        if (!mIsOverrideAnimation) {
            ActivityTransUtils.finishActivityAnim(this, mActivityAnimType);
        }
    }

    /**
     * Sets the bundle's class loader before the parent writes into it, ignoring any failure. It
     * then stores the recorder key so onCreate or onRestoreInstanceState can reuse it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            outState.setClassLoader(SSTabHost.class.getClassLoader());
        } catch (Exception e) {
        }
        super.onSaveInstanceState(outState);
        if (null != outState) {
            outState.putString(KEY, mKey);
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
    }

    /**
     * Applies the same class loader as onSaveInstanceState before the parent reads the bundle,
     * then restores the recorder key if one was saved.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // NOTE: 更换classloader正确反序列化bundle
        try {
            savedInstanceState.setClassLoader(SSTabHost.class.getClassLoader());
        } catch (Exception e) {
        }
        super.onRestoreInstanceState(savedInstanceState);

        if (null != savedInstanceState && savedInstanceState.containsKey(KEY)) {
            mKey = savedInstanceState.getString(KEY);
        }
    }

    /**
     * Marks the activity active and reapplies night-mode brightness if the mode changed while it
     * was away. It then reports the resume to MobClickCombiner unless a subclass opts out, and
     * notifies the monitors.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mStatusActive = true;
        tryRefreshTheme();
        if (enableMobClick()) {
            MobClickCombiner.onResume(this);
        }
        if (!mMonitors.isEmpty()) {
            for (LifeCycleMonitor monitor : mMonitors) {
                if (monitor != null) {
                    monitor.onResume();
                }
            }
        }
    }

    /**
     * Acts only while the new night mode is on. Brightness changes only when the toggled state
     * differs from the one last applied, so repeated resumes with no change do nothing.
     */
    protected void tryRefreshTheme() {
        if (NightModeSetting.isNewNightModeOpen) {
            boolean flag = ThemeConfig.isNightModeToggledNew();
            if (mIsNightMode != flag) {
                mIsNightMode = flag;
                NightModeSetting.getInstance().changeScreenBrightnessInternal(mIsNightMode, this);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStatusStopped = false;
        if (mFirstEnter) {
            mFirstEnter = false;
            // 统计从non-dismiss到dismiss的Activity数目
            AppHooks.mAvailableActivityNum++;
        }
    }

    /**
     * Decrements the shared count only when the activity is finishing, pairing with the single
     * increment in onStart. A stop without finishing keeps the activity counted.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mStatusStopped = true;
        if (isFinishing()) {
            // 统计从non-dismiss到dismiss的Activity数目
            AppHooks.mAvailableActivityNum--;
        }
        mStatusActive = false;
        if (!mMonitors.isEmpty()) {
            for (LifeCycleMonitor monitor : mMonitors) {
                if (monitor != null) {
                    monitor.onStop();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mStatusActive = false;
        if (!mMonitors.isEmpty()) {
            for (LifeCycleMonitor monitor : mMonitors) {
                if (monitor != null) {
                    monitor.onPause();
                }
            }
        }
    }

    /**
     * Releases what onCreate registered: the exit receiver, the night-mode listener and the stack
     * recorder entry. It also notifies and then clears the monitors, and empties the
     * strong-reference list.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mExitAppReceiver);
        super.onDestroy();
        InputMethodManagerUtil.tryFixMemoryLeakOnDestroy(this);
        NightModeManager.unregisterListener(this);
        mStatusDestroyed = true;
        if (!mMonitors.isEmpty()) {
            for (LifeCycleMonitor monitor : mMonitors) {
                if (monitor != null) {
                    monitor.onDestroy();
                }
            }
            mMonitors.clear();
        }
        if (mStrongRefContainer != null) {
            mStrongRefContainer.clear();
        }
        ActivityStackManager.removeRecorder(this);
    }

    /**
     * An installed ActivityResultHook sees the result first. The parent's handling runs only when
     * no hook exists or the hook returns false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppHooks.ActivityResultHook activityResultHook = AppHooks.getActivityResultHook();
        if (null == activityResultHook || !activityResultHook.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isActive() {
        return mStatusActive;
    }

    public Map<String, String> getEnterEventContext() {
        return null;
    }

    public Map<String, String> getLeaveEventContext() {
        return null;
    }

    @Override
    public boolean isViewValid() {
        return !mStatusDestroyed;
    }

    /**
     * JELLY_BEAN_MR1 is API 17; below it the flag set in onDestroy answers. The same flag is the
     * answer if the platform call throws.
     */
    @Override
    public boolean isDestroyed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return this.mStatusDestroyed;
        }

        try {
            return super.isDestroyed();
        } catch (Throwable e) {
            return this.mStatusDestroyed;
        }
    }

    protected boolean enableInitHook() {
        return true;
    }

    public boolean enableMobClick() {
        return true;
    }

    /**
     * Errors from the configuration update are swallowed, so the status bar helper still receives
     * the change.
     */
    @Override
    public void onNightModeChanged(boolean night) {
        try {
            NightModeManager.updateConfiguration(this);
        } catch (Exception e) {
        }
        mImmersedStatusBarHelper.onNightModeChanged(night);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Listeners are notified only when bits 8 to 15 of the request code are all zero. For
        // example, 5 notifies, while 261 gives (261 >> 8) & 0xFF = 1 and does not.
        boolean needNotifyListeners = ((requestCode >> 8) & 0xFF) == 0;
        if (needNotifyListeners) {
            PermissionsManager.getInstance().notifyPermissionsChange(this, permissions, grantResults);
        }
    }

    /**
     * Null is returned without being stored. Any other object is kept until it is removed or
     * onDestroy runs, and is returned unchanged.
     */
    @Override
    public <T> T putToStrongRefContainer(T refObject) {
        if (refObject == null) {
            return null;
        }
        if (mStrongRefContainer == null) {
            mStrongRefContainer = new ArrayList<>();
        }
        mStrongRefContainer.add(refObject);
        return refObject;
    }

    /**
     * Does nothing for null or when nothing was ever stored.
     */
    @Override
    public <T> void removeFromStrongRefContainer(T refObject) {
        if (refObject == null) {
            return;
        }
        if (mStrongRefContainer == null) {
            return;
        }
        mStrongRefContainer.remove(refObject);
    }

    /**
     * Menu key events are consumed here and never reach the parent's dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Rotation is updated only while the activity is active and only on pads.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (isActive()) {
            if (PadActionHelper.isPad()) {
                PadActionHelper.updateRotation(this);
            }
        }
    }
}
