package com.android.et.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

/** The resource pipeline: the first commit's R ids resolve through the app's Resources. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void firstCommitRIdsResolveThroughTheAppResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Cancel", context.getString(com.bytedance.ug.sdk.share.R.string.share_sdk_cancel));
        assertEquals("share_sdk_cancel",
                context.getResources().getResourceEntryName(com.bytedance.ug.sdk.share.R.string.share_sdk_cancel));
        assertEquals(com.android.et.english.R.string.app_name, com.bytedance.ug.sdk.share.R.string.app_name);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void placeholderArtShowsAndTellsStatesApart() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        assertNotEquals(((GradientDrawable) res.getDrawable(R.drawable.scan_light_on, null)).getColor(),
                ((GradientDrawable) res.getDrawable(R.drawable.scan_light_off, null)).getColor());
        // The torch label is the action: shown while the light is off.
        assertEquals("Tap to turn the light on", context.getString(R.string.light_on));

        Set<Integer> colours = new HashSet<>();
        for (int id : new int[]{R.drawable.not_network_loading, R.drawable.not_article_loading,
                R.drawable.delete_article_loading, R.drawable.not_found_loading, R.drawable.not_blacklist_loading,
                R.drawable.not_location_loading, R.drawable.follow_bg, R.drawable.new_load_more_img}) {
            Drawable image = res.getDrawable(id, null);
            assertTrue(image.getIntrinsicWidth() > 0 && image.getIntrinsicHeight() > 0);
            colours.add(((BitmapDrawable) image).getBitmap().getPixel(0, 0));
        }
        assertEquals(8, colours.size());

        TextView back = LayoutInflater.from(context).inflate(R.layout.title_bar, null).findViewById(R.id.back);
        assertEquals("Back", back.getText().toString());
        assertTrue(back.getCompoundDrawables()[0].getIntrinsicWidth() > 0);
        assertNotEquals(((ColorDrawable) res.getDrawable(R.drawable.mediachooser_close_svg_white, null)).getColor(),
                ((ColorDrawable) res.getDrawable(R.drawable.mediachooser_ic_delete_release_ic_ma, null)).getColor());
        ColorStateList button = res.getColorStateList(R.color.ssxinzi6_selector, null);
        assertNotEquals(button.getDefaultColor(), button.getColorForState(new int[]{android.R.attr.state_pressed}, 0));

        // tt_image's getScale is the art's density over 160.
        TypedValue qq = new TypedValue();
        res.getValue(R.drawable.share_sdk_share_icon_qq, qq, true);
        assertTrue(qq.density > 0);
    }
}
