/*
 * Exercises the MVP base activity, fragment and slide-back activity through the small subclasses
 * at the end of the file. A LifeCycleMonitor records pause, resume, stop and destroy into calls,
 * so each test checks the exact order the base classes report. The activity test also sends the
 * exit broadcast, the fragment test reads the screen events logged through AppLog, and the
 * slide-back tests stack two pages to get something below to slide over.
 */
package com.bytedance.article.baseapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.article.baseapp.app.slideback.SSMvpSlideBackActivity;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.ss.android.common.app.LifeCycleMonitor;
import com.ss.android.common.applog.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The MVP base pages, through short subclasses as their callers would write them. */
@RunWith(RobolectricTestRunner.class)
public class MvpBaseTest {
    /**
     * JUnit makes a new instance per test, so every test starts from an empty list.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Only these four callbacks are recorded; registering after setup means no create or start
     * appears.
     */
    private final LifeCycleMonitor monitor = new LifeCycleMonitor() {
        public void onResume() {
            calls.add("resume");
        }

        public void onPause() {
            calls.add("pause");
        }

        public void onStop() {
            calls.add("stop");
        }

        public void onDestroy() {
            calls.add("destroy");
        }
    };

    @Test
    public void activityTellsItsMonitorsAndFinishesOnTheExitBroadcast() {
        ActivityController<Page> page = Robolectric.buildActivity(Page.class).setup();
        page.get().registerLifeCycleMonitor(monitor);
        // Registered after setup, so this pause/resume pair is the first thing the list records.
        page.pause().resume();
        LocalBroadcastManager.getInstance(page.get()).sendBroadcast(new Intent(SSMvpActivity.ACTION_EXIT_APP));
        // LocalBroadcastManager delivers on the main looper, so the looper must be idled before
        // the page can have finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        // The exit broadcast finishes the page but adds no entry of its own; the trailing three
        // come from the explicit pause, stop and destroy.
        assertEquals("[pause, resume, pause, stop, destroy]", calls.toString());
        assertFalse(page.get().isViewValid());
    }

    @Test
    public void fragmentTellsItsMonitorsAndEntersItsScreen() throws Exception {
        ActivityController<Page> page = Robolectric.buildActivity(Page.class).setup();
        Part part = new Part();
        // commitNow attaches the fragment synchronously, so it is already active and has a view
        // when the monitor is added.
        page.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, part).commitNow();
        part.registerLifeCycleMonitor(monitor);
        assertTrue(part.isActive() && part.isViewValid());
        page.pause().stop().destroy();
        // The fragment's monitor hears the host's pause, stop and destroy, in that order.
        assertEquals("[pause, stop, destroy]", calls.toString());
        assertTrue(part.isDestroyed());
        List<String> screens = new ArrayList<>();
        // Only events starting with "screen_" are kept; each is paired with the screen name taken
        // from getScreenName.
        for (JSONObject event : AppLog.getEvents()) {
            if (event.getString("event").startsWith("screen_")) {
                screens.add(event.getString("event") + " " + event.getJSONObject("params").getString("screen_name"));
            }
        }
        assertEquals("[screen_enter mine, screen_leave mine]", screens.toString());
    }

    @Test
    public void slideBackPageShowsThePageBelowAndFinishesWhenSlidOut() {
        ActivityController<SlidePage> alone = Robolectric.buildActivity(SlidePage.class).setup();
        // With no activity below it there is nothing to slide over, so no slide frame is built.
        assertNull(alone.get().getSlideFrameLayout());
        // Built while the first page is still alive, so this page has one below and gets a slide
        // frame.
        ActivityController<SlidePage> above = Robolectric.buildActivity(SlidePage.class).setup();
        assertNotNull(above.get().getSlideFrameLayout());
        // A slide offset of 1f means fully slid out; the finish is posted, hence the idle before
        // the check.
        above.get().onPanelSlide(above.get().getSlideFrameLayout().getChildAt(0), 1f);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(above.get().isFinishing());
        above.pause().stop().destroy();
        alone.pause().stop().destroy();
    }

    @Test
    public void pageWithNothingBelowTakesACustomPreviousDrawable() {
        ActivityController<SlidePage> alone = Robolectric.buildActivity(SlidePage.class).setup();
        // A custom previous drawable alone does not create a slide frame when no page lies below.
        alone.get().setCustomPreviousDrawable(new ColorDrawable(Color.WHITE));
        assertNull(alone.get().getSlideFrameLayout());
        alone.pause().stop().destroy();
    }

    public static class Page extends SSMvpActivity<MvpPresenter> {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A bare FrameLayout is enough content for the base class to wrap.
            setContentView(new FrameLayout(this));
        }
    }

    public static class SlidePage extends SSMvpSlideBackActivity<MvpPresenter> {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
        }
    }

    public static class Part extends SSMvpFragment<MvpPresenter> {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A plain empty view, enough for isViewValid to hold once attached.
            return new View(getContext());
        }

        @Override
        public String getScreenName() {
            // This name is what the "screen_enter" and "screen_leave" events carry.
            return "mine";
        }
    }
}
