/*
 * Wraps a RecyclerView adapter so that adapter positions run through the headers, then the wrapped
 * items, then the footers. View types, holder creation and binding are all routed by position.
 * Fixed views get negative view types that encode their list index, while wrapped items keep the
 * wrapped adapter's own types and holders once the header count is subtracted. A data observer on
 * the wrapped adapter re-posts its changes shifted by the header count, and removing a header or
 * footer refreshes the whole list.
 */
package com.handmark.pulltorefresh.library.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

/**
 * Shows the header views, then the wrapped adapter's items, then the footer views. The header and
 * footer lists are the recycler view's own, so views it adds later show after a data change.
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header i gets type MIN_VALUE + i and footer j gets MIN_VALUE / 2 + j. The wrapped adapter's
     * view types must stay outside these ranges, or onCreateViewHolder cannot tell them apart.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE / 2;

    private final ArrayList<ExtendRecyclerView.FixedViewInfo> mHeaders;
    private final ArrayList<ExtendRecyclerView.FixedViewInfo> mFooters;
    private final RecyclerView.Adapter mAdapter;
    private boolean mHorizontalHeightMatchWidthWrap;

    public HeaderAndFooterRecyclerViewAdapter(ArrayList<ExtendRecyclerView.FixedViewInfo> headers,
                                              ArrayList<ExtendRecyclerView.FixedViewInfo> footers,
                                              RecyclerView.Adapter adapter) {
        mHeaders = headers;
        mFooters = footers;
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    // Wrapped positions are shifted past the headers: with 2 headers, a change at
                    // wrapped position 3 is posted at position 5.
                    notifyItemRangeChanged(start + mHeaders.size(), count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + mHeaders.size(), count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + mHeaders.size(), count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    // A move is reported as a full refresh, not as a shifted move.
                    notifyDataSetChanged();
                }
            });
        }
    }

    public RecyclerView.Adapter getWrappedAdapter() {
        return mAdapter;
    }

    /** Header and footer views then fill the height and wrap their width, for a horizontal list. */
    public void setHorizontalHeightMatchWidthWrap(boolean horizontal) {
        mHorizontalHeightMatchWidthWrap = horizontal;
    }

    private int getWrappedCount() {
        // With no wrapped adapter, the list holds only headers and footers.
        return mAdapter != null ? mAdapter.getItemCount() : 0;
    }

    public boolean isHeader(int position) {
        return position >= 0 && position < mHeaders.size();
    }

    public boolean isFooter(int position) {
        // Footers start right after the wrapped items: 2 headers and 5 items put the first footer
        // at position 7.
        int first = mHeaders.size() + getWrappedCount();
        return position >= first && position < first + mFooters.size();
    }

    public boolean removeHeader(View view) {
        return remove(mHeaders, view);
    }

    public boolean removeFooter(View view) {
        return remove(mFooters, view);
    }

    private boolean remove(ArrayList<ExtendRecyclerView.FixedViewInfo> infos, View view) {
        for (int i = 0; i < infos.size(); i++) {
            // Matches by identity and removes only the first entry that holds the view.
            if (infos.get(i).view == view) {
                infos.remove(i);
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + getWrappedCount() + mFooters.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER + position;
        }
        if (isFooter(position)) {
            // Turns the position into the footer's index: with 2 headers and 5 items, position 7
            // gives TYPE_FOOTER + 0.
            return TYPE_FOOTER + position - mHeaders.size() - getWrappedCount();
        }
        return mAdapter.getItemViewType(position - mHeaders.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View fixed = null;
        // Decodes the type back to a list index; any type outside both ranges belongs to the
        // wrapped adapter.
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + mHeaders.size()) {
            fixed = mHeaders.get(viewType - TYPE_HEADER).view;
        } else if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + mFooters.size()) {
            fixed = mFooters.get(viewType - TYPE_FOOTER).view;
        }
        if (fixed == null) {
            return mAdapter.onCreateViewHolder(parent, viewType);
        }
        // By default a fixed view fills the width and wraps its height; horizontal mode swaps the
        // two.
        int width = mHorizontalHeightMatchWidthWrap ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = mHorizontalHeightMatchWidthWrap ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        // In a staggered grid, the fixed view spans all columns.
        if (((RecyclerView) parent).getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(width, height);
            lp.setFullSpan(true);
            fixed.setLayoutParams(lp);
        } else {
            fixed.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        }
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(fixed) {
        };
        // The holder wraps the single view instance kept in the header or footer list, so it is
        // kept out of the recycled pool.
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Fixed views need no binding; wrapped items are bound at their position minus the header
        // count.
        if (!isHeader(position) && !isFooter(position)) {
            mAdapter.onBindViewHolder(holder, position - mHeaders.size());
        }
    }
}
