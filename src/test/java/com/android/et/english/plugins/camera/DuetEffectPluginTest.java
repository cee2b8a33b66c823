package com.android.et.english.plugins.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.et.english.DartSide;
import com.android.et.english.TestServer;
import com.android.et.english.help.VESDKHelper;
import com.ss.android.ugc.effectmanager.link.model.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.flutter.app.FlutterActivity;
import io.flutter.view.FlutterView;

/** The duet effect panels, called from the Dart side's place, with a test server as effect host. */
@RunWith(RobolectricTestRunner.class)
public class DuetEffectPluginTest {
    private static final String CHANNEL = "com.edu.et.tangyuan/duet_effect_method";
    private TestServer packages;
    private TestServer server;
    private Host[] hosts;
    private Host original;

    private FlutterView start(String host) throws Exception {
        Field field = VESDKHelper.class.getDeclaredField("sHosts");
        field.setAccessible(true);
        hosts = (Host[]) field.get(null);
        original = hosts[0];
        hosts[0] = new Host(host);
        FlutterActivity activity = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        VESDKHelper.getInstance().initEffectSDK(activity);
        DuetEffectPlugin.registerWith(activity.registrarFor(DuetEffectPlugin.PLUGIN_KEY));
        return activity.getFlutterView();
    }

    @After
    public void tearDown() {
        VESDKHelper.getInstance().release();
        if (hosts != null) {
            hosts[0] = original;
        }
        if (server != null) {
            server.close();
        }
        if (packages != null) {
            packages.close();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listsTheEffectsAndDownloadsOne() throws Exception {
        packages = new TestServer("");
        server = new TestServer("{\"categoryResponseList\":[{\"name\":\"hot\",\"totalEffects\":[{\"effectId\":\"7\","
                + "\"name\":\"glow\",\"iconUrl\":{\"urlList\":[\"" + packages.url("/7.png") + "\"]},"
                + "\"fileUrl\":\"" + packages.url("/7.zip") + "\"}]}]}");
        FlutterView view = start(server.url(""));

        Map<String, Object> answer = (Map<String, Object>) DartSide.invoke(view, CHANNEL, "getEffectList", null);
        Map<String, Object> category = ((List<Map<String, Object>>) answer.get("data")).get(0);
        assertEquals("hot", category.get("name"));
        Map<String, Object> effect = ((List<Map<String, Object>>) category.get("effectList")).get(0);
        assertEquals("7", effect.get("id"));
        assertEquals("glow", effect.get("name"));
        assertEquals(packages.url("/7.png"), effect.get("iconUrl"));
        assertEquals(false, effect.get("isExists"));
        assertTrue(server.take().uri.startsWith("/effects?panel=et-effect&"));

        assertEquals(Collections.singletonMap("ret", 0),
                DartSide.invoke(view, CHANNEL, "downloadEffect", Collections.singletonMap("id", "7")));
        assertEquals("/7.zip", packages.take().uri);
        assertTrue(new File((String) effect.get("path")).isDirectory());
    }

    @Test
    public void aFailedListAnswersAnEmptyMap() throws Exception {
        server = new TestServer("{}");
        FlutterView view = start(server.url("/fail"));
        assertEquals(Collections.emptyMap(), DartSide.invoke(view, CHANNEL, "getFilterList", null));
    }
}
