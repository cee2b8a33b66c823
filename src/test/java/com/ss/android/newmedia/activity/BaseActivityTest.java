/*
 * Opens BaseActivity through a bare subclass, along with PortraitBrowserActivity and
 * HandleSchemaBackActivity, and drives them through Robolectric controllers. Each page is opened
 * with open(), which applies the light no-action-bar theme before the lifecycle starts. The tests
 * cover the title bar, restyling after a night-mode change on resume, the custom toast's timing,
 * the browser loading its URL and taking the page title, and where the scheme page goes when it
 * finishes. tearDown resets the static night-mode toggle so one test's setting does not reach the
 * next.
 */
package com.ss.android.newmedia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.components.baseapp.R;
import com.ss.android.article.common.HandleSchemaBackActivity;
import com.ss.android.newmedia.activity.browser.PortraitBrowserActivity;
import com.ss.android.theme.ThemeConfig;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The base pages as their subclasses use them, with the app theme they are given. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * Public and static so Robolectric can create it by reflection; with no body, only
     * BaseActivity's own behaviour is tested.
     */
    public static class Page extends BaseActivity {
    }

    private static <A extends Activity> ActivityController<A> open(Class<A> page, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(page, intent);
        // The theme has to be set before setup() runs onCreate, so the layout is inflated with the
        // app theme's attributes.
        controller.get().setTheme(R.style.Theme_Light_NoActionBar);
        return controller.setup();
    }

    @After
    public void tearDown() {
        // ThemeConfig is set through a static call, so its state outlives a test; turning the
        // toggle off keeps later tests in day mode.
        ThemeConfig.setNightModeToggled(false);
    }

    @Test
    public void opensWithItsTitleBarAndRestylesOnANightModeChange() {
        ActivityController<Page> controller = open(Page.class, null);
        Page page = controller.get();
        page.setTitle("Settings");
        assertEquals("Settings", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // Before any night-mode change the root view has no background.
        assertNull(page.findViewById(R.id.root_view).getBackground());

        ThemeConfig.setNightModeToggled(true);
        // The toggle only takes effect after a pause and resume; the root then gets
        // default_window_bg as a ColorDrawable and the title turns title_text_color.
        controller.pause().resume();
        ColorDrawable background = (ColorDrawable) page.findViewById(R.id.root_view).getBackground();
        assertEquals(page.getResources().getColor(R.color.default_window_bg), background.getColor());
        assertEquals(page.getResources().getColor(R.color.title_text_color), page.getTitleView().getCurrentTextColor());

        // The title bar's back button finishes the page.
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void toastLastsTheDurationAskedFor() {
        Page page = open(Page.class, null).get();
        page.showCustomToast("Saved", 5000, 300);
        Toast toast = ShadowToast.getLatestToast();
        // The toast is cancelled at 300 ms of main-looper time, not at 5000: it is still open
        // after 299 ms and cancelled after 1 ms more.
        ShadowLooper.idleMainLooper(299, TimeUnit.MILLISECONDS);
        assertFalse(shadowOf(toast).isCancelled());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(toast).isCancelled());
    }

    @Test
    public void browserPageShowsItsUrlWithThePageTitle() {
        Intent intent = new Intent().setData(Uri.parse("https://example.com/help"));
        PortraitBrowserActivity page = open(PortraitBrowserActivity.class, intent).get();
        // The WebView is the second child of root_view, at index 1.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.root_view)).getChildAt(1);
        assertEquals("https://example.com/help", shadowOf(webView).getLastLoadedUrl());
        // A title from the chrome client is copied into the title bar.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Help");
        assertEquals("Help", page.getTitleView().getText().toString());

        // Opened with no data URL, the browser page finishes at once.
        assertTrue(open(PortraitBrowserActivity.class, new Intent()).get().isFinishing());
    }

    @Test
    public void schemePageReturnsToTheAppOrToNothingItCannotFind() {
        HandleSchemaBackActivity page = open(HandleSchemaBackActivity.class, null).get();
        // Finishing with no extras launches the app's splash activity with quick_launch set to
        // true.
        page.finish();
        Intent launch = shadowOf(page).getNextStartedActivity();
        assertEquals("com.android.et.english.SplashActivity", launch.getComponent().getClassName());
        assertTrue(launch.getBooleanExtra("quick_launch", false));
        assertTrue(page.isFinishing());

        // With these extras set, finishing starts no activity at all, yet the page still finishes.
        Intent back = new Intent().putExtra("stay_tt", 0).putExtra("previous_task_id", 7)
                .putExtra("previous_task_intent", "intent:#Intent;action=android.intent.action.VIEW;end");
        HandleSchemaBackActivity other = open(HandleSchemaBackActivity.class, back).get();
        other.finish();
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(other.isFinishing());
    }
}
