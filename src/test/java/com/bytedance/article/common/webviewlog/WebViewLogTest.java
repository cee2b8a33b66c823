/*
 * Checks the two web-view log writers. The loading log manager drops lines until it is enabled,
 * then writes timestamped "url" and "resource" lines to a file in the cache directory. The file
 * fills in after the append calls return, so that test polls it. The trace helper deletes a trace
 * file that is already too large when it is obtained, and writes nothing until it has been told of
 * three error pages. App provides the AbsApplication values from which the log folders are
 * derived.
 */
package com.bytedance.article.common.webviewlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bytedance.article.common.monitor.LogConstants;
import com.ss.android.common.app.AbsApplication;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The web-view loading log and trace files, as the web pages write them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WebViewLogTest.App.class)
public class WebViewLogTest {

    @Test
    public void loadingLogAppendsUrlAndResourceLinesOnceEnabled() throws Exception {
        WebViewLoadingLogManager log = WebViewLoadingLogManager.getInst();
        log.appendUrlLoadingLog("dropped");
        log.setEnabled(true);
        log.appendUrlLoadingLog("https://page");
        log.appendResourceRequest("https://page/app.js");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "webview_loading_log.txt");
        String text = "";
        // Polls up to 100 times at 20 ms, about 2 s in all, until the file holds two lines,
        // because the lines reach the file after the calls return.
        for (int i = 0; i < 100 && text.split("\n").length < 2; i++) {
            Thread.sleep(20);
            text = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        }
        String[] lines = text.split("\n");
        assertEquals(2, lines.length);
        // Each line is a number, a date and time to the second, the kind ("url" or "resource") and
        // the address.
        assertTrue(lines[0], lines[0].matches("\\d+ \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d url https://page"));
        assertTrue(lines[1].endsWith(" resource https://page/app.js"));
    }

    @Test
    public void traceDropsAnOversizedFileAndStartsOnTheThirdErrorPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(LogConstants.getFilePath(context), "webview/webview_trace.txt");
        file.getParentFile().mkdirs();
        try (RandomAccessFile big = new RandomAccessFile(file, "rw")) {
            // Creates a 14 MiB file by setting its length; obtaining the helper on the next line
            // is expected to delete it.
            big.setLength(14 * 1024 * 1024);
        }
        WebViewTraceHelper trace = WebViewTraceHelper.getInstance(context);
        assertFalse(file.exists());

        // Saved after one or two error pages at most, so tracing is still off and this entry must
        // not reach the file.
        trace.saveTrace("detail", null, "onPageStarted", false);
        trace.onNewErrorPage();
        trace.onNewErrorPage();
        assertFalse(file.exists());
        // The third error page turns tracing on; the entry saved next is the first that is
        // written.
        trace.onNewErrorPage();
        trace.saveTrace("detail", null, "onReceivedError", "404", false);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // An entry holds the page, the method and the extra text, with a line break before the
        // extra part.
        assertTrue(text, text.contains("pageInfo : detail@0, methodInfo : onReceivedError, \nextraInfo : 404, "));
        assertFalse(text.contains("onPageStarted"));
        // Three error pages are expected to have turned automatic tracing on.
        assertTrue(trace.isAutoEnable());
    }

    /** The app as an AbsApplication, which the log files' folders come from. */
    public static class App extends AbsApplication {
        public String getSdkAppId() { return "1"; }
        public Context getContext() { return this; }
        public String getStringAppName() { return "app"; }
        public String getVersion() { return "1.0"; }
        public String getChannel() { return "test"; }
        public String getTweakedChannel() { return "test"; }
        public int getVersionCode() { return 1; }
        public String getDeviceId_2() { return null; }
        public int getUpdateVersionCode() { return 1; }
        public int getManifestVersionCode() { return 1; }
        public String getManifestVersion() { return "1.0"; }
        public String getAbVersion() { return null; }
        public String getAbClient() { return null; }
        public String getAbFeature() { return null; }
        public long getAbFlag() { return 0; }
        public String getAbGroup() { return null; }
        public int getAid() { return 1; }
        public String getAppName() { return "app"; }
        public String getFeedbackAppKey() { return null; }
    }
}
