/*
 * Wraps any ListAdapter so that a GridView can show footer rows after its items. The grid's
 * adapter is always a FooterAdapter around the caller's adapter, and that wrapper counts the inner
 * items, the blank cells that finish the last row, and one full row for each footer. Footers are
 * put in FrameLayout rows that measure as wide as the grid. Adding a footer, or any change in the
 * inner adapter, reaches the grid through the wrapper's data-set notifications. Footers may be
 * added before or after setAdapter, because the wrapper reads mFooters on each call.
 */
package com.bytedance.mediachooser.baseui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with footer views below its items, each on a row of its own and as wide as the grid.
 * The last row of items is padded with empty cells.
 */
public class GridViewWithHeaderAndFooter extends GridView {
    /**
     * Holds the FrameLayout rows that wrap the added views, in the order added; a footer's index
     * here is its row order below the items.
     */
    private final List<View> mFooters = new ArrayList<>();
    /**
     * The wrapper that was last passed to super.setAdapter, or null when no adapter has been set.
     */
    private FooterAdapter mAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFooterView(View view) {
        // The row ignores the column width the grid gives it and measures as wide as the grid's
        // content area, so the footer spans every column and is not squeezed into one cell.
        FrameLayout row = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - getListPaddingLeft() - getListPaddingRight();
                // Before the grid is measured, its width can be smaller than its padding, so the
                // width is clamped at zero.
                super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        row.addView(view);
        mFooters.add(row);
        // With no adapter yet, the footer shows once setAdapter wraps one; otherwise the grid is
        // told its count has changed.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed through as null, so the grid is emptied and the footers are not
        // shown.
        mAdapter = adapter == null ? null : new FooterAdapter(adapter);
        super.setAdapter(mAdapter);
    }

    private int columns() {
        // getNumColumns can report AUTO_FIT (-1) before layout, so it is clamped to 1 to keep the
        // modulo and division below off zero and negative values.
        return Math.max(getNumColumns(), 1);
    }

    private class FooterAdapter extends BaseAdapter {
        private final ListAdapter mInner;

        FooterAdapter(ListAdapter inner) {
            mInner = inner;
            // Forwards the inner adapter's change and invalidate events, so the grid refreshes
            // when the caller's data changes.
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int padded() {
            int count = mInner.getCount();
            // Rounds the item count up to a whole number of rows: 7 items in 3 columns gives 7 +
            // (3 - 1) % 3 = 9, and 6 items gives 6 + 3 % 3 = 6; the outer modulo keeps a full last
            // row from gaining a whole blank row.
            return count + (columns() - count % columns()) % columns();
        }

        @Override
        public int getCount() {
            // Each footer takes a full row of cells, so 7 items, 3 columns and 1 footer give 9 + 3
            // = 12 positions.
            return padded() + mFooters.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            return position < mInner.getCount() ? mInner.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < mInner.getCount() ? mInner.getItemId(position) : -1;
        }

        @Override
        public int getViewTypeCount() {
            return mInner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Padding and footer cells use IGNORE_ITEM_VIEW_TYPE, so the grid does not recycle
            // them or hand them to the inner adapter as convertView.
            return position < mInner.getCount() ? mInner.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public boolean isEnabled(int position) {
            // Padding cells and footers can never be clicked or selected.
            return position < mInner.getCount() && mInner.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < mInner.getCount()) {
                return mInner.getView(position, convertView, parent);
            }
            // With 9 padded positions and 3 columns, position 9 gives extra 0 and shows footer 0,
            // positions 10 and 11 are blank, and position 12 shows footer 1.
            int extra = position - padded();
            if (extra >= 0 && extra % columns() == 0) {
                return mFooters.get(extra / columns());
            }
            // Padding cells and the cells after each footer get a new invisible view; INVISIBLE
            // keeps the cell's space in the row.
            View empty = new View(parent.getContext());
            empty.setVisibility(INVISIBLE);
            return empty;
        }
    }
}
