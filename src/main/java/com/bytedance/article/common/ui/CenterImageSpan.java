/*
 * Replacement span that sizes the line around a drawable and draws it vertically centered in the
 * line, with optional horizontal padding; getSize rewrites the requested metrics and draw
 * positions the drawable from the line's top and bottom.
 */
package com.bytedance.article.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CenterImageSpan extends SSImageSpan {

    private int mLeftPadding = 0;
    private int mRightPadding = 0;

	public CenterImageSpan(Context context, int resourceId) {
		super(context, resourceId);
	}

	public CenterImageSpan(Drawable d) {
		super(d);
	}

	/**
	 * Centers the drawable's height on a point a quarter of the font height above the baseline.
	 * Example: font top -30 and bottom 10 give fontHeight 40 and centerY 10; a 30-pixel drawable
	 * gives halfDrHeight 15, so ascent -25 and descent 5. A null drawable yields width 0 with
	 * metrics untouched.
	 */
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, FontMetricsInt fmi) {
        int width = 0;
        Drawable drawable = getDrawable();
	    if (drawable != null) {
            Rect bounds = drawable.getBounds();
            if (null != fmi) {
                FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = bounds.bottom - bounds.top;
                int centerY = fontHeight / 4;
                int halfDrHeight = drHeight / 2;
                fmi.ascent = - (halfDrHeight + centerY);
                fmi.top = fmi.ascent;

                fmi.descent =  halfDrHeight - centerY;
                fmi.bottom = fmi.descent;
            }
            // Right padding only widens the reserved space; draw shifts by the left padding alone.
            width = bounds.width() + mLeftPadding + mRightPadding;
        }

		return width;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
		if (drawable != null) {
            canvas.save();
            int drH = bottom - top;
            Rect b = drawable.getBounds();
            // Example: line top 0, bottom 40 and a drawable whose bounds end at 20 give transY 10,
            // leaving equal space above and below.
            int transY = ((drH - b.bottom) / 2) + top;
            canvas.translate(x + mLeftPadding, transY);
            drawable.draw(canvas);
            canvas.restore();
		}
	}

    public void setLeftPadding(int leftPadding) {
        mLeftPadding = leftPadding;
    }

    public void setRightPadding(int rightPadding) {
        mRightPadding = rightPadding;
    }
}
