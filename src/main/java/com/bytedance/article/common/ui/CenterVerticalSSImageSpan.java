/*
 * Image span whose reported metrics place the whole drawable above the baseline, and whose drawing
 * centers it within the font's ascent-to-descent band when it fits. getSize reserves the
 * drawable's right edge plus both margins; draw shifts by the left margin and then either defers
 * to the parent drawing or translates the canvas itself.
 */
package com.bytedance.article.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class CenterVerticalSSImageSpan extends SSImageSpan {

	/**
	 * Public margins read at measure and draw time; the right one only adds width, while the left
	 * one also moves the drawing.
	 */
	public int mMarginRight = 0;
	public int mMarginLeft = 0;

	public CenterVerticalSSImageSpan(Bitmap b) {
		super(b);
	}

	public CenterVerticalSSImageSpan(Context context, Bitmap b) {
		super(context, b);
	}

	public CenterVerticalSSImageSpan(Drawable b) {
		super(b);
	}

	public CenterVerticalSSImageSpan(Drawable b, String source) {
		super(b, source);
	}

	public CenterVerticalSSImageSpan(Context context, Uri uri) {
		super(context, uri);
	}

	public CenterVerticalSSImageSpan(Context context, int resourceId) {
		super(context, resourceId);
	}

	public CenterVerticalSSImageSpan(Bitmap b, int verticalAlignment) {
		super(b, verticalAlignment);
	}

	public CenterVerticalSSImageSpan(Context context, Bitmap b,
			int verticalAlignment) {
		super(context, b, verticalAlignment);
	}

	public CenterVerticalSSImageSpan(Drawable b, String source,
			int verticalAlignment) {
		super(b, source, verticalAlignment);
	}

	public CenterVerticalSSImageSpan(Drawable b, int verticalAlignment) {
		super(b, verticalAlignment);
	}

	public CenterVerticalSSImageSpan(Context context, int resourceId,
			int verticalAlignment) {
		super(context, resourceId, verticalAlignment);
	}

	public CenterVerticalSSImageSpan(Context context, Uri uri,
			int verticalAlignment) {
		super(context, uri, verticalAlignment);
	}

	/**
	 * Ascent is the negated bottom edge and descent is zero, so for bounds 0..20 the span claims
	 * 20 pixels above the baseline and none below.
	 */
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			FontMetricsInt fontMetricsInt) {
		Drawable d = getDrawable();
		Rect rect = d.getBounds();

		if (fontMetricsInt != null) {
			fontMetricsInt.ascent = -rect.bottom;
			fontMetricsInt.descent = 0;

			fontMetricsInt.top = fontMetricsInt.ascent;
			fontMetricsInt.bottom = 0;
		}

		return rect.right + mMarginLeft + mMarginRight;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		x += mMarginLeft;

		Drawable d = getDrawable();

		int fontheight = paint.getFontMetricsInt().bottom
				- paint.getFontMetricsInt().top;
		if (fontheight < d.getBounds().bottom) {
			// drawable is taller than the font: use the default drawing
			super.draw(canvas, text, start, end, x, top, y, bottom, paint);
		} else {
			// center the drawable between the font's ascent and descent
			int transY = top
					+ (paint.getFontMetricsInt().ascent - paint
							.getFontMetricsInt().top)
					+ ((paint.getFontMetricsInt().descent - paint
							.getFontMetricsInt().ascent) - d.getBounds()
							.height()) / 2;
			// Worked example for the offset above: metrics top -30, ascent -25, descent 6, a
			// 21-pixel drawable and line top 0 give transY 0 + 5 + (31 - 21) / 2 = 10.
			canvas.save();
			canvas.translate(x, transY);
			d.draw(canvas);
			// Restoring undoes the translation so drawing after the span is not shifted.
			canvas.restore();
		}
	}

}
