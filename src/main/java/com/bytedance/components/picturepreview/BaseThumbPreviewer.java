/*
 * Opens the full-screen image preview activity, BaseThumbPreviewActivity, with image lists and
 * options packed into a Bundle. There are two entry points. One starts from a thumbnail ImageView
 * and sends the small and large lists plus the view's current pixel size. The other starts from a
 * plain Context and sends only the large list. Both hand their Bundle to toBaseThumbPreview, which
 * picks a Context, starts the activity and, when that Context is an Activity, replaces the default
 * transition with fade animations.
 */
package com.bytedance.components.picturepreview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.ss.android.image.Image;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BaseThumbPreviewer {
    public static final String EXTRA_SMALL_IMAGES = "small_images";
    public static final String EXTRA_LARGE_IMAGES = "large_images";
    public static final String EXTRA_THUMB_WIDTH = "thumb_width";
    public static final String EXTRA_THUMB_HEIGHT = "thumb_height";
    public static final String EXTRA_SELECTED_INDEX = "selected_index";

    public static final int REQUEST_CODE__THUMB_PREVIEW = 1034;

    public static void startBaseActivity(@NotNull ImageView thumbView, List<Image> smallImages,
                                         List<Image> largeImages, int selectIndex) {
        Bundle bundle = new Bundle();
        // The lists are cast to Serializable, so the caller's List must be a serializable
        // implementation such as ArrayList; any other kind throws ClassCastException at this cast.
        bundle.putSerializable(EXTRA_LARGE_IMAGES, (Serializable) largeImages);
        bundle.putSerializable(EXTRA_SMALL_IMAGES, (Serializable) smallImages);
        // getWidth and getHeight are 0 if the view has not been laid out yet, and that 0 is what
        // gets sent.
        bundle.putInt(EXTRA_THUMB_WIDTH, thumbView.getWidth());
        bundle.putInt(EXTRA_THUMB_HEIGHT, thumbView.getHeight());
        bundle.putInt(EXTRA_SELECTED_INDEX, selectIndex);

        toBaseThumbPreview(null, thumbView, bundle);
    }

    public static void startBaseActivity(@NotNull Context context, List<Image> largeImages,
                                          int selectIndex) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_LARGE_IMAGES, (Serializable) largeImages);
        bundle.putInt(EXTRA_SELECTED_INDEX, selectIndex);

        toBaseThumbPreview(context, null, bundle);
    }


    protected static void toBaseThumbPreview(Context ctx, ImageView thumbView, Bundle bundle) {
        Intent intent = new Intent();
        // The view's own Context wins over ctx. When both are null, no activity starts and no
        // error is raised.
        if (thumbView != null) {
            Context context = thumbView.getContext();
            intent.putExtras(bundle);
            intent.setClass(context, BaseThumbPreviewActivity.class);

            context.startActivity(intent);

            // overridePendingTransition must follow startActivity to affect this launch, and only
            // an Activity context offers it.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.thumb_fade_in, R.anim.thumb_fade_out_fake);
            }
        } else if (ctx != null){
            intent.putExtras(bundle);
            intent.setClass(ctx, BaseThumbPreviewActivity.class);
            ctx.startActivity(intent);

            if (ctx instanceof Activity) {
                ((Activity) ctx).overridePendingTransition(R.anim.thumb_fade_in, R.anim.thumb_fade_out_fake);
            }
        }

    }

}
