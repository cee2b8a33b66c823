/*
 * Extends RecyclerView with header and footer views, visible-position queries across layout
 * managers, a smooth scroll that can report its stop, and over-scroll listener registration.
 * Headers and footers live in two FixedViewInfo lists. Whenever either list is non-empty,
 * setAdapter wraps the adapter in a HeaderAndFooterRecyclerViewAdapter built from those lists, and
 * adding a view after an adapter is set re-runs setAdapter so the wrap applies. Over-scroll
 * listeners added before any layout manager exists are queued here and handed over when
 * setLayoutManager receives an IOverScrollProvider.
 */
package com.handmark.pulltorefresh.library.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bytedance.common.utility.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExtendRecyclerView extends RecyclerView {

    /**
     * Pairs a header or footer view with an optional caller object; removal matches entries by
     * view identity.
     */
    static class FixedViewInfo {
        public View view;
        public Object data;

        public FixedViewInfo(View v) {
            view = v;
        }
    }

    // -- headers and footers

    private ArrayList<FixedViewInfo> mHeaderViewInfos = new ArrayList<FixedViewInfo>();
    private ArrayList<FixedViewInfo> mFooterViewInfos = new ArrayList<FixedViewInfo>();
    /**
     * Passed to the wrapper only when true and only inside setAdapter, so changing it after an
     * adapter is set takes effect at the next setAdapter.
     */
    private boolean isSupportHorizontalHeightMatchWidthWrap = false;

    /**
     * 复用的数组，避免每次查询StaggeredGridLayoutManager可见位置时新建数组
     */
    private int[] mTempPosArray;
    /**
     * Holds listeners added while no layout manager is set; setLayoutManager drains it into a
     * manager that implements IOverScrollProvider.
     */
    private CopyOnWriteArrayList<OverScrollListener> mOverScrollListeners;

    public ExtendRecyclerView(@NonNull Context context) {
        super(context);
    }

    public ExtendRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The entry is appended, so headers keep insertion order. If an adapter is set but not yet
     * wrapped, setAdapter runs again with it so it gets wrapped now that the list is non-empty.
     * With no adapter yet, wrapping happens at the later setAdapter call. The adapter fetched
     * before wrapping then gets notifyDataSetChanged.
     */
    public void addHeaderView(View view, Object data, boolean isSelectable) {
        FixedViewInfo info = new FixedViewInfo(view);
        info.data = data;
        mHeaderViewInfos.add(info);
        //保证先add View,再setAdapter()

        final Adapter adapter = super.getAdapter();
        if (adapter != null) {
            if (!HeaderAndFooterRecyclerViewAdapter.class.isInstance(adapter)) {
                setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void addHeaderView(@NonNull View view) {
        addHeaderView(view, null, true);
    }

    public int getHeaderViewsCount() {
        return mHeaderViewInfos.size();
    }

    /**
     * Returns false when no headers are registered. With a wrapper adapter the result is whether
     * the wrapper removed the view; with any other adapter, null included, it is true. Whenever
     * headers exist, the local entry is removed either way.
     */
    public boolean removeHeaderView(@NonNull View view) {
        if (mHeaderViewInfos.size() > 0) {
            boolean result = false;
            final Adapter adapter = super.getAdapter();
            if (HeaderAndFooterRecyclerViewAdapter.class.isInstance(adapter)) {
                if (((HeaderAndFooterRecyclerViewAdapter) adapter).removeHeader(view)) {
                    result = true;
                }
            } else {
                result = true;
            }
            //如果adapter是null,那么remove head也直接返回true
            removeFixedViewInfo(view, mHeaderViewInfos);
            return result;
        }
        return false;
    }

    /**
     * Matches by reference, not equals, and removes only the first match; an unknown view leaves
     * the list unchanged. Breaking right after the removal stops the loop before it reads past the
     * shortened list.
     */
    private void removeFixedViewInfo(View v, ArrayList<FixedViewInfo> where) {
        int len = where.size();
        for (int i = 0; i < len; ++i) {
            FixedViewInfo info = where.get(i);
            if (info.view == v) {
                where.remove(i);
                break;
            }
        }
    }

    /**
     * Same steps as addHeaderView, applied to the footer list.
     */
    public void addFooterView(@NonNull View view, Object data, boolean isSelectable) {
        FixedViewInfo info = new FixedViewInfo(view);
        info.data = data;
        mFooterViewInfos.add(info);
        //保证先add View,再setAdapter()

        final Adapter adapter = super.getAdapter();
        if (adapter != null) {
            if (!HeaderAndFooterRecyclerViewAdapter.class.isInstance(adapter)) {
                setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void addFooterView(@NonNull View view) {
        addFooterView(view, null, true);
    }

    public int getFooterViewsCount() {
        return mFooterViewInfos.size();
    }

    /**
     * Same result rules as removeHeaderView, applied to footers.
     */
    public boolean removeFooterView(@NonNull View view) {
        if (mFooterViewInfos.size() > 0) {
            boolean result = false;
            final Adapter adapter = super.getAdapter();
            if (HeaderAndFooterRecyclerViewAdapter.class.isInstance(adapter)) {
                if (((HeaderAndFooterRecyclerViewAdapter) adapter).removeFooter(view)) {
                    result = true;
                }
            } else {
                result = true;
            }
            //如果adapter是null,那么remove footer也直接返回true
            removeFixedViewInfo(view, mFooterViewInfos);
            return result;
        }
        return false;
    }

    public boolean isHeader(int position) {
        final Adapter adapter = super.getAdapter();
        // False whenever the adapter is not the header/footer wrapper, since only the wrapper
        // tracks header positions.
        return adapter instanceof HeaderAndFooterRecyclerViewAdapter
                && ((HeaderAndFooterRecyclerViewAdapter) adapter).isHeader(
                position);
    }

    public boolean isFooter(int position) {
        final Adapter adapter = super.getAdapter();
        return adapter instanceof HeaderAndFooterRecyclerViewAdapter
                && ((HeaderAndFooterRecyclerViewAdapter) adapter).isFooter(
                position);
    }

    public void setAdapterToHorizontalHeightMatchWidthWrap(boolean isSupport) {
        isSupportHorizontalHeightMatchWidthWrap = isSupport;
    }

    /*
        add header or footer
     */
    @Override
    public void setAdapter(Adapter adapter) {
        // Wraps whenever any header or footer is registered and the adapter is not already a
        // wrapper; with no headers or footers the adapter is used as given.
        if (mHeaderViewInfos.size() > 0 || mFooterViewInfos.size() > 0) {
            if (!HeaderAndFooterRecyclerViewAdapter.class.isInstance(adapter)) {
                adapter = new HeaderAndFooterRecyclerViewAdapter(mHeaderViewInfos, mFooterViewInfos,
                        adapter);
            }
        }
        if(isSupportHorizontalHeightMatchWidthWrap && HeaderAndFooterRecyclerViewAdapter.class.isInstance(adapter)){
            ((HeaderAndFooterRecyclerViewAdapter) adapter).setHorizontalHeightMatchWidthWrap(isSupportHorizontalHeightMatchWidthWrap);
        }
        super.setAdapter(adapter);
    }

    /**
     * 返回最原始(即没被{@link ExtendRecyclerView#setAdapter(Adapter)}包装过)的adapter
     */
    public Adapter getOriginAdapter() {
        // Unwraps one level: a wrapper whose inner adapter is null is returned itself, and a
        // non-wrapper is returned as is.
        Adapter adapter = super.getAdapter();
        if (HeaderAndFooterRecyclerViewAdapter.class.isInstance(adapter)) {
            final Adapter wrappedAdapter = ((HeaderAndFooterRecyclerViewAdapter) adapter).getWrappedAdapter();
            if (wrappedAdapter != null) {
                adapter = wrappedAdapter;
            }
        }
        return adapter;
    }

    public int getCount() {
        // Counts the adapter set on the view, which is the wrapper when headers or footers exist;
        // 0 with no adapter.
        Adapter adapter = getAdapter();
        return adapter != null ? adapter.getItemCount() : 0;
    }

    /**
     * 获取第一个可见Item的Index
     * 不会重新布局
     */
    public int getFirstVisiblePosition() {
        // Reads the first attached child, so it reflects the last layout and gives -1 when nothing
        // is laid out.
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            return getChildAdapterPosition(child);
        }
        return -1;
    }

    /**
     * 获取第一个可见Item的Index，非gone状态的item
     * 不会重新布局
     */
    public int getFirstVisiblePositionWithoutHideItem() {
        LayoutManager rvLayoutManager = getLayoutManager();
        // LinearLayoutManager and its subclasses answer directly.
        if (rvLayoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) rvLayoutManager).findFirstVisibleItemPosition();
        } else if (rvLayoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) rvLayoutManager;
            int spanCount = staggeredGridLayoutManager.getSpanCount();
            if (spanCount <= 0) {
                return -1;
            }
            // The array is reused across calls and reallocated whenever its length differs from
            // spanCount. StaggeredGridLayoutManager requires it to be at least spanCount long.
            if (mTempPosArray == null || mTempPosArray.length != spanCount) {
                mTempPosArray = new int[spanCount];
            }
            // Each span reports its own first visible position, and the smallest is the first
            // overall: spans reporting 4, 2 and 7 give 2.
            staggeredGridLayoutManager.findFirstVisibleItemPositions(mTempPosArray);
            return MathUtils.findMin(mTempPosArray);
        }

        // Other layout managers fall back to the adapter position of the first attached child.
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            return getChildAdapterPosition(child);
        }
        return -1;
    }

    /**
     * 获取最后一个可见Item的Index
     * 不会重新布局
     */
    public int getLastVisiblePosition() {
        LayoutManager rvLayoutManager = getLayoutManager();
        if (rvLayoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) rvLayoutManager).findLastVisibleItemPosition();
        } else if (rvLayoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) rvLayoutManager;
            int spanCount = staggeredGridLayoutManager.getSpanCount();
            if (spanCount <= 0) {
                return -1;
            }
            if (mTempPosArray == null || mTempPosArray.length != spanCount) {
                mTempPosArray = new int[spanCount];
            }
            staggeredGridLayoutManager.findLastVisibleItemPositions(mTempPosArray);
            // The largest per-span last visible position is the last overall: spans reporting 9,
            // 12 and 10 give 12.
            return MathUtils.findMax(mTempPosArray);
        }

        if (getChildCount() > 0) {
            View child = getChildAt(getChildCount() - 1);
            return getChildAdapterPosition(child);
        }
        return -1;
    }

    public void smoothScrollToPosition(final int position, final SmoothScrollListener smoothScrollListener) {
        // While layout is frozen no scroll happens, but a listener still gets onStop, posted so it
        // arrives after this call returns.
        if (isLayoutFrozen()) {
            if (smoothScrollListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollListener.onStop();
                    }
                });
            }
            return;
        }

        LayoutManager layoutManager = getLayoutManager();
        // ExtendLinearLayoutManager keeps the listener as its pending one, and the
        // smoothScrollToPosition call below uses it. A null listener also clears any earlier
        // pending listener.
        if (layoutManager instanceof ExtendLinearLayoutManager) {
            ((ExtendLinearLayoutManager) layoutManager).setNextSmoothScrollListener(smoothScrollListener);
        } else if (smoothScrollListener != null) {
            // With a listener and any other layout manager, the view jumps to the position
            // instantly and onStop is posted to the next turn of the message loop.
            scrollToPosition(position);
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollListener.onStop();
                }
            });
            return;
        }

        // Reached for ExtendLinearLayoutManager, or for any layout manager when no listener was
        // given.
        smoothScrollToPosition(position);
    }

    @Override
    public void setLayoutManager(LayoutManager layoutManager) {
        // The base class installs the manager first. Queued listeners then move into it and the
        // queue is emptied, so a later manager does not receive them again. A manager that is not
        // an IOverScrollProvider leaves the queue untouched.
        super.setLayoutManager(layoutManager);
        if (layoutManager instanceof IOverScrollProvider && !CollectionUtils
                .isEmpty(mOverScrollListeners)) {
            for (OverScrollListener overScrollListener : mOverScrollListeners) {
                ((IOverScrollProvider) layoutManager).addOverScrollListener(overScrollListener);
            }
            mOverScrollListeners.clear();
        }
    }

    public void addOverScrollListener(OverScrollListener overScrollListener) {
        if (overScrollListener == null) {
            return;
        }

        // With no manager the listener is queued, with no duplicate check here. With a provider it
        // registers directly; with any other manager it is dropped.
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            if (mOverScrollListeners == null) {
                mOverScrollListeners = new CopyOnWriteArrayList<>();
            }
            mOverScrollListeners.add(overScrollListener);
        } else if (layoutManager instanceof IOverScrollProvider) {
            ((IOverScrollProvider) layoutManager).addOverScrollListener(overScrollListener);
        }
    }

    public void removeOverScrollListener(OverScrollListener overScrollListener) {
        if (overScrollListener == null) {
            return;
        }

        // Removed from both the queue and the current provider, since it may sit in either.
        if (!CollectionUtils.isEmpty(mOverScrollListeners)) {
            mOverScrollListeners.remove(overScrollListener);
        }

        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof IOverScrollProvider) {
            ((IOverScrollProvider) layoutManager).removeOverScrollListener(overScrollListener);
        }
    }
}
