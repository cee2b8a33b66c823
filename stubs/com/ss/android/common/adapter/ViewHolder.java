// Stands in for the base SDK's adapter.ViewHolder: the row view of a BaseListAdapter.
package com.ss.android.common.adapter;

import android.view.View;

public class ViewHolder {
    public final View mItemView;
    int mViewType;

    public ViewHolder(View itemView) {
        mItemView = itemView;
    }
}
