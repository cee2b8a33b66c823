/*
 * Tells whether a list is at its top: it has no children, or its first row starts at or below the
 * top padding.
 */
package com.bytedance.article.common.utils;

import android.widget.AbsListView;

public class ListViewUtils {
    public static boolean isScrollToTopNow(AbsListView listView) {
        return listView.getChildCount() == 0
                || (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop());

    }
}
