/*
 * Checks that the log config plugin, called over its channel, sets where AppLog sends events.
 * setUp sets up the network client and AppLog, registers the plugin on a new FlutterActivity and
 * starts a raw HttpServer that queues each request body and answers 200 with no body. With an
 * address set, onEventV3 must post the event as JSON to it and keep a local file; an empty address
 * answers false, deletes that file and stops it from coming back.
 */
package com.android.et.english.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.et.english.DartSide;
import com.android.et.english.plugins.log.LogConfigPlugin;
import com.bytedance.article.common.network.SSNetworkClient;
import com.bytedance.common.utility.NetworkClient;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.UrlConfig;
import com.ss.android.common.lib.AppLogNewUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.flutter.app.FlutterActivity;
import io.flutter.view.FlutterView;

/** The log config plugin turns sending of the app's analytics events to a given server on and off. */
@RunWith(RobolectricTestRunner.class)
public class LogConfigPluginTest {
    private static final String CHANNEL = "com.edu.et.tangyuan/log_config_plugin";

    private FlutterView view;
    private Application app;
    private HttpServer server;
    /**
     * Filled on the server's thread and read by the test thread, hence a blocking queue.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // As AppLogHelper.init does at start-up.
        NetworkClient.setDefault(new SSNetworkClient());
        // AppLog must be set up before the plugin can change where it sends events.
        AppLog.init(app, true, UrlConfig.CHINA);
        FlutterActivity activity = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        view = activity.getFlutterView();
        LogConfigPlugin.registerWith(activity.registrarFor(LogConfigPlugin.PLUGIN_KEY));

        // Port 0 lets the system pick a free port, read back later through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                received.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A length of -1 means no response body, so the exchange is closed directly.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Object setAddress(String address) {
        // The address goes in a one-entry map under serverAddress, as Dart sends it.
        return DartSide.invoke(view, CHANNEL, "setLogServerAddress",
                Collections.singletonMap("serverAddress", address));
    }

    @Test
    public void loggedEventReachesTheServerSet() throws Exception {
        // A non-empty address answers true.
        assertEquals(true, setAddress("http://127.0.0.1:" + server.getAddress().getPort() + "/events"));

        AppLogNewUtils.onEventV3("qr_scan", new JSONObject().put("scan_result", "ok"));

        // poll waits at most 5 s and gives null if nothing came, which assertNotNull catches.
        String body = received.poll(5, TimeUnit.SECONDS);
        assertNotNull(body);
        // The body must be one JSON object holding the event name and its params.
        JSONObject event = new JSONObject(body);
        assertEquals("qr_scan", event.getString("event"));
        assertEquals("ok", event.getJSONObject("params").getString("scan_result"));
    }

    @Test
    public void emptyAddressTurnsOffAndDeletesLocalFile() throws Exception {
        // The file the events are written to while an address is set.
        File local = new File(app.getFilesDir(), "et_verify_events.log");
        setAddress("http://127.0.0.1:" + server.getAddress().getPort() + "/events");
        // An event with null params must still be written.
        AppLogNewUtils.onEventV3("qr_scan", null);
        assertTrue(local.exists());

        // An empty address answers false and removes the file at once.
        assertEquals(false, setAddress(""));
        assertFalse(local.exists());

        // A later event must not bring the file back.
        AppLogNewUtils.onEventV3("qr_scan", null);
        assertFalse(local.exists());
    }
}
