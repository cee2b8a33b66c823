package com.bytedance.article.common.ui.largeimage;

import android.content.Context;
import android.util.AttributeSet;

import com.bytedance.article.common.ui.largeimage.factory.InputStreamBitmapDecoderFactory;
import com.ss.android.image.DraweeImageViewTouch;

/**
 * The zoomable picture view for large pictures: besides Drawee images it shows a picture decoded
 * from an encoded stream, sampled down to the screen's size.
 */
public class LargeZoomImageView extends DraweeImageViewTouch {
    public LargeZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFitToScreen(boolean fitToScreen) {
        setFitToWidth(!fitToScreen);
    }

    public void setImageFactory(InputStreamBitmapDecoderFactory factory) {
        int side = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        setImageBitmap(factory.decode(side));
    }
}
