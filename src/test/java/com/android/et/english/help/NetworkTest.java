/*
 * Checks AccountNetworkUtils against a TestServer that answers "hello", made before each test and
 * closed after it. GET and POST must hand back the answered body and carry the headers, the query
 * and the form fields to the server. A path under /fail must surface as HttpResponseException
 * holding the status.
 */
package com.android.et.english.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.android.et.english.TestServer;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.ss.android.http.legacy.Header;
import com.ss.android.http.legacy.message.BasicHeader;
import com.ss.android.http.legacy.message.BasicNameValuePair;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AccountNetworkUtils, the app's request facade over the TTNet stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer("hello");
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void getAndPostHandBackTheBody() throws Exception {
        List<Header> headers = Collections.singletonList(new BasicHeader("X-Test", "yes"));
        // -1 is passed as the first argument to every call here; body() gives the text the server
        // answered.
        assertEquals("hello", AccountNetworkUtils.executeGet(-1, server.url("/api?x=1"), headers).body());
        TestServer.Received get = server.take();
        assertEquals("GET", get.method);
        // startsWith rather than equals lets the library add query parameters after x=1; the uri
        // doubles as the failure message.
        assertTrue(get.uri, get.uri.startsWith("/api?x=1"));
        assertEquals("yes", get.headers.getFirst("X-Test"));

        List<BasicNameValuePair> form = Collections.singletonList(new BasicNameValuePair("name", "value"));
        assertEquals("hello", AccountNetworkUtils.executePost(-1, server.url("/api"), form, headers).body());
        TestServer.Received post = server.take();
        assertEquals("POST", post.method);
        // The one form pair must arrive URL-encoded as the raw POST body.
        assertEquals("name=value", post.text());
    }

    @Test
    public void serverErrorComesBackAsTheSdkError() throws Exception {
        try {
            // TestServer answers 500 for any path starting with /fail; fail is reached only if
            // executeGet returns normally.
            AccountNetworkUtils.executeGet(-1, server.url("/fail"));
            fail("no error");
        } catch (HttpResponseException e) {
            assertEquals(500, e.getStatusCode());
        }
    }
}
