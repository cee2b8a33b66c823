/*
 * Checks the night-mode views and WatermarkImageView with native graphics, so colours and pixels
 * are real. Colours switch when the "+night" qualifier is set together with a
 * NightModeChangedEvent on the bus and the NightModeManager flag. tearDown clears the manager flag
 * and the TTSimpleDraweeView initialisation that the watermark test sets.
 */
package com.ss.android.article.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;

import com.facebook.drawee.view.TTSimpleDraweeView;
import com.ss.android.common.theme.NightModeTextView;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.night.NightModeChangedEvent;
import com.ss.android.night.NightModeManager;
import com.ss.android.uiview.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NightModeViewsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        NightModeManager.setNightMode(false);
        // TTSimpleDraweeView.initialize is static, so it is reset here so later tests do not
        // inherit the watermark test's setup.
        TTSimpleDraweeView.initialize(null);
    }

    @Test
    public void viewsTakeTheirNightColoursWhenTheModeChanges() {
        NightModeView view = new NightModeView(app, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "@color/ssxinmian7").build());
        NightModeTextView text = new NightModeTextView(app);
        text.setTextColorRes(R.color.ssxinmian7);
        LinearLayout root = new LinearLayout(activity);
        root.addView(view);
        root.addView(text);
        activity.setContentView(root);
        // The day colour is read before the qualifier changes, so it comes from the default
        // resources.
        int day = ((ColorDrawable) view.getBackground()).getColor();

        RuntimeEnvironment.setQualifiers("+night");
        // Reading the colour after "+night" gives the night resource value, and the test requires
        // it to differ from the day one.
        int night = app.getResources().getColor(R.color.ssxinmian7);
        assertNotEquals(day, night);
        // The change is both posted on the bus and stored in the manager before the views are
        // checked.
        BusProvider.post(new NightModeChangedEvent(true));
        NightModeManager.setNightMode(true);
        assertEquals(night, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(night, text.getCurrentTextColor());
    }

    @Test
    public void imageViewWithADrawableBackgroundTakesAColourBackgroundAndTheNightMode() {
        NightModeImageView image = new NightModeImageView(app, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "@drawable/label_bg").build());
        // A colour resource is set over a drawable background; after the night event the
        // background is still a GradientDrawable, not a ColorDrawable.
        image.setBackgroundColorRes(R.color.ssxinmian7);
        activity.setContentView(image);

        BusProvider.post(new NightModeChangedEvent(true));
        assertTrue(image.getBackground() instanceof GradientDrawable);
    }

    @Test
    public void watermarkDrawsItsMarkInTheCorner() {
        TTSimpleDraweeView.initialize(() -> null);
        WatermarkImageView image = new WatermarkImageView(activity);
        // Laying out at 200x100 by hand matches the bitmap size in draw, so the pixels compared
        // are the view's own.
        image.layout(0, 0, 200, 100);
        int[] plain = draw(image);
        image.setWatermarkFlag(WatermarkImageView.WATERMARK_FLAG_OVERLAY);
        int[] marked = draw(image);
        // Only the corner pixel changes once the overlay flag is set; the pixel far from the mark
        // stays the same.
        assertNotEquals(plain[0], marked[0]);
        assertEquals(plain[1], marked[1]);
    }

    /** The pixels in the mark's corner and far from it. */
    private static int[] draw(WatermarkImageView image) {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(bitmap));
        // (180, 87) is near the bottom-right corner of the 200x100 bitmap, and (20, 20) is near
        // the top-left.
        return new int[]{bitmap.getPixel(180, 87), bitmap.getPixel(20, 20)};
    }
}
