/*
 * Image span that reserves room for its drawable plus a left and a right margin. When the line's
 * text is at least as tall as the image's bottom bound, draw centers the image on the text;
 * otherwise it falls back to the superclass placement.
 */
package com.bytedance.article.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.ss.android.common.util.DeviceUtils;

/**
 * 多行居中的ImageSpan，支持自定义左右边距
 */

public class MultiLineCenterSSImageSpan extends SSImageSpan {
    public int mMarginLeft;
    public int mMarginRight;

    public MultiLineCenterSSImageSpan(Bitmap b) {
        super(b);
    }

    public MultiLineCenterSSImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    public MultiLineCenterSSImageSpan(Drawable d) {
        super(d);
    }

    public MultiLineCenterSSImageSpan(Drawable b, String source) {
        super(b, source);
    }

    public MultiLineCenterSSImageSpan(Context context, Uri uri) {
        super(context, uri);
    }

    public MultiLineCenterSSImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public MultiLineCenterSSImageSpan(Bitmap b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    public MultiLineCenterSSImageSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public MultiLineCenterSSImageSpan(Drawable d, String source, int verticalAlignment) {
        super(d, source, verticalAlignment);
    }

    public MultiLineCenterSSImageSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    public MultiLineCenterSSImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    public MultiLineCenterSSImageSpan(Context context, Uri uri, int verticalAlignment) {
        super(context, uri, verticalAlignment);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        final Rect rect = d.getBounds();

        if (fm != null) {
            fm.ascent = -rect.bottom;
            fm.descent = 0;

            fm.top = fm.ascent;
            fm.bottom = 0;
        }

        return rect.right + mMarginLeft + mMarginRight;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        x += mMarginLeft;

        Drawable drawable = getDrawable();

        Paint.FontMetricsInt ftm = paint.getFontMetricsInt();
        int textHeight = ftm.bottom - ftm.top;
        // Text height comes from the paint's top-to-bottom metrics; an image taller than that is
        // drawn by the superclass at the shifted x.
        if (textHeight < drawable.getBounds().bottom) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        } else {
            canvas.save();

            int height = ftm.descent - ftm.ascent;
            int drawableHeight = drawable.getBounds().height();
            // drawableBottom holds the y of the image's top edge, centered in the
            // ascent-to-descent band: y 100, ascent -28, descent 7 and image height 20 give height
            // 35 and 100 - 28 + 7 = 79.
            int drawableBottom = y + ftm.ascent + (height - drawableHeight) / 2;

            int offsetY;
            // On MIUI the image moves down a quarter of the space between descent and the line
            // bottom: bottom 112 gives (112 - 100 - 7) / 4 = 1, so offsetY becomes 80.
            if (DeviceUtils.isMiui()) {
                offsetY = drawableBottom + (bottom - y - ftm.descent) / 4;
            } else {
                offsetY = drawableBottom;
            }

            // The save and restore around this keep the translation from affecting later drawing
            // on the canvas.
            canvas.translate(x, offsetY);
            drawable.draw(canvas);

            canvas.restore();
        }
    }
}
