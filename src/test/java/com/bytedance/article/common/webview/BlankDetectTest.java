/*
 * Checks blank-page detection on WebViews whose screenshots are drawn by hand. Before each test,
 * initModule installs a module context that collects every report into a shared list and hands out
 * a PIX config of two checks 300 ms apart. Each test then passes a WebView to the manager and
 * advances the paused main looper by 600 ms, which is the two intervals of 300 ms, so the
 * scheduled checks run. It then asserts on the collected reports and on the view's detected tag.
 */
package com.bytedance.article.common.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.webkit.WebView;

import com.bytedance.article.common.webview.core.WebViewBlankDetectManager;
import com.bytedance.article.common.webview.module.BlankDetectWebViewContext;
import com.bytedance.article.common.webview.module.BlankDetectWebViewModule;
import com.bytedance.article.common.webview.other.BlankDetectConfig;
import com.bytedance.article.common.webview.other.BlankDetectConfigBuilder;
import com.bytedance.article.common.webview.utils.BlankUtils;
import com.info.zhangxiaolong.ws_detect.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Blank detection of a WebView's screenshot, through the manager as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class BlankDetectTest {
    /**
     * Static, so the context callback can add to it; cleared before each test so the report counts
     * start from zero.
     */
    private static final List<Map<String, Object>> reports = new ArrayList<>();

    @Before
    public void initModule() {
        reports.clear();
        // getConfig builds a fresh config on each call: two detections, 300 ms apart, by pixel
        // comparison.
        BlankDetectWebViewModule.inst().init(new BlankDetectWebViewContext() {
            public Application getApp() {
                return RuntimeEnvironment.getApplication();
            }

            public void reportBlankInfo(Map<String, Object> info) {
                reports.add(info);
            }

            public BlankDetectConfig getConfig() {
                return BlankDetectConfigBuilder.create().setEnable(true).setDetectType(BlankDetectConfig.DetectType.PIX)
                        .setDetectCount(2).setDetectInterval(300).build();
            }
        });
    }

    @Test
    public void blankWebViewIsReportedOnceByItsOneJob() {
        WebView webView = webView(false);
        assertTrue(BlankUtils.isWebViewBlank(webView));
        // The second start for the same view is expected to add no job while the first is pending,
        // since only one report arrives.
        WebViewBlankDetectManager.inst().startDetect(webView);
        WebViewBlankDetectManager.inst().startDetect(webView);
        // idleFor moves the main looper's clock forward 600 ms and runs the delayed tasks that
        // fall due, covering both 300 ms checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, reports.size());
        // Under the PIX config set above, the report carries detect_type 0.
        assertEquals(0, reports.get(0).get("detect_type"));
        // The tag records that a detection ran on this view, whatever its result.
        assertEquals(Boolean.TRUE, webView.getTag(R.id.is_webview_blank_detected));

        // The finished job left the manager, so the WebView can be checked again.
        WebViewBlankDetectManager.inst().startDetect(webView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(2, reports.size());
    }

    @Test
    public void drawnWebViewIsNotBlank() {
        WebView webView = webView(true);
        assertFalse(BlankUtils.isWebViewBlank(webView));
        WebViewBlankDetectManager.inst().startDetect(webView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // A drawn page sends no report, yet the tag is still set, so the tag does not mean blank.
        assertTrue(reports.isEmpty());
        assertEquals(Boolean.TRUE, webView.getTag(R.id.is_webview_blank_detected));
    }

    @Test
    public void aMissingScreenshotIsTakenAgainAtTheNextRun() {
        final WebView blank = webView(false);
        // The first screenshot is null and later ones are the blank page, so the check must retry
        // on its next 300 ms run.
        WebView webView = new WebView(RuntimeEnvironment.getApplication()) {
            private boolean first = true;

            @Override
            public Bitmap getDrawingCache() {
                if (first) {
                    first = false;
                    return null;
                }
                return blank.getDrawingCache();
            }
        };
        WebViewBlankDetectManager.inst().startDetect(webView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, reports.size());
        // The null screenshot counts as one failure before the blank page is found and reported.
        assertEquals(1, reports.get(0).get("detect_fail_count"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void noWebViewToCheck() {
        // A null WebView is rejected with IllegalArgumentException rather than treated as blank or
        // not blank.
        BlankUtils.isWebViewBlank(null);
    }

    /** Robolectric's WebView draws nothing: this one's screenshot is a white page, with a mark when drawn. */
    private static WebView webView(final boolean drawn) {
        return new WebView(RuntimeEnvironment.getApplication()) {
            @Override
            public Bitmap getDrawingCache() {
                // A 100×100 all-white bitmap; one black pixel at its centre is enough to make the
                // page count as not blank.
                Bitmap page = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                page.eraseColor(Color.WHITE);
                if (drawn) {
                    page.setPixel(50, 50, Color.BLACK);
                }
                return page;
            }
        };
    }
}
