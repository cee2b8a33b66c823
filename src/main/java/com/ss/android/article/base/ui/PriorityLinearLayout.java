/*
 * Lays out children in a single horizontal row. Each child's measure priority decides whether it
 * gets space, and a separate layout order decides where it sits. sortChildren builds two lists of
 * the current children, one ascending by measurePriority and one ascending by layoutOrder.
 * Measuring and layout read only those lists, so children added later are ignored until
 * sortChildren runs again. measureHorizon walks the priority list from its highest end, measures
 * each child while it still fits the available width and marks it in its LayoutParams. onLayout
 * then places only marked children left to right in layout order and collapses the rest to an
 * empty rectangle.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.uiview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 水平排列的优先级容器
 * 按照Priority,从高到低对满足条件的child进行测量
 * 按照layout order，对测量的child进行上下左右布局
 */
public class PriorityLinearLayout extends ViewGroup {

    private int mOriention = ORI_HORIZON;
    private static final int ORI_HORIZON = 0;
    private static final int ORI_VERTICAL = 1;
    private int mGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

    private static final int SORT_TYPE_MEASURE_PRIORITY = 0;
    private static final int SORT_TYPE_LAYOUT_ORDER = 1;

    /**
     * Children ascending by measurePriority. Measuring reads this list from the end, so higher
     * values claim width first.
     */
    private ArrayList<View> mMeasurePrioritySortViews = new ArrayList<View>();
    /**
     * Children ascending by layoutOrder. onLayout places them left to right in this order.
     */
    private ArrayList<View> mLayoutOrderSortViews = new ArrayList<View>();

    public PriorityLinearLayout(Context context) {
        super(context);
    }

