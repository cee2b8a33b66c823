/*
 * Adds lifecycle flags, weakly held lifecycle listeners, screen tracking and a strong-reference
 * list to an MVP fragment. onResume and setUserVisibleHint(true) build a UIScreen from the
 * subclass's screen name and enter it. Entering passes the pending enter context and replays
 * queued events. onPause and setUserVisibleHint(false) leave the screen with the pending leave
 * context and drop it. Callers fill both contexts and the event queue beforehand, and each is
 * emptied once consumed; onDestroy notifies monitors, then clears them and the strong-reference
 * list.
 */
package com.bytedance.article.baseapp.app;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.bytedance.common.utility.collection.WeakContainer;
import com.bytedance.frameworks.app.fragment.AbsMvpFragment;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.bytedance.frameworks.core.event.Event;
import com.bytedance.frameworks.core.event.ScreenRecord;
import com.bytedance.frameworks.core.event.UIScreen;
import com.ss.android.common.app.IComponent;
import com.ss.android.common.app.IStrongRefContainer;
import com.ss.android.common.app.LifeCycleInvoker;
import com.ss.android.common.app.LifeCycleMonitor;
import com.ss.android.common.app.UIScreenContext;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.night.NightModeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SSMvpFragment<P extends MvpPresenter> extends AbsMvpFragment<P> implements IComponent,
        UIScreenContext, LifeCycleInvoker, IStrongRefContainer {

    /**
     * True between onResume and the next onPause or onStop; read through isActive.
     */
    protected boolean mStatusActive;

    /**
     * True from onViewCreated until onDestroyView or onDestroy; read through isViewValid.
     */
    protected boolean mStatusViewValid;

    /**
     * Set only by onDestroy and reset by onCreate.
     */
    protected boolean mStatusDestroyed;

    /**
     * The screen currently entered; null while none is, and that null is what allows onResume and
     * setUserVisibleHint to create the next one.
     */
    protected UIScreen mUIScreen;

    /**
     * Listeners are held weakly, so registering does not keep them alive; each forwarding loop
     * skips null entries.
     */
    private WeakContainer<LifeCycleMonitor> mMonitors = new WeakContainer<>();

    /**
     * Extra enter data merged by setEnterContext; it is handed to the next screenEnter and then
     * cleared, so it applies to one entry only.
     */
    private Map<String, String> mScreenEnterContext = new HashMap<>();

    /**
     * Events queued while no screen exists; they are replayed in order into the next screen
     * entered, then cleared.
     */
    private List<Event> mPreListEvent = new ArrayList<>();

    /**
     * Extra leave data merged by setLeaveContext; it is consumed and cleared by the next
     * screenLeave.
     */
    private Map<String, String> mScreenLeaveContext = new HashMap<>();


    @Override
    public void registerLifeCycleMonitor(LifeCycleMonitor monitor) {
        mMonitors.add(monitor);
    }

    @Override
    public void unregisterLifeCycleMonitor(LifeCycleMonitor monitor) {
        mMonitors.remove(monitor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatusActive = false;
        mStatusViewValid = false;
        mStatusDestroyed = false;
    }

    /**
     * Returns null for a null or empty screen name, which makes onCreateScreen leave mUIScreen
     * unset.
     */
    protected ScreenRecord.Builder createScreenRecordBuilder() {
        final String screenName = getScreenName();
        if (screenName != null && screenName.length() > 0) {
            return new ScreenRecord.Builder().setScreenName(screenName);
        } else {
            return null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mStatusViewValid = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mStatusActive = true;

        // data monitors.
        if (!mMonitors.isEmpty()) {
            for (LifeCycleMonitor monitor : mMonitors) {
                if (monitor != null)
                    monitor.onResume();
            }
        }

        // Enters only if no screen exists, the name is set, the name does not end with the text
        // "null" (so "detail_null" is rejected), and the fragment is user-visible.
        if ((mUIScreen == null) && (getScreenName() != null) && (!getScreenName().endsWith("null")) && getUserVisibleHint()) {
            screenCreateAndEnter();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        mStatusActive = false;

        // data monitors.
        if (!mMonitors.isEmpty()) {
            for (LifeCycleMonitor monitor : mMonitors) {
                if (monitor != null)
                    monitor.onPause();
            }
        }

        // Leaving on every pause means the next resume builds a fresh UIScreen rather than reusing
        // this one.
        screenDestroyAndLeave();
    }

    @Override
    public void onStop() {
        super.onStop();
        mStatusActive = false;

        // data monitors.
        if (!mMonitors.isEmpty()) {
            for (LifeCycleMonitor monitor : mMonitors) {
                if (monitor != null)
                    monitor.onStop();
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (this instanceof NightModeManager.Listener) {
            // Night-mode listener subclasses are unregistered together with their view.
            NightModeManager.unregisterListener((NightModeManager.Listener) this);
        }
        super.onDestroyView();
        mStatusViewValid = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mStatusViewValid = false;
        mStatusDestroyed = true;

        // data monitors.
        if (!mMonitors.isEmpty()) {
            // Each monitor gets onDestroy once, then the container is emptied.
            for (LifeCycleMonitor monitor : mMonitors) {
                if (monitor != null)
                    monitor.onDestroy();
            }
            mMonitors.clear();
        }

        // Releases objects kept alive through putToStrongRefContainer.
        if (null != mStrongRefContainer) {
            mStrongRefContainer.clear();
        }
    }

    @Override
    public boolean isActive() {
        return mStatusActive;
    }

    @Override
    public boolean isViewValid() {
        return mStatusViewValid;
    }

    @Override
    public boolean isDestroyed() {
        return mStatusDestroyed;
    }

    /**
     * 创建screen
     */
    public void createScreen() {
        // With no screen, one is created; if one exists and getScreenStatus returns true, a new
        // screen replaces it without screenLeave being called on the old one.
        if (mUIScreen == null) {
            screenCreateAndEnter();
        } else if (mUIScreen.getScreenStatus()) {
            screenCreateAndEnter();
        }
    }

    /**
     * 创建页面
     */
    private void onCreateScreen() {
        final ScreenRecord screenRecord;
        // With no builder, no record is built and mUIScreen keeps its previous value.
        final ScreenRecord.Builder builder = createScreenRecordBuilder();
        if (builder != null)
            screenRecord = builder.build();
        else
            screenRecord = null;

        if (screenRecord != null) {
            mUIScreen = new UIScreen(screenRecord);
            mUIScreen.screenInit();
        }
    }

    /**
     * 页面事件触发
     *
     * @param type 事件类型
     */
    public void onScreenEvent(String type) {
        if (mUIScreen != null) {
            // Dropped when no screen is entered; unlike addEventToList, nothing is queued.
            mUIScreen.screenEvent(Event.obtain(type));
        }
    }

    /**
     * 页面事件触发
     *
     * @param event 事件
     */
    public void onScreenEvent(Event event) {
        if (mUIScreen != null) {
            mUIScreen.screenEvent(event);
        }
    }

    /**
     * 其他事件触发
     *
     * @param type 事件类型
     */
    public void onOtherEvent(String type) {
        if (mUIScreen != null) {
            mUIScreen.screenEvent(Event.obtainOther(type));
        }
    }

    /**
     * Queued events are sent by screenCreateAndEnter right after screenEnter.
     */
    public void addEventToList(Event event) {
        if (mPreListEvent != null) {
            mPreListEvent.add(event);
        }
    }

    /**
     * 上报进入页面的额外信息
     *
     * @param map map
     */
    @Override
    public void setEnterContext(Map<String, String> map) {
        // Entries merge into the pending map, and a repeated key overwrites the earlier value; a
        // null or empty map changes nothing.
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                mScreenEnterContext.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 上报离开页面的额外信息
     *
     * @param map map
     */
    public void setLeaveContext(Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                mScreenLeaveContext.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * The default null means no UIScreen is ever created; subclasses return a non-empty name to
     * enable tracking.
     */
    public String getScreenName() {
        return null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding leaves the screen even while the fragment stays resumed; showing it again enters
        // a new one.
        if (isVisibleToUser) {
            // 显示Fragment时，如果页面未被创建则创建
            if (mUIScreen == null) {
                screenCreateAndEnter();
            }
        } else {
            screenDestroyAndLeave();
        }
    }

    private void screenCreateAndEnter() {
        // 创建并进入页面
        onCreateScreen();

        if (mUIScreen != null) {
            // The enter context is passed before queued events are replayed, so the events follow
            // the enter.
            mUIScreen.screenEnter(mScreenEnterContext);

            if (null != mScreenEnterContext) {
                mScreenEnterContext.clear();
            }

            if (mPreListEvent != null && !mPreListEvent.isEmpty()) {
                for (Event event : mPreListEvent) {
                    mUIScreen.screenEvent(event);
                }
                mPreListEvent.clear();
            }
        }
    }

    private void screenDestroyAndLeave() {
        if (mUIScreen != null) {
            // Nulling mUIScreen after leaving is what lets a later resume or visibility change
            // create the next screen.
            mUIScreen.screenLeave(mScreenLeaveContext);

            if (null != mScreenLeaveContext) {
                mScreenLeaveContext.clear();
            }

            mUIScreen = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
    int[] grantResults) {
        // Forwards the results and the host activity to the shared PermissionsManager; super is
        // not called.
        PermissionsManager.getInstance().notifyPermissionsChange(getActivity(), permissions, grantResults);
    }

    private List<Object> mStrongRefContainer;

    @Override
    public <T> T putToStrongRefContainer(T object) {
        // Null is returned unchanged and not stored. Duplicates are stored again, so each put
        // needs its own remove, and the list is created lazily on the first put.
        if (null == object) {
            return object;
        }

        if (null == mStrongRefContainer) {
            mStrongRefContainer = new ArrayList<>();
        }

        mStrongRefContainer.add(object);
        return object;
    }

    @Override
    public <T> void removeFromStrongRefContainer(T object) {
        if (null == object || null == mStrongRefContainer) {
            return;
        }

        // List.remove drops only the first equal element.
        mStrongRefContainer.remove(object);
    }
}
