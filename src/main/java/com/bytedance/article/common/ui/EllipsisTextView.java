package com.bytedance.article.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that records, on each draw, whether its text is cut by an ellipsis, and reports that
 * to a listener.
 */
public class EllipsisTextView extends TextView {

    /**
     * 记录是否有省略了, 只在绘制时更新记录值
     */
    private boolean mHasEllipsis;

    /**
     * 是否需要回调Ellipsis状态变化
     */
    private OnEllipsisStatusChangeListener mOnEllipsisStatusChangeListener;

    private int mMaxLines;

    public EllipsisTextView(Context context) {
        super(context);
    }

    public EllipsisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsisTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isHasEllipsis() {
        return mHasEllipsis;
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        // Kept for layouts that are not StaticLayout, which are judged by line count. If this is
        // never called it stays 0.
        mMaxLines = maxlines;
        // Cleared until the next draw recomputes it.
        mHasEllipsis = false;
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw runs dispatchDraw, so mHasEllipsis is fresh before the listener is called.
        super.draw(canvas);

        Layout layout = getLayout();
        if (layout == null) {
            return;
        }

        if (mOnEllipsisStatusChangeListener != null) {
            // Called on every draw, not only when the value changes.
            mOnEllipsisStatusChangeListener.onChanged(this, mHasEllipsis);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        Layout layout = getLayout();
        if (layout == null) {
            return;
        }

        int lineConut = layout.getLineCount();
        if (lineConut <= 0) {
            return;
        }

        boolean hasEllipsis = false;

        /* 只有StaticLayout才能取到Ellipsis值, 其他布局按行数判断 */
        if (layout instanceof StaticLayout) {
            // Only the last line is checked, since truncation shows there.
            if (layout.getEllipsisCount(lineConut - 1) > 0) {
                hasEllipsis = true;
            }
        } else {
            if (lineConut > mMaxLines) {
                hasEllipsis = true;
            }
        }

        mHasEllipsis = hasEllipsis;
    }

    /**
     * 用于监听省略号变化监听器
     */
    public interface OnEllipsisStatusChangeListener {

        /**
         * 省略号状态回调
         *
         * @param hasEllipsis 有省略号(true) 否则为false
         */
        void onChanged(TextView view, boolean hasEllipsis);
    }

    public void setOnEllipsisStatusChangeListener(OnEllipsisStatusChangeListener
                                                          onEllipsisStatusChangeListener) {
        mOnEllipsisStatusChangeListener = onEllipsisStatusChangeListener;
    }

}
