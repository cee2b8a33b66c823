/*
 * Runs the two download utilities against a local TestServer whose responses carry the body
 * "content". FileDownload takes plain URLs and VideoDownload takes Base64-encoded ones; both write
 * the file named by the caller into the directory "dl" under the app's files dir. Each test gets
 * its own server, and the file is read back afterwards as UTF-8 text.
 */
package com.bytedance.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.android.et.english.TestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The download utilities fetch a file from a list of URLs to the given place. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File dir = new File(app.getFilesDir(), "dl");
    /**
     * Created before each test and closed after it, so requests recorded by one test never show up
     * in another.
     */
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer("content");
    }

    @After
    public void tearDown() {
        server.close();
    }

    private String textOf(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void fileDownloadFetchesToTheGivenPlace() throws Throwable {
        AtomicLong bytes = new AtomicLong();
        // The URL list is tried in order; bytes receives the number of bytes written, 7 for
        // "content".
        assertTrue(FileDownload.downloadFile(app, 0, "file", Collections.singletonList(server.url("/a")),
                dir.getPath(), null, "a.bin", null, null, bytes));
        assertEquals("content", textOf("a.bin"));
        assertEquals(7, bytes.get());
    }

    @Test
    public void serverErrorMovesOnToTheNextUrl() throws Throwable {
        // "/fail" comes first and fails, so the download must move on to "/b" and still succeed.
        assertTrue(FileDownload.downloadFile(app, 0, "file", Arrays.asList(server.url("/fail"), server.url("/b")),
                dir.getPath(), null, "b.bin", null, null, new AtomicLong()));
        // take returns the first recorded request, which proves "/fail" was really tried before
        // "/b".
        assertTrue(server.take().uri.startsWith("/fail"));
        assertEquals("content", textOf("b.bin"));
    }

    @Test
    public void videoDownloadFetchesItsEncodedUrl() throws Throwable {
        // NO_WRAP keeps the encoded URL on one line; downloadVideo must decode it before fetching.
        String encoded = Base64.encodeToString(server.url("/v").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertTrue(VideoDownload.downloadVideo(app, 0, "v", Collections.singletonList(encoded), dir.getPath(),
                null, "v.mp4", null, null, new AtomicLong()));
        assertEquals("content", textOf("v.mp4"));
    }
}
