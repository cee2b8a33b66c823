package com.ss.android.agilelogger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ALog's file logging, into the default directory under the (temporary) files dir of the test app. */
@RunWith(RobolectricTestRunner.class)
public class ALogTest {

    @Before
    public void setUp() {
        // ALog keeps its state in statics, so it is initialised once for the JVM.
        if (!ALog.isInitSuccess()) {
            ALog.init(new ALogConfig.Builder(RuntimeEnvironment.getApplication()).build());
        }
    }

    @Test
    public void flushedLineIsInAListedFile() throws Exception {
        String msg = "hello " + System.nanoTime();
        ALog.i("ALogTest", msg);
        ALog.flush();
        assertTrue(loggedText().contains("I/ALogTest: " + msg));
    }

    @Test
    public void linesBelowTheLevelAndOfBlackListedTagsAreDropped() throws Exception {
        long n = System.nanoTime();
        ALog.changeLevel(Log.WARN);
        ALog.i("ALogTest", "info " + n);
        ALog.w("ALogTest", "warn " + n);
        ALog.changeLevel(Log.VERBOSE);
        ALog.setBlackTagSet(Collections.singleton("Hidden"));
        ALog.e("Hidden", "hidden " + n);
        ALog.setBlackTagSet(null);
        ALog.flush();
        String text = loggedText();
        assertTrue(text.contains("warn " + n));
        assertFalse(text.contains("info " + n));
        assertFalse(text.contains("hidden " + n));
    }

    // The text of the files that getALogFiles lists for the last and the next minute.
    private static String loggedText() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        StringBuilder sb = new StringBuilder();
        for (String path : ALog.getALogFiles(now - 60, now + 60)) {
            sb.append(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }
}
