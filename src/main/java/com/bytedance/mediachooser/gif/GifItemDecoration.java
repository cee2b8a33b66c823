/*
 * Adds horizontal spacing to gallery rows: firstItemMarginLeft before the first row, marginLeft
 * plus lastItemMarginRight on the last row, and marginLeft before every other row. The margins
 * come from the Builder, and any margin that is not set stays 0.
 */
package com.bytedance.mediachooser.gif;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GifItemDecoration extends RecyclerView.ItemDecoration {

    private int marginLeft;
    private int firstItemMarginLeft;
    private int lastItemMarginRight;

    private GifItemDecoration(Builder builder) {
        marginLeft = builder.marginLeft;
        firstItemMarginLeft = builder.firstItemMarginLeft;
        lastItemMarginRight = builder.lastItemMarginRight;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Index of the last adapter row, which is the footer while it is shown. With 11 rows, row
        // 0 gets the first-item margin, row 10 gets marginLeft and the right margin, and rows 1 to
        // 9 get marginLeft only. A single row takes the first branch, so it gets no right margin.
        int totalCount = parent.getAdapter().getItemCount() - 1;

        if (parent.getChildAdapterPosition(view) == 0) { // first item

            outRect.left = firstItemMarginLeft;

        } else if (parent.getChildAdapterPosition(view) == totalCount) { // last item

            outRect.left = marginLeft;
            outRect.right = lastItemMarginRight;

        } else {
            outRect.left = marginLeft;
        }
    }


    public static class Builder {
        private int marginLeft;
        private int firstItemMarginLeft;
        private int lastItemMarginRight;

        public Builder() {
        }

        public Builder setMarginLeft(int marginLeft) {
            this.marginLeft = marginLeft;
            return Builder.this;
        }

        public Builder setFirstItemMarginLeft(int firstItemMarginLeft) {
            this.firstItemMarginLeft = firstItemMarginLeft;
            return Builder.this;
        }

        public Builder setLastItemMarginRight(int lastItemMarginRight) {
            this.lastItemMarginRight = lastItemMarginRight;
            return Builder.this;
        }

        public GifItemDecoration build() {
            return new GifItemDecoration(this);
        }
    }


}
