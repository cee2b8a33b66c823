// Stands in for the base SDK's adapter.HeaderFooterAdapter: shows header views before the rows of
// the adapter it wraps, and follows that adapter's changes.
package com.ss.android.common.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterAdapter extends BaseAdapter {
    private final ListAdapter mInner;
    private final List<View> mHeaders = new ArrayList<>();

    public HeaderFooterAdapter(ListAdapter inner) {
        mInner = inner;
        inner.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void addHeader(View header) {
        mHeaders.add(header);
        notifyDataSetChanged();
    }

    public int getHeadersCount() {
        return mHeaders.size();
    }

    @Override
    public int getCount() {
        return mHeaders.size() + mInner.getCount();
    }

    @Override
    public Object getItem(int position) {
        return position < mHeaders.size() ? mHeaders.get(position) : mInner.getItem(position - mHeaders.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return mInner.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < mHeaders.size() ? IGNORE_ITEM_VIEW_TYPE : mInner.getItemViewType(position - mHeaders.size());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return position < mHeaders.size() ? mHeaders.get(position)
                : mInner.getView(position - mHeaders.size(), convertView, parent);
    }
}
