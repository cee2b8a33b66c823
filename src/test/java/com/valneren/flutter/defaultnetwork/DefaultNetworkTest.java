/*
 * Drives DefaultNetwork's send, postMultiPart and downloadFile against a local TestServer whose
 * body is "hello". Each call goes through run(), which adds a result callback to the NetworkParam
 * builder and waits for the answer map. The map carries code (0 for success, -1 for failure),
 * status_code, body, tempFilePath or errMsg. server.take() gives back the request the server got,
 * so the tests can check both sides.
 */
package com.valneren.flutter.defaultnetwork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.et.english.TestServer;
import com.valneren.flutter.networkprotocol.NetworkParam;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The default network protocol: requests, multipart posts and downloads. */
@RunWith(RobolectricTestRunner.class)
public class DefaultNetworkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test method, so each test gets a fresh
     * DefaultNetwork.
     */
    private final DefaultNetwork network = new DefaultNetwork(app);
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer("hello");
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Runs call with a param whose result is kept, and waits (idling the main looper) for it. */
    private Map<String, Object> run(NetworkParam.Builder builder, Consumer<NetworkParam> call) {
        // Stays null until the callback stores the answer map, and that null is what the wait loop
        // checks.
        AtomicReference<Map> answer = new AtomicReference<>();
        call.accept(builder.result(answer::set).build());
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        // Idling the main looper runs callbacks posted to the main thread, and the short park
        // gives the network threads time. After 5 seconds null comes back and the test fails on
        // its first get.
        while (answer.get() == null && System.nanoTime() < deadline) {
            ShadowLooper.idleMainLooper();
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(10));
        }
        return answer.get();
    }

    @Test
    public void sendAnswersTheBody() throws Exception {
        Map<String, Object> get = run(NetworkParam.newNetworkParam().url(server.url("/get")).method("GET"),
                network::send);
        assertEquals(0, get.get("code"));
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), (byte[]) get.get("body"));
        // The server saw the method named in the param.
        assertEquals("GET", server.take().method);

        Map<String, Object> post = run(NetworkParam.newNetworkParam().url(server.url("/post")).method("POST")
                .header(Collections.singletonMap("Content-Type", "text/plain"))
                .body("payload".getBytes(StandardCharsets.UTF_8)), network::send);
        assertEquals(0, post.get("code"));
        // On success, the HTTP status comes back as well, 200 here.
        assertEquals(200, post.get("status_code"));
        // The body bytes reach the server unchanged.
        assertEquals("payload", server.take().text());
    }

    @Test
    public void serverErrorAnswersItsStatus() {
        Map<String, Object> result = run(NetworkParam.newNetworkParam().url(server.url("/fail")).method("GET"),
                network::send);
        // A 500 from /fail gives code -1 and keeps the HTTP status.
        assertEquals(-1, result.get("code"));
        assertEquals(500, result.get("status_code"));
    }

    @Test
    public void postMultiPartSendsTheParts() throws Exception {
        // A string part is given as "key" (the field name) and "data"; a binary part adds
        // "fileName" and "mimeType".
        Map<String, String> text = new HashMap<>();
        text.put("key", "title");
        text.put("data", "hi there");
        Map<String, Object> binary = new HashMap<>();
        binary.put("key", "file");
        binary.put("fileName", "a.bin");
        binary.put("mimeType", "application/octet-stream");
        binary.put("data", "BYTES".getBytes(StandardCharsets.UTF_8));
        Map<String, Object> result = run(NetworkParam.newNetworkParam().url(server.url("/upload"))
                .stringParts(Collections.singletonList(text))
                .binaryParts(Collections.singletonList(binary)), network::postMultiPart);
        assertEquals(0, result.get("code"));
        String body = server.take().text();
        // The body is the failure message, so a failing check prints what was sent; "key" shows up
        // as name= and "fileName" as filename=.
        assertTrue(body, body.contains("name=\"title\"") && body.contains("hi there"));
        assertTrue(body, body.contains("filename=\"a.bin\"") && body.contains("BYTES"));
    }

    @Test
    public void downloadFileSavesUnderFilesDir() throws Exception {
        Map<String, Object> result = run(NetworkParam.newNetworkParam().url(server.url("/f"))
                .path("downloads").fileName("f.txt"), network::downloadFile);
        assertEquals(0, result.get("code"));
        File file = new File(app.getFilesDir(), "downloads/f.txt");
        // Canonical paths are compared, so two spellings of the same file do not fail the check.
        assertEquals(file.getCanonicalPath(), new File((String) result.get("tempFilePath")).getCanonicalPath());
        assertEquals("hello", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadFileRefusesAPathOutsideFilesDir() throws Exception {
        // Two ways out of the files folder: "../out" as the path, and "in" with "../../f.txt",
        // which resolves above it. Each is refused with code -1 and "invalid path".
        for (NetworkParam.Builder builder : Arrays.asList(
                NetworkParam.newNetworkParam().url(server.url("/f")).path("../out").fileName("f.txt"),
                NetworkParam.newNetworkParam().url(server.url("/f")).path("in").fileName("../../f.txt"))) {
            Map<String, Object> result = run(builder, network::downloadFile);
            assertEquals(-1, result.get("code"));
            assertEquals("invalid path", result.get("errMsg"));
        }
    }
}
