package com.ss.android.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;

/**
 * A tab title of CommonPagerSlidingTab. Its text can be outlined (a stroke width of 0 draws it
 * plain), and it can show a red dot at its top right, with the count beside it in style 2.
 */
public class PagerTabView extends TextView {
    public static final int REDDOT_STYLE_NUMBER = 2;

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mRedCount;
    private int mRedStyle;

    public PagerTabView(Context context) {
        super(context);
        mDotPaint.setColor(0xFFF85959);
        mDotPaint.setTextSize(UIUtils.sp2px(context, 9));
    }

    public void setStrokeWidth(float width) {
        getPaint().setStyle(width > 0 ? Paint.Style.FILL_AND_STROKE : Paint.Style.FILL);
        getPaint().setStrokeWidth(width);
        invalidate();
    }

    public void showReddot(int style, int count) {
        mRedStyle = style;
        mRedCount = count;
        invalidate();
    }

    public void hideReddot() {
        mRedStyle = 0;
        mRedCount = 0;
        invalidate();
    }

    public int getRedCount() {
        return mRedCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRedStyle == 0) {
            return;
        }
        float radius = UIUtils.dip2Px(getContext(), 3);
        float x = getWidth() - getPaddingRight() - radius;
        canvas.drawCircle(x, getPaddingTop() + radius, radius, mDotPaint);
        if (mRedStyle == REDDOT_STYLE_NUMBER && mRedCount > 0) {
            canvas.drawText(String.valueOf(mRedCount), x - radius - mDotPaint.measureText(String.valueOf(mRedCount)),
                    getPaddingTop() + 3 * radius, mDotPaint);
        }
    }
}
