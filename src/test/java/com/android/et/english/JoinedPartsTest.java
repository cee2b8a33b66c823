/*
 * Starts the whole app through AppLauncher in each test and checks parts that its set-up reaches.
 * These are the thumbnail previewer opened from MainActivity, the camera path of the image-picker
 * channel with its permission request, and MainActivity's state once the splash is over. Fresco's
 * pipeline config is shadowed and native graphics are on, as AppLauncher's users need.
 */
package com.android.et.english;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.viewpager.widget.ViewPager;

import com.bytedance.components.picturepreview.BaseThumbPreviewActivity;
import com.bytedance.components.picturepreview.BaseThumbPreviewer;
import com.ss.android.image.Image;
import com.ss.android.image.ShadowImagePipelineConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

/** Parts that the started app's jobs reach: the image views, permission requests, the splash flag. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagePipelineConfig.class, instrumentedPackages = "com.facebook.imagepipeline.core")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JoinedPartsTest {

    @Test
    public void thumbnailPreviewOpensAfterTheAppsOwnImageSetUp() {
        MainActivity main = AppLauncher.start();
        // Two images, starting at index 1. The previewer's intent is recorded on MainActivity, and
        // the test builds the activity from it and expects one pager page for each image.
        BaseThumbPreviewer.startBaseActivity(main, new ArrayList<>(Arrays.asList(new Image("file:///a.jpg", 0),
                new Image("file:///b.jpg", 0))), 1);
        Intent preview = shadowOf(main).getNextStartedActivity();
        BaseThumbPreviewActivity activity = Robolectric.buildActivity(BaseThumbPreviewActivity.class, preview).setup().get();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.screenshot_gallery)).getAdapter().getCount());
    }

    @Test
    public void cameraPickAsksForItsPermissionsAndOpensTheCameraOnceGranted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = AppLauncher.start();
        // Calls the picker channel as Dart would, with source 0; the reply is dropped because the
        // test checks the side effects instead.
        main.getFlutterView().dispatchFromDart("com.edu.et.tangyuan/image_picker_method", StandardMethodCodec.INSTANCE
                .encodeMethodCall(new MethodCall("pickImageUsingSystemPicker", Collections.singletonMap("source", 0))), r -> { });
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(permissions, asked.requestedPermissions);
        // Until the permissions are granted, no camera capture intent may have been started.
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).peekNextStartedActivityForResult().intent.getAction());

        shadowOf(main.getApplication()).grantPermissions(permissions);
        // The permissions are granted in the shadow first, and then the result is delivered as the
        // system would deliver it, with both entries PERMISSION_GRANTED (0); the camera intent
        // must follow.
        main.onRequestPermissionsResult(asked.requestCode, permissions, new int[]{0, 0});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void logCommandCheckReportsOnceTheSplashIsOver() {
        MainActivity main = AppLauncher.start();
        // After AppLauncher's 4 s of idling, the splash flag must be cleared and a server request
        // time stored.
        assertFalse(main.isSplashing);
        assertTrue(main.lastRequestServer > 0);
    }
}
