/*
 * Covers the scanner's other jobs. These are decoding an image picked from the album, decoding a
 * downloaded image and its result cache, the settings switch that disables scanning, jump-URL
 * rules on a Result, the text screen's copy on long click, and a camera frame with no code. bmp()
 * turns encoded text into an 8-bit BMP. The same string is written to a file for the album test
 * and served by the local text server for the URL test. await() wraps the callback style of the
 * manager's decode jobs.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.widget.TextView;

import com.android.et.english.TestServer;
import com.bytedance.mediachooser.MediaTests;
import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.news.common.settings.api.SettingsData;
import com.ss.android.image.ShadowImagePipelineConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowImagePipelineConfig.class,
        instrumentedPackages = "com.facebook.imagepipeline.core")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The QR code of the text as an 8-bit BMP whose bytes are all ASCII (dark 0, light grey 0x7f),
     * so the text-replying test server serves it unchanged.
     */
    private static String bmp(String text) {
        Bitmap[] drawn = new Bitmap[1];
        // Draws a 100x100 code; the test relies on this callback running before startEncode
        // returns.
        QrcodeManager.getInstance().startEncode(text, 100, 100, 0, false, r -> drawn[0] = r.getBitmap());
        int side = 100;
        // 62 header bytes are the 14-byte file header, the 40-byte info header and a two-entry
        // palette of 4 bytes each. One byte per pixel follows: 62 + 10000 = 10062 bytes.
        byte[] out = new byte[62 + side * side];
        // In order: signature, file size, reserved, pixel offset 62, info size 40, width, height,
        // 1 plane and 8 bits packed as two 16-bit halves, no compression, image size, two
        // resolutions, 2 colours used and 0 important. The first two are written separately just
        // below.
        int[] header = {'B', 'M', out.length, 0, 62, 40, side, side, 1 | 8 << 16, 0, side * side, 0, 0, 2, 0};
        out[0] = 'B';
        out[1] = 'M';
        for (int i = 2; i < header.length; i++) {
            // Entry 2 (file size) goes to byte 2 and entry 3 (reserved) to byte 6. From entry 4
            // on, each takes the next 4 bytes from byte 10: 10, 14, 18, and so on up to 50 for the
            // last.
            int at = i == 2 ? 2 : i == 3 ? 6 : 10 + (i - 4) * 4;
            for (int b = 0; b < 4; b++) {
                // Little-endian, as BMP stores it: byte b takes bits 8*b to 8*b+7.
                out[at + b] = (byte) (header[i] >> (8 * b));
            }
        }
        // Palette entry 1 (bytes 58 to 61) is grey with its fourth byte left 0. Entry 0 (bytes 54
        // to 57) stays all zero, which is black.
        out[58] = out[59] = out[60] = 0x7f;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // BMP rows run bottom-up, so image row y goes to file row side - 1 - y. A pixel
                // whose blue byte is above 128 becomes index 1 (light), and any other pixel
                // becomes 0 (dark).
                out[62 + (side - 1 - y) * side + x] = (byte) ((drawn[0].getPixel(x, y) & 0xff) > 128 ? 1 : 0);
            }
        }
        // All bytes are below 0x80, so decoding as US-ASCII here and encoding as ISO-8859-1 in the
        // album test give back the same bytes.
        return new String(out, StandardCharsets.US_ASCII);
    }

    private static Result await(java.util.function.Consumer<BarcodeCallback> start) throws InterruptedException {
        Result[] out = new Result[1];
        // The job's callback stores its result, and waitFor blocks until that has happened.
        start.accept(r -> out[0] = r);
        MediaTests.waitFor(() -> out[0] != null);
        return out[0];
    }

    @Test
    public void albumPickIsDecodedAndReturned() throws Exception {
        MediaTests.setUp(app);
        java.io.File file = new java.io.File(app.getCacheDir(), "album.bmp");
        java.nio.file.Files.write(file.toPath(), bmp("album text").getBytes(StandardCharsets.ISO_8859_1));
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        MediaTests.declare(app, CaptureActivity.class);
        CaptureActivity activity = org.robolectric.Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The more button starts the image chooser. The shadow captures that intent so the test
        // can answer it.
        activity.findViewById(com.ss.android.qrcode.R.id.tv_more).performClick();
        android.content.Intent chooser = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        java.util.ArrayList<String> images = new java.util.ArrayList<>(java.util.Collections.singletonList(file.getPath()));
        // Answers the chooser with an OK result whose "extra_images" list holds the BMP file's
        // path, as the chooser would.
        org.robolectric.Shadows.shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK,
                new android.content.Intent().putStringArrayListExtra("extra_images", images));
        MediaTests.waitFor(() -> org.robolectric.Shadows.shadowOf(activity).getResultCode() == android.app.Activity.RESULT_OK);
        Result result = (Result) org.robolectric.Shadows.shadowOf(activity).getResultIntent().getSerializableExtra(QrcodeManager.RESULT);
        assertEquals("album text", result.getDataStr());
    }

    @Test
    public void managerDecodesUrlAndCachesSevenEntries() throws Exception {
        MediaTests.setUp(app);
        String url;
        // try-with-resources closes the server once the first decode has checked the text served
        // from the BMP.
        try (TestServer server = new TestServer(bmp("url text"))) {
            url = server.url("/q.bmp");
            Result result = await(cb -> QrcodeManager.getInstance().startDecodeUrl(url, cb));
            assertTrue(result.isQrCode());
            assertEquals("url text", result.getDataStr());
        }

        // The server is gone: the result still comes from the cache, until seven newer entries push it out.
        assertEquals("url text", await(cb -> QrcodeManager.getInstance().startDecodeUrl(url, cb)).getDataStr());
        for (int i = 0; i < 7; i++) {
            // Seven newer entries follow the URL's own entry, and the test expects that to push
            // the URL's entry out of the cache.
            QrCodeCache.getInstance().putCache("other" + i, text("other"));
        }
        // A null callback is enough here: only the boolean telling whether the cache held the URL
        // is checked.
        assertFalse(QrcodeManager.getInstance().tryGetCacheAndCallback(null, url));
    }

    @Test
    public void settingsSwitchTurnsScanningOff() throws Exception {
        ScanSetting setting = SettingsManager.obtain(ScanSetting.class);
        // The config value is a JSON string inside the settings JSON, and disable 1 turns scanning
        // off.
        setting.updateSettings(new SettingsData(new JSONObject().put("tt_scan_code_config", "{\"disable\":1}"), "1"));
        try {
            assertTrue(QrcodeManager.getInstance().disable());
            // drawn[0] starts as a real bitmap, so it can only be null at the end if the callback
            // ran and passed a null bitmap.
            Bitmap[] drawn = {Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)};
            QrcodeManager.getInstance().startEncode("text", 100, 100, 0, false, r -> drawn[0] = r.getBitmap());
            assertEquals(null, drawn[0]);
        } finally {
            // The finally block turns scanning back on even when an assertion fails. The settings
            // instance lives on for the rest of the JVM.
            setting.updateSettings(new SettingsData(new JSONObject().put("tt_scan_code_config", "{\"disable\":0}"), "2"));
        }
        assertFalse(QrcodeManager.getInstance().disable());
    }

    private static Result text(String s) {
        // Builds a Result straight from UTF-8 bytes typed as a QR code, with no decoding, to test
        // the URL rules alone.
        return new Result(s.getBytes(StandardCharsets.UTF_8), ResultParser.QRCODE_TYPE_QR_CODE);
    }

    @Test
    public void jumpUrlRules() {
        assertEquals("sslocal://detail?id=1", text("sslocal://detail?id=1").getJumpUrl());
        // A microapp link gets launch_from=qr_code appended, while the other sslocal link passes
        // unchanged.
        assertEquals("sslocal://microapp?app_id=7&launch_from=qr_code", text("sslocal://microapp?app_id=7").getJumpUrl());
        // An https URL is percent-encoded behind the safe-URL prefix with
        // disable_web_progressView=1 added.
        assertEquals(QrcodeManager.getInstance().getSafeUrlPrefix() + "https%3A%2F%2Fexample.com%2Fa&disable_web_progressView=1",
                text("https://example.com/a").getJumpUrl());
        assertTrue(text("https://pay.alipay.com/x").isBadFlowUrl());
        assertFalse(text("https://example.com/a").isBadFlowUrl());
    }

    @Test
    public void textShowActivityShowsAndCopiesText() {
        MediaTests.declare(app, TextShowActivity.class);
        Intent intent = new Intent(app, TextShowActivity.class).putExtra(TextShowActivity.TEXT_SHOW_KEY, "plain text");
        TextShowActivity activity = Robolectric.buildActivity(TextShowActivity.class, intent).setup().get();
        TextView view = activity.findViewById(com.ss.android.qrcode.R.id.tv_text_show);
        assertEquals("plain text", view.getText().toString());
        // A long click copies the shown text to the clipboard.
        view.performLongClick();
        assertEquals("plain text", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    @Test
    public void cameraFrameWithoutCodeReportsNoResult() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MediaTests.declare(app, CaptureActivity.class);
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Camera camera = CaptureActivityTest.camera(activity);
        // A white luminance plane with neutral chroma holds no code, so the decoder should find
        // nothing.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        shadowOf(camera).invokePreviewCallback(frame);

        // The condition only checks the clock, so this waits a full second for any late result
        // before asserting that none came.
        long end = System.currentTimeMillis() + 1000;
        MediaTests.waitFor(() -> System.currentTimeMillis() > end);
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(activity.isFinishing());
    }
}
