/*
 * Tests the duet effect plugin against a TestServer that acts as the effect host. start sets the
 * system property "effect.host" to the server's URL, builds a FlutterActivity, initialises the
 * effect SDK and registers the plugin. tearDown releases the SDK, clears the property and closes
 * any server, so each test gets a fresh host. One test serves a panel JSON and an effect zip from
 * a temporary folder; the other points the host at a failing path.
 */
package com.android.et.english.plugins.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.et.english.DartSide;
import com.android.et.english.TestServer;
import com.android.et.english.help.VESDKHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.flutter.app.FlutterActivity;
import io.flutter.view.FlutterView;

/** The duet effect panels, called from the Dart side's place, with a test server as effect host. */
@RunWith(RobolectricTestRunner.class)
public class DuetEffectPluginTest {
    private static final String CHANNEL = "com.edu.et.tangyuan/duet_effect_method";
    @Rule
    public final TemporaryFolder served = new TemporaryFolder();
    private TestServer server;

    private FlutterView start(String host) {
        System.setProperty("effect.host", host);
        FlutterActivity activity = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        VESDKHelper.getInstance().initEffectSDK(activity);
        DuetEffectPlugin.registerWith(activity.registrarFor(DuetEffectPlugin.PLUGIN_KEY));
        return activity.getFlutterView();
    }

    @After
    public void tearDown() {
        VESDKHelper.getInstance().release();
        System.clearProperty("effect.host");
        if (server != null) {
            server.close();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listsTheServedPanelAndDownloadsAnEffect() throws Exception {
        File effects = served.newFolder("effects");
        // The panel holds one category, "hot", with effect 7, whose icon and file URLs are
        // relative names under the effects folder.
        Files.write(new File(effects, "et-effect.json").toPath(), ("{\"categoryResponseList\":[{\"name\":\"hot\","
                + "\"totalEffects\":[{\"effectId\":\"7\",\"name\":\"glow\",\"iconUrl\":{\"urlList\":[\"7.png\"]},"
                + "\"fileUrl\":\"7.zip\"}]}]}").getBytes(StandardCharsets.UTF_8));
        // The zip has a single entry, glow/config.json, which the download test later looks for on
        // disk.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(effects, "7.zip")))) {
            zip.putNextEntry(new ZipEntry("glow/config.json"));
            zip.write("{}".getBytes(StandardCharsets.UTF_8));
        }
        // The server gets the temporary folder's root, from which the test expects /effects/... to
        // be served.
        server = new TestServer("{}", served.getRoot());
        FlutterView view = start(server.url(""));

        Map<String, Object> answer = (Map<String, Object>) DartSide.invoke(view, CHANNEL, "getEffectList", null);
        Map<String, Object> category = ((List<Map<String, Object>>) answer.get("data")).get(0);
        assertEquals("hot", category.get("name"));
        Map<String, Object> effect = ((List<Map<String, Object>>) category.get("effectList")).get(0);
        assertEquals("7", effect.get("id"));
        assertEquals("glow", effect.get("name"));
        // The relative name "7.png" must come back resolved against the host as /effects/7.png.
        assertEquals(server.url("/effects/7.png"), effect.get("iconUrl"));
        // The effect has not been downloaded yet, so it must be reported as not existing.
        assertEquals(false, effect.get("isExists"));

        // A successful download answers {ret: 0} and must unpack the zip under the path that the
        // list gave for the effect.
        assertEquals(Collections.singletonMap("ret", 0),
                DartSide.invoke(view, CHANNEL, "downloadEffect", Collections.singletonMap("id", "7")));
        assertTrue(new File((String) effect.get("path"), "glow/config.json").isFile());
    }

    @Test
    public void aFailedListAnswersAnEmptyMap() throws Exception {
        server = new TestServer("{}");
        // The host ends in /fail, so the request for the list fails, and the plugin must answer an
        // empty map rather than an error.
        FlutterView view = start(server.url("/fail"));
        assertEquals(Collections.emptyMap(), DartSide.invoke(view, CHANNEL, "getFilterList", null));
    }
}
