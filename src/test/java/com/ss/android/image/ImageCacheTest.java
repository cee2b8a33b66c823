/*
 * Exercises Fresco's disk cache against a local TestServer whose body is the GIF header. fetch()
 * fills the disk cache through FrescoUtils and blocks until Fresco reports success or failure. The
 * tests then check that only the fetched URL is cached, and that BaseImageManager copies the
 * cached bytes into a named file on external storage. The shadow class swaps Fresco's memory chunk
 * type, and native graphics mode lets the pipeline run under Robolectric.
 */
package com.ss.android.image;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Environment;

import com.android.et.english.TestServer;
import com.android.et.english.help.ImageHelper;
import com.facebook.cache.common.CacheKey;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.soloader.SoLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Fresco's disk cache as the image helpers use it, with Fresco set up as the app does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagePipelineConfig.class, instrumentedPackages = "com.facebook.imagepipeline.core")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {
    /**
     * The server's whole body, and also the exact content expected in the saved copy.
     */
    private static final String GIF = "GIF89a";
    private final Application app = RuntimeEnvironment.getApplication();
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before each test: SoLoader is put in test mode before ImageHelper.init runs, and
        // each test then gets a new server.
        SoLoader.setInTestMode();
        ImageHelper.init(app);
        // The disk cache keeps an image of a known format; the header alone tells it.
        server = new TestServer(GIF);
    }

    @After
    public void tearDown() {
        // Closes each test's server so no server outlives its test.
        server.close();
    }

    /**
     * Both callbacks count the latch down, so a failed fetch does not fail here; only the later
     * disk-cache checks catch it.
     */
    private void fetch(String url) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        FrescoUtils.fetchImageToDiskCache(new Image(url, 0), new BaseDataSubscriber<CacheKey>() {
            @Override
            protected void onNewResultImpl(DataSource<CacheKey> dataSource) {
                done.countDown();
            }

            @Override
            protected void onFailureImpl(DataSource<CacheKey> dataSource) {
                done.countDown();
            }
        }, Priority.HIGH);
        // await gives false after 5 seconds with no callback, and the test fails at that point.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void fetchedUrlIsInTheDiskCache() throws Exception {
        fetch(server.url("/a"));
        assertTrue(FrescoUtils.isInDiskCache(Uri.parse(server.url("/a"))));
        // /b was never fetched, so a miss shows the check depends on the exact URL, not just the
        // server.
        assertFalse(FrescoUtils.isInDiskCache(Uri.parse(server.url("/b"))));
    }

    @Test
    public void savesCachedImageToTheGivenFolder() throws Exception {
        String url = server.url("/a");
        fetch(url);
        // Set before the singleton is cleared and rebuilt, so the new manager takes "/saved" as
        // its download folder.
        BaseImageManager.downloadDirName = "/saved";
        // The manager keeps the folders of the first test that made it; this test makes its own.
        ReflectionHelpers.setStaticField(BaseImageManager.class, "sInstance", null);
        // Write permission and a mounted external storage are the conditions the save runs under
        // here.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseImageManager.getInstance(activity).saveFrescoCacheToSdcard(activity, "k", url);
        // The copy lands in "saved" under external storage, despite the leading slash in
        // downloadDirName, and is named from the key "k" with the extension .gif.
        File saved = new File(Environment.getExternalStorageDirectory(), "saved/k.gif");
        // The saved file must match the cached body byte for byte.
        assertEquals(GIF, new String(Files.readAllBytes(saved.toPath()), UTF_8));
    }
}
