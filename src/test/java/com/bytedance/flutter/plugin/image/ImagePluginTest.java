/*
 * Drives the "tt_image" method channel and the engine's image loader as a Dart caller would. setUp
 * builds a FlutterActivity, puts SoLoader in test mode, initialises ImageHelper and registers the
 * plugin. It also encodes a 2×2 PNG and serves it from a local HTTP server at /a.png, answering
 * 404 for any other path. Channel calls go through DartSide.invoke and answer maps with code 0 on
 * success or -1 with an errMsg. The loader tests load the served URL under key "k", poll until the
 * codec arrives, then release it by the same key.
 */
package com.bytedance.flutter.plugin.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.android.et.english.DartSide;
import com.android.et.english.help.ImageHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.ss.android.image.ShadowImagePipelineConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import io.flutter.app.FlutterActivity;
import io.flutter.view.AndroidImageLoader;
import io.flutter.view.NativeCodec;
import io.flutter.view.NativeLoadCallback;

/** The "tt_image" channel and the engine's image loader, over Fresco as the app sets it up. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagePipelineConfig.class, instrumentedPackages = "com.facebook.imagepipeline.core")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePluginTest {
    private static final String CHANNEL = "tt_image";
    private FlutterActivity activity;
    private HttpServer server;
    private byte[] png;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        SoLoader.setInTestMode();
        ImageHelper.init(activity.getApplication());
        ImagePlugin.registerWith(activity.registrarFor(ImagePlugin.class.getName()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        // Port 0 lets the system pick a free port; url() reads the actual one back from the
        // server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/a.png");
            // A length of -1 tells HttpExchange that no body follows, which the 404 answer needs.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) {
                exchange.getResponseBody().write(png);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Sends a map with a single key and value and casts the reply to a map, as every fetchImage
     * and getScale answer is.
     */
    private Map<?, ?> call(String method, String key, String value) {
        Map<String, Object> args = new HashMap<>();
        args.put(key, value);
        return (Map<?, ?>) DartSide.invoke(activity.getFlutterView(), CHANNEL, method, args);
    }

    @Test
    public void platformVersion() {
        assertEquals("Android " + Build.VERSION.RELEASE,
                DartSide.invoke(activity.getFlutterView(), CHANNEL, "getPlatformVersion", null));
    }

    @Test
    public void fetchImageOfUrlAnswersTheFileInTheDiskCache() throws Exception {
        Map<?, ?> answer = call("fetchImage", "url", url("/a.png"));
        assertEquals(0, answer.get("code"));
        // filePath points at a cached file whose bytes equal the served PNG exactly.
        assertArrayEquals(png, Files.readAllBytes(Paths.get((String) answer.get("filePath"))));
    }

    @Test
    public void fetchImageOfFailingUrlAnswersTheError() {
        Map<?, ?> answer = call("fetchImage", "url", url("/missing.png"));
        assertEquals(-1, answer.get("code"));
        // For a failed download, errMsg begins with the HTTP status.
        assertTrue(((String) answer.get("errMsg")).startsWith("404"));
    }

    @Test
    public void fetchImageOfDrawableAnswersItsBytes() {
        Map<?, ?> answer = call("fetchImage", "name", "lark_sso_ic_back");
        assertEquals(0, answer.get("code"));
        // The PNG signature holds "PNG" in bytes 1 to 3, so this shows the drawable's bytes come
        // back PNG-encoded.
        assertEquals("PNG", new String((byte[]) answer.get("data"), 1, 3));
    }

    @Test
    public void getScaleOfDrawable() {
        Map<?, ?> answer = call("getScale", "name", "lark_sso_ic_back");
        assertEquals(0, answer.get("code"));
        assertTrue(answer.get("scale") instanceof Double);
    }

    @Test
    public void imageLoaderHandsBackBitmapCodecAndReleasesIt() throws Exception {
        AndroidImageLoader.RealImageLoader loader =
                activity.registrarFor("engine").imageLoaderRegistry().getImageLoader();
        NativeCodec loaded = load(loader);
        assertNotNull(loaded);
        // The codec wraps the decoded Bitmap, 2 pixels wide like the served image.
        assertEquals(2, ((Bitmap) loaded.codec).getWidth());
        Uri uri = Uri.parse(url("/a.png"));
        assertTrue(Fresco.getImagePipeline().isInBitmapMemoryCache(uri));
        // Releasing key "k" is expected to evict the URL's bitmap from Fresco's memory cache.
        loader.release("k");
        assertFalse(Fresco.getImagePipeline().isInBitmapMemoryCache(uri));
    }

    @Test
    public void imageLoaderReleaseFreesTheDecodedBitmap() throws Exception {
        AndroidImageLoader.RealImageLoader loader =
                activity.registrarFor("engine").imageLoaderRegistry().getImageLoader();
        Bitmap bitmap = (Bitmap) load(loader).codec;
        loader.release("k");
        // Release also recycles the Bitmap that was handed out, so callers must not draw it
        // afterwards.
        assertTrue(bitmap.isRecycled());
    }

    private NativeCodec load(AndroidImageLoader.RealImageLoader loader) throws Exception {
        AtomicReference<NativeCodec> loaded = new AtomicReference<>();
        // The key "k" given here is the one release later uses to find what was loaded.
        loader.load(url("/a.png"), 0, 0, 1f, new NativeLoadCallback() {
            public void onLoadCodecSuccess(String key, NativeCodec codec) {
                loaded.set(codec);
            }

            public void onCodecLoadFail(String key) {
            }

            public void onGetNextFrameSuccess(String key, Bitmap bitmap) {
            }

            public void onGetNextFrameFail(String key) {
            }

            public void nativeFailCallback(String message) {
            }
        }, "k");
        // The fetch completes after load returns, so each pass runs pending main-looper tasks and
        // sleeps 10 ms; after 5 s without a codec it returns null.
        for (long end = System.currentTimeMillis() + 5000; loaded.get() == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return loaded.get();
    }
}
