/*
 * Drives the image preview activity the way a caller would. The manager starts it from a host
 * activity with two images, one preselected image and a limit of one. The test then clicks the
 * check box on different pager pages and presses finish. It checks that going over the limit only
 * shows a toast, and that the returned extra holds the selection as it stands at the end.
 */
package com.bytedance.mediachooser.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.bytedance.mediachooser.MediaChooserManager;
import com.bytedance.mediachooser.MediaTests;
import com.bytedance.mediachooser.R;
import com.ss.android.image.ShadowImagePipelineConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The image preview's check box and its answer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagePipelineConfig.class, instrumentedPackages = "com.facebook.imagepipeline.core")
public class ImagePreviewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MediaTests.setUp(app);
        MediaTests.declare(app, ImagePreviewActivity.class);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist and can be
     * found and clicked.
     */
    private ImagePreviewActivity open(Intent intent) {
        return Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
    }

    @Test
    public void checksAndUnchecksWithinTheLimitAndReturnsTheSelection() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // Asks for /a.jpg and /b.jpg with /a.jpg already chosen, opens on page 1 (/b.jpg), allows
        // one image and uses request code 2. The manager starts the preview from the host, and the
        // shadow records that start as the host's next started activity.
        MediaChooserManager.inst().from(host, "//mediachooser/imagepreview").withImages(Arrays.asList("/a.jpg", "/b.jpg"))
                .withSelectedImages(new ArrayList<>(Collections.singletonList("/a.jpg"))).withPageIndex(1).withMaxImageCount(1)
                .forResult(2);
        ImagePreviewActivity preview = open(shadowOf(host).getNextStartedActivity());
        ViewPager pager = preview.findViewById(R.id.image_vp);

        // Page 1 is /b.jpg while /a.jpg already fills the limit of 1, so checking it only raises
        // the toast.
        preview.findViewById(R.id.image_checkbox).performClick();
        assertEquals("You can choose up to 1 photos", ShadowToast.getTextOfLatestToast());
        // On page 0 the click unchecks /a.jpg, which leaves room for one image.
        pager.setCurrentItem(0);
        preview.findViewById(R.id.image_checkbox).performClick();
        // Back on page 1, checking /b.jpg now fits within the limit.
        pager.setCurrentItem(1);
        preview.findViewById(R.id.image_checkbox).performClick();
        preview.findViewById(R.id.finish_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // Only /b.jpg remains, because /a.jpg was unchecked before finishing.
        assertEquals(Collections.singletonList("/b.jpg"), shadowOf(preview).getResultIntent().getStringArrayListExtra("extra_images"));
    }
}
