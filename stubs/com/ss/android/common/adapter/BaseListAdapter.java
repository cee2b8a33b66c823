// Stands in for the base SDK's adapter.BaseListAdapter: a list adapter over a copy of the items
// given, whose rows are ViewHolders made and bound by the subclass; a row is reused only for an
// item of the same view type.
package com.ss.android.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected final List<T> mList = new ArrayList<>();

    public List<T> getList() {
        return mList;
    }

    public void setList(List<T> list) {
        if (list != mList) {
            mList.clear();
            if (list != null) {
                mList.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Makes the row for the item at position. */
    protected abstract ViewHolder onCreateViewHolder(int position, ViewGroup parent);

    protected abstract void onBindViewHolder(int position, ViewHolder holder);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder = convertView == null ? null : (ViewHolder) convertView.getTag();
        if (holder == null || holder.mViewType != type) {
            holder = onCreateViewHolder(position, parent);
            holder.mViewType = type;
            holder.mItemView.setTag(holder);
        }
        onBindViewHolder(position, holder);
        return holder.mItemView;
    }
}
