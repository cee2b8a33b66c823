/*
 * Runs one example per library module on top of the fully started app and prints what each library
 * did instead of asserting it. The examples cover a QR code that is encoded, decoded and then
 * scanned from a built camera frame; images picked from a filled media store and then previewed; a
 * local video played to its end; a warning view, web blank detection and list impressions; a
 * themed page, the browser and a tab strip; and a pull-to-refresh list. Each library is called
 * from the plain activity caller.
 */
package com.android.et.english;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.alvabex.common.videocore.VideoCoreTest;
import com.alvabex.common.videocore.api.VideoCoreContext;
import com.alvabex.common.videocore.core.clarity.IClarityManager;
import com.alvabex.common.videocore.core.clarity.VideoClarityManager;
import com.alvabex.common.videocore.core.videocontroller.base.IBaseVideoController.PlayerEntity;
import com.bytedance.article.common.impression.ImpressionFrameLayout;
import com.bytedance.article.common.impression.ImpressionGroup;
import com.bytedance.article.common.impression.ImpressionManager;
import com.bytedance.article.common.impression.ImpressionTest;
import com.bytedance.article.common.ui.UgcCommonWarningView;
import com.bytedance.article.common.ui.imageview.BaseThumbImageView;
import com.bytedance.article.common.webview.core.WebViewBlankDetectManager;
import com.bytedance.article.common.webview.module.BlankDetectWebViewContext;
import com.bytedance.article.common.webview.module.BlankDetectWebViewModule;
import com.bytedance.article.common.webview.other.BlankDetectConfig;
import com.bytedance.article.common.webview.other.BlankDetectConfigBuilder;
import com.bytedance.components.picturepreview.BaseThumbPreviewActivity;
import com.bytedance.components.picturepreview.BaseThumbPreviewer;
import com.bytedance.mediachooser.MediaChooserActivity;
import com.bytedance.mediachooser.MediaChooserManager;
import com.bytedance.mediachooser.MediaTests;
import com.bytedance.router.SmartRouter;
import com.bytedance.smash.journeyapps.barcodescanner.CaptureActivity;
import com.bytedance.smash.journeyapps.barcodescanner.CaptureActivityTest;
import com.bytedance.smash.journeyapps.barcodescanner.QrcodeManager;
import com.bytedance.smash.journeyapps.barcodescanner.Result;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshTest;
import com.ss.android.common.ui.view.CommonPagerSlidingTab;
import com.ss.android.common.ui.view.CommonPagerSlidingTabTest;
import com.ss.android.image.Image;
import com.ss.android.image.ShadowImagePipelineConfig;
import com.ss.android.newmedia.activity.BaseActivity;
import com.ss.android.newmedia.activity.browser.PortraitBrowserActivity;
import com.ss.android.theme.ThemeConfig;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One short example per library module that the app's start doesn't reach (README, "Libraries"):
 * each does what a caller screen of a larger app does, from an input property with a small
 * default, and prints what the library did. Each example first starts the app as the start command
 * does (AppLauncher), so that it runs on the app's own set-up. Not a test: surefire's
 * patterns leave it out, and -Dtest=LibraryExamples#method runs one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagePipelineConfig.class, instrumentedPackages = "com.facebook.imagepipeline.core")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryExamples {
    /**
     * The Robolectric application, used here for files, permissions and the media store.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** A screen of the larger app that calls the library. */
    private Activity caller;

    @Before
    public void setUp() {
        // The app starts first so that its own set-up has run; caller is then a separate bare
        // activity.
        AppLauncher.start();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void print(String line) {
        System.out.println(line);
    }

    /** -Dtext: encodes it, decodes it back, then scans it with CaptureActivity opened through //scan_code. */
    @Test
    public void qrCode() throws Exception {
        String text = System.getProperty("text", "https://example.com/lesson/1");
        Bitmap[] code = new Bitmap[1];
        // A 200x200 code. The next line reads code[0] at once, so this relies on the callback
        // having run before startEncode returns.
        QrcodeManager.getInstance().startEncode(text, 200, 200, 0, false, r -> code[0] = r.getBitmap());
        print("encoded: a " + code[0].getWidth() + "x" + code[0].getHeight() + " QR code");
        Result[] decoded = new Result[1];
        QrcodeManager.getInstance().startDecodeBitmap(code[0], r -> decoded[0] = r);
        // The decode result arrives through the callback, so the example waits until it is stored.
        MediaTests.waitFor(() -> decoded[0] != null);
        print("decoded: " + decoded[0].getDataStr());

        Intent scan = SmartRouter.buildRoute(caller, "sslocal://scan_code").buildIntent();
        // The camera permission is granted before CaptureActivity is built.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        Camera camera = CaptureActivityTest.camera(capture);
        // The camera's NV21 frame: the code's luminance in the middle, neutral chroma.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // A 640x480 NV21 frame holds 640*480 = 307200 luminance bytes plus half as many chroma
        // bytes, 460800 in all; the luminance starts as white.
        Arrays.fill(frame, (byte) 0xFF);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                int pixel = code[0].getPixel(x, y);
                // The code is centred: (480-200)/2 = 140 rows down and (640-200)/2 = 220 columns
                // in, so pixel (0,0) lands at 140*640+220 = 89820. Transparent or light pixels
                // become white and the rest black.
                frame[(y + 140) * 640 + x + 220] = Color.alpha(pixel) < 128 || Color.red(pixel) > 128 ? (byte) 0xFF : 0;
            }
        }
        // Chroma begins after the 307200 luminance bytes and runs to the end of the frame.
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        // Hands the frame to the camera's preview callback, as a live preview would.
        shadowOf(camera).invokePreviewCallback(frame);
        // Scanning is over once CaptureActivity sets RESULT_OK; its result intent carries the
        // Result under QrcodeManager.RESULT.
        MediaTests.waitFor(() -> shadowOf(capture).getResultCode() == Activity.RESULT_OK);
        Result scanned = (Result) shadowOf(capture).getResultIntent().getSerializableExtra(QrcodeManager.RESULT);
        print("scanned by CaptureActivity: " + scanned.getDataStr());
    }

    /** -Dimages (made into the media store), -Dlimit: picks two through //mediachooser/chooser, then previews two. */
    @Test
    public void mediaChooser() throws Exception {
        // -Dimages, 3 by default; with 0 the loop adds no images and the grid holds only the
        // take-photo cell.
        int images = Integer.getInteger("images", 3);
        // Registers the test provider under the MediaStore authority, so the chooser queries the
        // images added below.
        Robolectric.setupContentProvider(MediaTests.Provider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        for (int i = 0; i < images; i++) {
            File file = new File(app.getExternalFilesDir(null), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            MediaTests.addImage(app, file.getPath(), 1, "Camera", 100 + i);
        }
        // Opens the chooser through its route, with at most -Dlimit images (2 by default) and
        // request code 7; the started intent is then read from caller's shadow.
        MediaChooserManager.inst().from(caller, "//mediachooser/chooser")
                .withMaxImageCount(Integer.getInteger("limit", 2)).forResult(7);
        MediaChooserActivity chooser = Robolectric.buildActivity(MediaChooserActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        GridView grid = chooser.findViewById(com.bytedance.mediachooser.R.id.image_gridview);
        // the take-photo cell, then the images, newest first
        MediaTests.waitFor(() -> grid.getChildCount() == images + 1);
        // Skips cell 0, the take-photo cell, and clicks the checkboxes of up to two image cells,
        // or fewer if there are fewer images.
        for (int cell = 1; cell <= 2 && cell <= images; cell++) {
            grid.getChildAt(cell).findViewById(com.bytedance.mediachooser.R.id.image_checkbox).performClick();
        }
        chooser.findViewById(com.bytedance.mediachooser.R.id.complete_btn).performClick();
        Intent result = shadowOf(chooser).getResultIntent();
        // The result intent or its list may be missing or empty; the example then prints "none"
        // and stops.
        List<String> chosen = result == null ? null : result.getStringArrayListExtra("extra_images");
        print("chooser's result code " + shadowOf(chooser).getResultCode() + ", chosen: " + (chosen == null || chosen.isEmpty() ? "none" : chosen));
        if (chosen == null || chosen.isEmpty()) {
            return;
        }

        // The caller shows the first chosen image as a thumbnail, and a tap on it previews them all.
        ArrayList<Image> files = new ArrayList<>();
        // The chosen entries are file paths, so the file scheme is prefixed to make image URLs.
        chosen.forEach(path -> files.add(new Image("file://" + path, 0)));
        BaseThumbImageView thumb = new BaseThumbImageView(caller);
        thumb.setImageList(files, files, 0);
        BaseThumbPreviewer.startBaseActivity(thumb, files, files, 0);
        BaseThumbPreviewActivity preview = Robolectric.buildActivity(BaseThumbPreviewActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        ViewPager pager = preview.findViewById(R.id.screenshot_gallery);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // The user swipes to the page; it is the pager's child at the page's offset.
            pager.setCurrentItem(i);
            // Every page is as wide as the pager, so page i sits at left i * width; for example,
            // page 2 of a 1080 px pager sits at 2160.
            int left = i * pager.getWidth();
            View[] page = new View[1];
            // Waits until the page at that offset is attached and its loading indicator is gone,
            // because loading can finish after the swipe.
            MediaTests.waitFor(() -> {
                for (int c = 0; c < pager.getChildCount(); c++) {
                    View child = pager.getChildAt(c);
                    if (child.getLeft() == left && child.findViewById(R.id.loading_progress).getVisibility() == View.GONE) {
                        page[0] = child;
                    }
                }
                return page[0] != null;
            });
            print("preview page " + (i + 1) + " of " + pager.getAdapter().getCount() + ": image "
                    + (page[0].findViewById(R.id.image).getVisibility() == View.VISIBLE ? "loaded" : "not loaded"));
        }
    }

    /** -DmediaMs (the file's length): plays a local file, seeks, pauses and plays it to its end. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void videoCore() throws Exception {
        // The provider below ignores the source, so every data source gets this length, 3000 ms by
        // default.
        int length = Integer.getInteger("mediaMs", 3000);
        File video = new File(app.getCacheDir(), "lesson.mp4");
        // ShadowMediaPlayer takes the length from the provider, so an empty file is enough to give
        // a path to play.
        new FileOutputStream(video).close();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(length, 0));
        FrameLayout container = new FrameLayout(caller);
        caller.setContentView(container);
        // Only the clarity manager is supplied; the HostContext overrides nothing and keeps its
        // defaults.
        VideoCoreContext.init(caller, new VideoCoreContext.VideoCoreConfig() {
            final IClarityManager manager = new VideoClarityManager(this);

            @Override
            public IClarityManager getClarityManager() {
                return manager;
            }
        }, new VideoCoreContext.HostContext() {
        });
        VideoCoreTest.Controller controller = new VideoCoreTest.Controller();
        controller.initMediaLayout(caller, container);
        controller.showMediaView(container, true);
        controller.play(new PlayerEntity<>().setVideoId("lesson").setVideoUrl(video.getPath()));
        TextureView view = container.findViewById(com.alvabex.common.videocore.R.id.texture_video);
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        // As in VideoCoreTest.play, the surface is delivered by hand before idling.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1, 1);
        // One second of looper time passes, so the position printed next reflects that much
        // playback.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        print("playing: " + controller.isVideoPlaying() + " at " + controller.getCurrentPosition() + " of " + controller.getDuration() + " ms");
        controller.pauseVideo();
        // Half the length, so 1500 ms with the default 3000.
        controller.seekTo(length / 2);
        ShadowLooper.idleMainLooper();
        print("paused: " + controller.isVideoPaused() + " at " + controller.getCurrentPosition() + " ms");
        controller.startVideo();
        // From the middle, idling a full length covers more than the remaining half, so the print
        // shows whether playback completed.
        ShadowLooper.idleMainLooper(length, TimeUnit.MILLISECONDS);
        print("completed: " + controller.isVideoPlaybackCompleted());
    }

    /** -Dwarning: the warning view's states, blank detection of a web page, impressions of a list. */
    @Test
    public void articleWidgets() throws Exception {
        UgcCommonWarningView warning = new UgcCommonWarningView(caller);
        caller.setContentView(warning);
        // -Dwarning sets the no-data text; texts() then prints every text the view shows.
        warning.showNoData(System.getProperty("warning", "Nothing here yet"));
        print("no data:" + texts(warning));
        warning.showNetworkError("No network connection", "Retry", v -> print("retry clicked"));
        print("network error:" + texts(warning));
        // Clicks the view showing Retry, which triggers the listener given to showNetworkError.
        StartApp.find(warning, "Retry").performClick();

        // Pixel detection with a count of 1 and an interval of 300, then 600 ms of looper time for
        // it to run; findings arrive in reportBlankInfo and are printed.
        BlankDetectWebViewModule.inst().init(new BlankDetectWebViewContext() {
            public Application getApp() {
                return app;
            }

            public void reportBlankInfo(Map<String, Object> info) {
                print("blank page reported: " + info);
            }

            public BlankDetectConfig getConfig() {
                return BlankDetectConfigBuilder.create().setEnable(true).setDetectType(BlankDetectConfig.DetectType.PIX)
                        .setDetectCount(1).setDetectInterval(300).build();
            }
        });
        // Robolectric renders no web content, so the pixel detector reads this bitmap instead.
        WebView page = new WebView(caller) {
            @Override
            public Bitmap getDrawingCache() {
                // The web engine's part: the empty page it draws is all white.
                Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                drawn.eraseColor(Color.WHITE);
                return drawn;
            }
        };
        page.loadData("<html><body></body></html>", "text/html", "utf-8");
        WebViewBlankDetectManager.inst().startDetect(page);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

        LinearLayout list = new LinearLayout(caller);
        list.setOrientation(LinearLayout.VERTICAL);
        caller.setContentView(list);
        // packGroup renders a group's ids as JSON array text.
        ImpressionManager<String> impressions = new ImpressionManager<String>(50) {
            @Override
            protected String packGroup(ImpressionGroup group, JSONArray ids) {
                return ids.toString();
            }
        };
        for (int i = 0; i < 3; i++) {
            list.addView(new ImpressionFrameLayout(caller), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        }
        // The three 100 px rows are laid out before binding, so each has a size and position.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++) {
            String id = "item" + i;
            // Binds rows item0 to item2 under ImpressionTest.FEED; the two listeners do nothing.
            impressions.bindImpression(ImpressionTest.FEED, () -> id, (ImpressionFrameLayout) list.getChildAt(i), first -> { }, visible -> { }, false);
        }
        // 800 ms on screen, then hiding the list, before the impressions are packed and cleared.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        list.setVisibility(View.GONE);
        print("impressions: " + impressions.packAndClearImpressions());
    }

    /** -Dtitle: a BaseActivity page in day and night mode, the browser on a page served here, a tab strip. */
    @Test
    public void ssAndroid() throws Exception {
        ActivityController<TitledPage> controller = Robolectric.buildActivity(TitledPage.class);
        // The theme is set on the created activity before setup, so BaseActivity builds its views
        // under it.
        controller.get().setTheme(R.style.Theme_Light_NoActionBar);
        TitledPage titled = controller.setup().get();
        titled.setTitle(System.getProperty("title", "Settings"));
        print("day: title " + titled.getTitleView().getText() + ", colour " + Integer.toHexString(titled.getTitleView().getCurrentTextColor()));
        // The toggle takes effect through pause and resume, and it is reset afterwards so that
        // later code runs in day mode.
        ThemeConfig.setNightModeToggled(true);
        controller.pause().resume();
        print("night: title " + titled.getTitleView().getText() + ", colour " + Integer.toHexString(titled.getTitleView().getCurrentTextColor())
                + ", page background " + Integer.toHexString(((ColorDrawable) titled.findViewById(R.id.root_view).getBackground()).getColor()));
        ThemeConfig.setNightModeToggled(false);

        // A local server serves one fixed page, and try-with-resources closes it after the browser
        // part.
        try (TestServer server = new TestServer("<html><head><title>Lesson help</title></head><body>Help</body></html>")) {
            String url = server.url("/help");
            // The page URL is encoded into the route's bundle_url parameter.
            caller.startActivity(SmartRouter.buildRoute(caller, "//browser/PortraitBrowserActivity?bundle_url=" + Uri.encode(url)).buildIntent());
            PortraitBrowserActivity page = (PortraitBrowserActivity) AppLauncher.launch(shadowOf(caller).getNextStartedActivity()).get();
            // The web view is the second child of the page's root view.
            WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.root_view)).getChildAt(1);
            // The web engine's part: it fetches the page and reports its title.
            String html;
            try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Takes the first title text (the match is non-greedy), or an empty title when there
            // is none.
            Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html);
            shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title.find() ? title.group(1) : "");
            print("browser on " + url + ": title " + page.getTitleView().getText());
        }

        ViewPager pager = CommonPagerSlidingTabTest.pager(caller);
        CommonPagerSlidingTab tabs = new CommonPagerSlidingTab(caller);
        tabs.setViewPager(pager);
        // Clicks the third tab; the print shows which page the pager moved to.
        tabs.getTabsContainer().getChildAt(2).performClick();
        print("tab clicked: Tab 2, page shown: " + pager.getCurrentItem());
    }

    /** A BaseActivity page of the caller's. */
    public static class TitledPage extends BaseActivity {
    }

    /** -Drows: a pull on the list refreshes it; the caller completes the refresh. */
    @Test
    public void pullToRefresh() {
        PullToRefreshListView list = new PullToRefreshListView(caller);
        List<String> rows = new ArrayList<>();
        // -Drows rows, 3 by default; the property is read again on each loop check.
        for (int i = 0; i < Integer.getInteger("rows", 3); i++) {
            rows.add("row " + i);
        }
        list.getRefreshableView().setAdapter(new ArrayAdapter<>(caller, android.R.layout.simple_list_item_1, rows));
        list.setOnRefreshListener(view -> print("refresh listener called, state " + view.getState()));
        caller.setContentView(list);
        // Lays the list out before the pull so that the touch positions fall on it.
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshTest.pull(list, 100, 150, 200, 500);
        // The caller ends the refresh itself, then idles the looper before isRefreshing is
        // printed.
        list.onRefreshComplete();
        shadowOf(Looper.getMainLooper()).idle();
        print("refresh completed: refreshing " + list.isRefreshing() + ", " + rows.size() + " rows");
    }

    /**
     * Gathers the texts of the view and its children through StartApp.texts into one string.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        StartApp.texts(view, out);
        return out.toString();
    }
}
