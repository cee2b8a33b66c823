/*
 * Checks the scanner activity from camera frame to result. It reaches into the scanner view for
 * its camera and fixes the preview size at 640x480. It then feeds one NV21 frame whose luminance
 * plane holds a QR code and waits until the activity sets an OK result carrying the decoded text.
 * The static camera() helper is shared with other scanner tests.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;

import com.bytedance.mediachooser.MediaTests;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Runs with the plain Application, not the app's own application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaptureActivityTest {

    /** The scanner's camera, previewing 640x480 frames. */
    public static Camera camera(CaptureActivity activity) throws ReflectiveOperationException {
        DecoratedBarcodeView view = activity.findViewById(com.ss.android.qrcode.R.id.zxing_barcode_scanner);
        // The camera object sits in a private field named "camera" on the scanner view's camera
        // instance, so it is read by reflection.
        Field field = view.getCameraInstance().getClass().getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(view.getCameraInstance());
        Camera.Parameters parameters = camera.getParameters();
        // Frames passed to the preview callback are read at this size, so a test frame must be
        // 640x480 NV21.
        parameters.setPreviewSize(640, 480);
        camera.setParameters(parameters);
        return camera;
    }

    @Test
    public void cameraFrameWithCodeIsReturnedAsResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MediaTests.declare(app, CaptureActivity.class);
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity activity = controller.get();
        Camera camera = camera(activity);

        // An NV21 frame: the luminance plane holds a QR code, the chroma half is neutral.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // The frame is 640*480*3/2 = 460800 bytes: 307200 luminance bytes, then the chroma bytes.
        // Filling with 0xFF makes the luminance white.
        Arrays.fill(frame, (byte) 0xFF);
        BitMatrix code = new QRCodeWriter().encode("scanned text", BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (code.get(x, y)) {
                    // The 300x300 code is centred: (640 - 300) / 2 = 170 columns in and (480 -
                    // 300) / 2 = 90 rows down. A dark module writes luminance 0 at row (y + 90)
                    // and column (x + 170).
                    frame[(y + 90) * 640 + x + 170] = 0;
                }
            }
        }
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        // Delivers the frame to whichever preview callback the scanner registered on the shadow
        // camera.
        shadowOf(camera).invokePreviewCallback(frame);

        // The wait sleeps as well as idling the main looper, so work done off the main looper gets
        // time. 100 rounds of 20 ms give about 2 s before the final assert decides.
        for (int i = 0; i < 100 && shadowOf(activity).getResultCode() != Activity.RESULT_OK; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The decoded Result comes back as a Serializable extra under QrcodeManager.RESULT.
        Result result = (Result) shadowOf(activity).getResultIntent().getSerializableExtra(QrcodeManager.RESULT);
        assertEquals("scanned text", result.getDataStr());
    }
}
