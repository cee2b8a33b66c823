/*
 * Exercises the article UI widgets as a page would: DrawableButton's measuring and ellipsizing,
 * BaseThumbImageView's sizing, ListFooter's states, NoDataView built by its factory,
 * ImageLongPressDialog's two actions, and CardViewPools. Each test builds its views on a fresh
 * Activity and checks visibility, text, sizes or callbacks recorded into local lists.
 */
package com.bytedance.article.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.article.common.ui.dialog.ImageLongPressDialog;
import com.bytedance.article.common.ui.imageview.BaseThumbImageView;
import com.bytedance.mediachooser.MediaTests;
import com.ss.android.image.Image;
import com.ss.android.image.ShadowImagePipelineConfig;
import com.ss.android.uiview.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The article widgets as a page uses them. */
@RunWith(RobolectricTestRunner.class)
public class ArticleWidgetsTest {
    /**
     * Created per test instance, so each test has its own activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void drawableButtonDrawsItsDrawableAndEllipsizesItsText() {
        // The button reads its drawable, padding, text and size from these custom attributes.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.drawableLeft, "@android:drawable/ic_menu_add")
                .addAttribute(R.attr.drawablePadding, "4px")
                .addAttribute(R.attr.text, "A rather long label")
                .addAttribute(R.attr.txtSize, "20px").build();
        DrawableButton button = new DrawableButton(activity, attrs);
        Drawable icon = button.getDrawableLeft();
        button.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        Paint paint = new Paint();
        paint.setTextSize(20);
        // Unbounded, the width is icon + padding + text rounded up, e.g. a 32 px icon and 150.3 px
        // of text give 32 + 4 + 151 = 187.
        assertEquals(icon.getIntrinsicWidth() + 4 + (int) Math.ceil(paint.measureText("A rather long label")), button.getMeasuredWidth());

        // The text part is truncated to "A rather", so the full label cannot fit in this exact
        // width.
        int narrow = icon.getIntrinsicWidth() + 4 + (int) paint.measureText("A rather");
        button.measure(View.MeasureSpec.makeMeasureSpec(narrow, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        button.layout(0, 0, narrow, button.getMeasuredHeight());
        final List<String> drawn = new ArrayList<>();
        button.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint p) {
                drawn.add(text);
            }
        });
        assertEquals(1, drawn.size());
        assertTrue(drawn.get(0), drawn.get(0).startsWith("A rather") && drawn.get(0).endsWith("\u2026"));
    }

    @Test
    @Config(shadows = ShadowImagePipelineConfig.class, instrumentedPackages = "com.facebook.imagepipeline.core")
    public void thumbImageTakesItsBoundsFromTheLargeImage() {
        MediaTests.setUp(activity);
        BaseThumbImageView view = new BaseThumbImageView(activity);
        // 1×1 placeholder params that setImage must replace with the large image's size.
        view.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
        Image large = new Image("file:///large.jpg", 0);
        large.width = 300;
        large.height = 200;
        view.setImage(new Image("file:///thumb.jpg", 0), large);
        // With a large image its 300×200 sets the view's size and keeps it visible.
        assertEquals(300, view.getLayoutParams().width);
        assertEquals(200, view.getLayoutParams().height);
        assertEquals(View.VISIBLE, view.getVisibility());
        // Without a large image the thumbnail's own size counts: none hides the view.
        view.setImage(new Image("file:///thumb.jpg", 0));
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void listFooterShowsLoadingErrorAndMoreAndRetries() {
        // ListFooter finds its parts by these ids, so each child gets the id it expects.
        LinearLayout footerView = new LinearLayout(activity);
        View loading = view(footerView, new View(activity), R.id.ss_loading);
        TextView text = view(footerView, new TextView(activity), R.id.ss_text);
        Button retry = view(footerView, new Button(activity), R.id.ss_retry);
        view(footerView, new View(activity), R.id.ss_alt_view);
        TextView more = view(footerView, new TextView(activity), R.id.ss_more);
        // A one-element array lets the anonymous subclass count loadMore calls.
        final int[] loads = new int[1];
        ListFooter footer = new ListFooter(footerView) {
            @Override
            protected void loadMore() {
                loads[0]++;
            }
        };

        footer.showLoading();
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(activity.getString(R.string.ss_loading), text.getText().toString());

        footer.showNetworkError();
        assertEquals(ListFooter.STATUS_ERROR, footer.getStatus());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(activity.getString(R.string.ss_error_network_error), text.getText().toString());
        // Retry in the error state calls loadMore once; the click on "more" below makes it 2.
        retry.performClick();

        footer.showMore();
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        assertEquals(2, loads[0]);
    }

    @Test
    public void lazyFooterHiddenBeforeItsViewIsBuiltStaysHidden() {
        // Lazy form: the footer has a parent and a layout id but builds its view only when asked.
        ListFooter footer = new ListFooter(activity, new LinearLayout(activity), R.layout.list_footer) {
            @Override
            protected void loadMore() {
            }
        };
        // Hiding before the view exists must still leave it gone once getView builds it.
        footer.hide();
        assertEquals(View.GONE, footer.getView().getVisibility());
    }

    @Test
    public void noDataViewShowsWhatItsFactoryIsGiven() {
        LinearLayout container = new LinearLayout(activity);
        View.OnClickListener retry = v -> { };
        NoDataView view = NoDataViewFactory.createView(activity, container,
                NoDataViewFactory.ImgOption.build(NoDataViewFactory.ImgType.NOT_NETWORK),
                NoDataViewFactory.TextOption.build("No network", ""),
                NoDataViewFactory.ButtonOption.build(new NoDataViewFactory.ButtonBuilder("Retry", retry)));
        // The factory adds the view to the container but leaves it gone until shown.
        assertSame(container, view.getParent());
        assertEquals(View.GONE, view.getVisibility());
        TextView big = view.findViewById(R.id.tv_no_data_tip_big);
        TextView button = view.findViewById(R.id.btn_no_data_action);
        assertEquals("No network", big.getText().toString());
        // The empty small tip text hides the small tip.
        assertEquals(View.GONE, view.findViewById(R.id.tv_no_data_tip_small).getVisibility());
        // The NOT_NETWORK image type selects the not_network_loading drawable.
        assertEquals(R.drawable.not_network_loading, shadowOf(((android.widget.ImageView) view.findViewById(R.id.iv_no_data_img)).getDrawable()).getCreatedFromResId());
        assertEquals("Retry", button.getText().toString());
        assertSame(retry, shadowOf(button).getOnClickListener());

        // Passing null options hides the button and the image.
        view.initView(null, null, null);
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.iv_no_data_img).getVisibility());
    }

    @Test
    public void imageLongPressDialogSavesAndScans() {
        final List<String> calls = new ArrayList<>();
        ImageLongPressDialog.Listener listener = new ImageLongPressDialog.Listener() {
            @Override
            public void onSave(String url) {
                calls.add("save " + url);
            }

            @Override
            public void onScan(String url) {
                calls.add("scan " + url);
            }
        };
        ImageLongPressDialog.showDialog(activity, "http://img", listener);
        ImageLongPressDialog dialog = (ImageLongPressDialog) ShadowDialog.getLatestDialog();
        // Without the QR flag the decode row is hidden; saving dismisses the dialog.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_qr_decode).getVisibility());
        dialog.findViewById(R.id.tv_save_image).performClick();
        assertTrue(!dialog.isShowing());

        ImageLongPressDialog.showDialog(activity, "http://qr", true, listener);
        dialog = (ImageLongPressDialog) ShadowDialog.getLatestDialog();
        // Idling lets the dialog finish showing before the decode row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.tv_qr_decode).performClick();
        assertEquals("[save http://img, scan http://qr]", calls.toString());
        // With a null context no dialog is shown, so the latest one stays the QR dialog.
        ImageLongPressDialog.showDialog(null, "http://none", listener);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test(expected = IllegalArgumentException.class)
    public void cardViewPoolsNeedsACapacity() {
        // A capacity of 0 is rejected with IllegalArgumentException.
        new CardViewPools<View>(0);
    }

    @Test
    public void cardViewPoolsKeepsViewsPerType() {
        // Capacity 1 per view type: a second release of type 1 is refused, an unused type yields
        // null, and acquire returns the very view released.
        CardViewPools<View> pools = new CardViewPools<>(1);
        View view = new View(activity);
        assertTrue(pools.release(1, view));
        assertTrue(!pools.release(1, new View(activity)));
        assertNull(pools.acquire(2));
        assertSame(view, pools.acquire(1));
    }

    /**
     * Gives the child the id the widget looks up, adds it to the parent and returns it typed.
     */
    private static <T extends View> T view(ViewGroup parent, T child, int id) {
        child.setId(id);
        parent.addView(child);
        return child;
    }
}
