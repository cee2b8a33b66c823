/*
 * Checks the full-screen thumbnail preview. MediaTests.setUp runs before each test. open asks
 * BaseThumbPreviewer to start the preview from a host activity, takes the Intent that this
 * produced, and builds and sets up the preview activity from it, so the images and the start index
 * travel through the Intent. The tests page through two images and close on a tap, and close at
 * once when there are no images.
 */
package com.bytedance.components.picturepreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.bytedance.mediachooser.MediaTests;
import com.ss.android.image.Image;
import com.ss.android.image.ShadowImagePipelineConfig;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The full-screen thumbnail preview. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagePipelineConfig.class, instrumentedPackages = "com.facebook.imagepipeline.core")
public class ThumbPreviewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MediaTests.setUp(app);
    }

    private BaseThumbPreviewActivity open(ArrayList<Image> images, int index) {
        Activity host = Robolectric.setupActivity(Activity.class);
        BaseThumbPreviewer.startBaseActivity(host, images, index);
        // Robolectric does not launch the started activity; this recovers the Intent the previewer
        // built so it can be run by hand.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(BaseThumbPreviewActivity.class, intent).setup().get();
    }

    @Test
    public void pagesThroughTheImagesAndClosesOnATap() throws Exception {
        BaseThumbPreviewActivity preview = open(new ArrayList<>(Arrays.asList(new Image("file:///a.jpg", 0),
                new Image("file:///b.jpg", 0))), 1);
        ViewPager pager = preview.findViewById(R.id.screenshot_gallery);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The pager's page views are not attached at setup, so the test waits until both exist
        // before tapping one.
        MediaTests.waitFor(() -> pager.getChildCount() == 2);
        pager.setCurrentItem(0);
        pager.getChildAt(0).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void noImagesCloses() {
        // An empty image list makes the preview finish during setup.
        assertTrue(open(new ArrayList<>(), 0).isFinishing());
    }
}
