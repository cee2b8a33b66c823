/*
 * Drives MediaChooserActivity through Robolectric against the fake MediaStore that MediaTests
 * fills, opening it with a limit of one image. The tests check the grid and album contents, the
 * toast at the selection limit, the result intent on completion, the storage permission flow and
 * the empty state. They also check that MediaChooserManager builds the start intent for a known
 * route and starts nothing for an unknown one. Each view check waits through MediaTests.waitFor,
 * which advances the main looper until the condition holds.
 */
package com.bytedance.mediachooser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.bytedance.mediachooser.common.ImageChooserConfig;
import com.bytedance.mediachooser.model.MediaAttachmentList;
import com.ss.android.image.ShadowImagePipelineConfig;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The album chooser over the device's MediaStore. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagePipelineConfig.class, instrumentedPackages = "com.facebook.imagepipeline.core")
public class MediaChooserTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MediaTests.setUp(app);
        // Granted by default; the permission test revokes it before opening the activity.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private MediaChooserActivity open() {
        // A limit of 1 makes the second checkbox click below go over the limit.
        Intent intent = new Intent(app, MediaChooserActivity.class).putExtra("max_image_count", 1);
        return Robolectric.buildActivity(MediaChooserActivity.class, intent).setup().get();
    }

    @Test
    public void choosesImagesFromTheAlbumsWithinTheLimit() throws Exception {
        // Dates 200 and 100 make a.jpg the newer, so it sits right after the take-photo cell; two
        // buckets give two albums besides "all photos".
        MediaTests.addImage(app, "/sdcard/DCIM/a.jpg", 1, "Camera", 200);
        MediaTests.addImage(app, "/sdcard/Pictures/b.jpg", 2, "Pictures", 100);
        MediaChooserActivity activity = open();
        GridView grid = activity.findViewById(R.id.image_gridview);
        ListView albums = activity.findViewById(android.R.id.list);
        // the take-photo cell, then the images newest first; "all photos", then each album
        MediaTests.waitFor(() -> grid.getChildCount() == 3 && albums.getAdapter().getCount() == 3);

        // Cell 1 is a.jpg and gets checked; checking cell 2 as well would exceed the limit of 1.
        grid.getChildAt(1).findViewById(R.id.image_checkbox).performClick();
        grid.getChildAt(2).findViewById(R.id.image_checkbox).performClick();
        assertEquals("You can choose up to 1 photos", ShadowToast.getTextOfLatestToast());

        // Switching to one album leaves one image plus the take-photo cell.
        albums.performItemClick(null, 2, 2);
        MediaTests.waitFor(() -> grid.getAdapter().getCount() == 2);
        // The result still holds only a.jpg, so the selection made before the album switch
        // survives it and the refused click added nothing.
        activity.findViewById(R.id.complete_btn).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Collections.singletonList("/sdcard/DCIM/a.jpg"), result.getStringArrayListExtra("extra_images"));
        assertEquals(1, ((MediaAttachmentList) result.getSerializableExtra("media_attachment_list")).size());
    }

    @Test
    public void asksForStorageAndShowsThePicturesOnceGranted() throws Exception {
        // Denied before the activity opens, so it has to ask.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaTests.addImage(app, "/sdcard/DCIM/a.jpg", 1, "Camera", 200);
        MediaChooserActivity activity = open();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);

        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        GridView grid = activity.findViewById(R.id.image_gridview);
        // The take-photo cell plus the one image.
        MediaTests.waitFor(() -> grid.getChildCount() == 2);
    }

    @Test
    public void noMediaShowsTheEmptyNoticeAndNoAlbumButton() throws Exception {
        // Nothing was added, so the MediaStore is empty.
        MediaChooserActivity activity = open();
        View none = activity.findViewById(R.id.album_none);
        MediaTests.waitFor(() -> none.getVisibility() == View.VISIBLE);
        // With no albums, the album title that opens the list is disabled.
        assertFalse(activity.findViewById(R.id.album_title).isEnabled());
    }

    @Test
    public void builderKeepsTheConfigGiven() {
        Activity host = Robolectric.setupActivity(Activity.class);
        ImageChooserConfig config = ImageChooserConfig.ImageChooserConfigBuilder.createBuilder().setMaxImageSelectCount(5).build();
        // The config says 5 and withMaxImageCount(3) comes after it; the check below expects the
        // config extra to still say 5.
        MediaChooserManager.inst().from(host, "//mediachooser/chooser").withMediaChooserConfig(config).withMaxImageCount(3).forResult(7);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaChooserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(5, ((ImageChooserConfig) started.getParcelableExtra("media_chooser_config")).getMaxImageSelectCount());
    }

    @Test
    public void anUnknownRouteStartsNothing() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // A route the manager doesn't know leads to no started activity.
        MediaChooserManager.inst().from(host, "//mediachooser/unknown").forResult(7);
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
