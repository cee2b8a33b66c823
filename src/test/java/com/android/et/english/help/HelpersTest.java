package com.android.et.english.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ss.android.agilelogger.ALog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start-up helpers for the channel, ALog and crash monitoring. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void channelComesFromTheAssetWhenTheApkHasNone() {
        // The test APK has no signing block; the test assets hold ss.properties.
        AppInfoHelper.initConfigs(RuntimeEnvironment.getApplication());
        assertEquals("asset_channel", AppInfoHelper.getChannel());
    }

    @Test
    public void initALogWritesLoggedLinesToItsFolder() throws Exception {
        ALogHelper.initALog(RuntimeEnvironment.getApplication());
        String msg = "helpers " + System.nanoTime();
        ALog.i("HelpersTest", msg);
        ALog.flush();
        // ALog keeps its first set-up for the JVM, so the folder may be an earlier test's files dir.
        File dir = new File(ALog.sConfig.getLogDirPath());
        assertEquals("alog", dir.getName());
        assertTrue(textOf(dir).contains(msg));
    }

    @Test
    public void uncaughtExceptionIsReportedByTheCrashMonitor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MonitorHelper.init(app);
        String msg = "boom " + System.nanoTime();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(msg);
        });
        thread.start();
        thread.join();
        String report = textOf(new File(app.getFilesDir(), "crash"));
        assertTrue(report.contains(msg));
        // The header comes from MonitorHelper's common params.
        assertTrue(report.contains("\"device_platform\":\"android\""));
    }

    private static String textOf(File dir) throws Exception {
        StringBuilder sb = new StringBuilder();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                sb.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }
}
