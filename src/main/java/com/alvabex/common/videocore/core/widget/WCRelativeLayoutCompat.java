package com.alvabex.common.videocore.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alvabex.common.videocore.core.widget.compat.RelativeLayoutCompat;

public class WCRelativeLayoutCompat extends RelativeLayoutCompat {

    public WCRelativeLayoutCompat(Context context) {
        super(context);
    }

    public WCRelativeLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WCRelativeLayoutCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Height becomes the sum of all non-gone children's measured heights, ignoring heightMeasureSpec,
     * padding and margins. For example, children of 40px and 60px give 100px, and no children give
     * 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured again with this layout's own specs after the relative pass.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        final int count = getChildCount();
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            totalHeight += child.getMeasuredHeight();
        }

        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), totalHeight);
    }
}