    public PriorityLinearLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public PriorityLinearLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated children exist only from this point, so the two sorted lists are built here.
        // Children added from code need another sortChildren call.
        sortChildren();
    }

    /**
     * 对child进行排序
     */
    public void sortChildren() {
        // Both lists are rebuilt from scratch, so repeated calls never add a child twice.
        mMeasurePrioritySortViews.clear();
        mLayoutOrderSortViews.clear();
        final int size = getChildCount();
        //插入排序
        for (int i = 0; i < size; ++i) {
            View v = getChildAt(i);
            // Each child goes into both lists independently. With equal keys, its place among the
            // equals depends on where the binary search lands, not on the child index.
            int insertIndex = findInsertPosition(v, mMeasurePrioritySortViews, SORT_TYPE_MEASURE_PRIORITY);
            mMeasurePrioritySortViews.add(insertIndex, v);
            insertIndex = findInsertPosition(v, mLayoutOrderSortViews, SORT_TYPE_LAYOUT_ORDER);
            mLayoutOrderSortViews.add(insertIndex, v);
        }
    }

    /**
     * Returns the index at which v keeps sortResult ascending by the chosen key. A key not above
     * the first element goes to 0, and a key not below the last goes to the end. Otherwise the
     * range is halved on sublists, adding mid back when recursing into the upper half. Example:
     * keys [1,3,5,7] and new key 4. mid is 1 (key 3), so it recurses on [3,5,7] with offset 1.
     * There mid is 1 (key 5), so it recurses on [3], which returns 1. The result is 1+1=2, giving
     * [1,3,4,5,7].
     */
    private static int findInsertPosition(View v, List<View> sortResult, int mode) {
        if (sortResult.size() == 0) {
            return 0;
        }
        LayoutParams params = (LayoutParams)v.getLayoutParams();
        int size = sortResult.size();
        int end = size - 1;
        if (compare(params, (LayoutParams)sortResult.get(0).getLayoutParams(), mode) <= 0 ) {
            return 0;
        } else if (compare(params, (LayoutParams)sortResult.get(end).getLayoutParams(), mode) >= 0){
            return size;
        } else {
            // Two elements with the key strictly between them leave one place, index 1.
            if (1 == end) {
                return end;
            } else {
                int mid = (0 + end) / 2;
                int compareResult = compare(params, (LayoutParams)sortResult.get(mid).getLayoutParams(), mode);
                if (compareResult == 0) {
                    return mid;
                } else if (compareResult < 0) {
                    return findInsertPosition(v, sortResult.subList(0, mid), mode);
                } else {
                    // The upper sublist starts at mid, so its result is shifted by mid. It is
                    // shorter than this list because mid is at least 1 here.
                    return mid + findInsertPosition(v, sortResult.subList(mid, end + 1), mode);
                }
            }
        }
    }

    /**
     * Negative, zero or positive as lhs's key is below, equal to or above rhs's. The key is
     * measurePriority or layoutOrder depending on mode.
     */
    private static int compare(LayoutParams lhs, LayoutParams rhs, int mode) {
        if (mode == SORT_TYPE_MEASURE_PRIORITY) {
            return lhs.measurePriority - rhs.measurePriority;
        }
        return lhs.layoutOrder - rhs.layoutOrder;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mOriention == ORI_HORIZON) {
            measureHorizon(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void measureHorizon(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width is treated as Integer.MAX_VALUE, so width puts no practical limit
        // on the loop below.
        final int specWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        final int specHeight = MeasureSpec.getSize(heightMeasureSpec);

        int measuredWidth = getPaddingLeft() + getPaddingRight();
        int paddingHeight = getPaddingBottom() + getPaddingTop();
        int measuredHeight = paddingHeight;

        int childCount = mMeasurePrioritySortViews.size();
        int index = childCount - 1;
        // Highest priority first. The loop ends at the first visible child whose margins and
        // declared width no longer fit, so lower-priority children are not tried even if they are
        // smaller.
        for (; index >= 0 && measuredWidth < specWidth; --index) {
            View v = mMeasurePrioritySortViews.get(index);
            if (v.getVisibility() == View.GONE) {
                continue;
            }

            LayoutParams params = (LayoutParams)v.getLayoutParams();

            // The fit test uses the declared width from the layout params, not a measured size.
            // Example: specWidth 300, padding 20, margins 10 each and width 100 give 140 <= 300,
            // so the child is measured and measuredWidth becomes 140. A next child of width 200
            // gives 10+140+10+200 = 360, so the loop breaks.
            if (params.leftMargin + measuredWidth + params.rightMargin + params.width <= specWidth) {

                measuredWidth = measuredWidth + params.leftMargin + params.rightMargin;
                // measuredWidth already holds padding, earlier children and this child's margins,
                // so getChildMeasureSpec offers the child only what is left.
                v.measure(getChildMeasureSpec(widthMeasureSpec, measuredWidth, params.width),
                        getChildMeasureSpec(heightMeasureSpec,
                            paddingHeight + params.topMargin + params.bottomMargin, params.height));
                // This mark tells onLayout to place the child. It stays in the params until a
                // later pass clears it.
                params.mMeasureFlag |= LayoutParams.FLAG_HAVE_MEASURED;
                measuredWidth += v.getMeasuredWidth();
                measuredHeight = Math.max(paddingHeight + v.getMeasuredHeight() + params.topMargin
                        + params.bottomMargin, measuredHeight);
            } else {
                break;
            }

        }

        // index still points at the child that broke the loop. That child and each visible
        // lower-priority child lose any mark from an earlier pass and are collapsed in layout.
        for (; index >= 0; --index) {
            View v = mMeasurePrioritySortViews.get(index);
            if (v.getVisibility() == View.GONE) {
                continue;
            }

            LayoutParams params = (LayoutParams)v.getLayoutParams();
            params.mMeasureFlag &= ~LayoutParams.FLAG_HAVE_MEASURED;
        }

        measuredWidth = Math.max(measuredWidth, getSuggestedMinimumWidth());
        measuredHeight = Math.max(measuredHeight, getSuggestedMinimumHeight());
        // resolveSize clamps the wanted size to the parent's spec, such as an AT_MOST limit.
        setMeasuredDimension(resolveSize(measuredWidth,widthMeasureSpec),
                resolveSize(measuredHeight, heightMeasureSpec));

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        int childLeft = getPaddingLeft();

        // Walks children in layout order, so position along the row does not depend on which child
        // was measured first.
        int childCount = mLayoutOrderSortViews.size();
        for (int i = 0; i < childCount; ++i) {
            final View child = mLayoutOrderSortViews.get(i);
            LayoutParams params = (LayoutParams)child.getLayoutParams();
            if (child.getVisibility() != GONE) {
                if ((params.mMeasureFlag & LayoutParams.FLAG_HAVE_MEASURED) == 0) {
                    // 未测量的child布局为空区域
                    child.layout(0, 0, 0, 0);
                } else {
                    int childTop;
                    // Only placed children move childLeft forward, so collapsed ones leave no gap
                    // in the row.
                    childLeft += params.leftMargin;
                    // gravityTop wins when both flags are set.
                    if (params.gravityTop) {
                        childTop = getPaddingTop() + 0 + params.topMargin;
                    } else if (params.gravityBottom) {
                        // Bottom-aligned, with bottom padding and margin kept clear below the
                        // child.
                        childTop = height - getPaddingBottom() - params.bottomMargin - child.getMeasuredHeight();
                    } else {
                        // Centered in the full height with padding and margins ignored. For a
                        // height of 48 and a child of 20, the top is 14.
                        childTop = (height - child.getMeasuredHeight()) / 2;
                    }
                    child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                            childTop + child.getMeasuredHeight());
                    childLeft += child.getMeasuredWidth() + params.rightMargin;
                }
            }
        }
    }


    /**
     * Returning false shows child pressed state at once, since this container has no scrolling.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet set) {
        return new LayoutParams(getContext(),set);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of other types are converted through generateLayoutParams when a child is added.
        // The casts to LayoutParams in this class rely on that.
        return p instanceof LayoutParams;
    }

    /**
     * Per-child settings read by this container: priority decides who gets width, order decides
     * where the child sits, two flags set vertical alignment, and a private mark records whether
     * the child was measured.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public static final int FLAG_HAVE_MEASURED = 1;
        public int measurePriority;
        public int layoutOrder;
        public boolean gravityTop = false;
        public boolean gravityBottom;
        /**
         * Holds FLAG_HAVE_MEASURED. measureHorizon writes it and onLayout reads it.
         */
        private int mMeasureFlag;

        public LayoutParams(Context c,AttributeSet attrs) {
            super(c, attrs);
            // Each attribute has a default when absent: priority and order are 0, and both gravity
            // flags are false, which means vertical centering.
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.PriorityLinearLayout);
            measurePriority =
                    a.getInt(R.styleable.PriorityLinearLayout_pll_measure_priority, 0);
            layoutOrder =
                a.getInt(R.styleable.PriorityLinearLayout_pll_layout_order, 0);
            gravityTop =
                a.getBoolean(R.styleable.PriorityLinearLayout_pll_gravity_top, false);
            gravityBottom =
                a.getBoolean(R.styleable.PriorityLinearLayout_pll_gravity_bottom, false);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width,height);
        }

        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        /**
         * Copy constructor. Clones the width, height, margin values, measure priority
         * and layout order of the source.
         *
         * @param source The layout params to copy from.
         */
        public LayoutParams(LayoutParams source) {
            super(source);
            this.measurePriority = source.measurePriority;
            this.layoutOrder =  source.layoutOrder;
        }
    }
}
