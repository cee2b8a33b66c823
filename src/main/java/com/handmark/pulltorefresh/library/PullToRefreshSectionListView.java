/*
 * Pull-to-refresh list that hosts a PinnedHeaderListView as its scrolling child. createListView
 * picks the subclass by platform level: on Gingerbread and later, InternalSectionListViewSDK9
 * feeds each over-scroll step to OverscrollHelper after the usual handling. The base
 * InternalSectionListView only notifies the inherited over-scroll listener. The inner list also
 * swallows drawing index errors and touch-dispatch exceptions, defers adding the loading footer
 * until the first setAdapter, and routes empty-view calls back to the wrapper.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;
import com.ss.android.common.ui.view.PinnedHeaderListView;

/**
 * PullToRefreshListView backed by a PinnedHeaderListView.
 */
public class PullToRefreshSectionListView extends PullToRefreshListView {

    public PullToRefreshSectionListView(Context context) {
        super(context);
    }

    public PullToRefreshSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshSectionListView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshSectionListView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    @Override
    protected ListView createListView(Context context, AttributeSet attrs) {
        // View.overScrollBy exists from API 9, so only there can the SDK9 subclass hook each step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return new InternalSectionListViewSDK9(context, attrs);
        } else {
            return new InternalSectionListView(context, attrs);
        }
    }

    /**
     * Inner class so it can reach the wrapper's footer frame, over-scroll listener and
     * setEmptyView.
     */
    protected class InternalSectionListView extends PinnedHeaderListView implements EmptyViewMethodAccessor {
        /**
         * Keeps the footer from being added a second time when setAdapter is called again.
         */
        private boolean mAddedLvFooter = false;

        public InternalSectionListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * A dropped IndexOutOfBoundsException means that frame may be drawn incompletely instead
         * of crashing the app.
         */
        @Override
        protected void dispatchDraw(Canvas canvas) {
            try {
                super.dispatchDraw(canvas);
            } catch (IndexOutOfBoundsException e) {
                // Ignore index errors raised while drawing children
                e.printStackTrace();
            }
        }

        /**
         * Any Throwable during touch dispatch is printed and swallowed, and the event is reported
         * as not handled.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            try {
                return super.dispatchTouchEvent(ev);
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * On older ListView versions a footer must be added before the adapter is set; it is added
         * with no data and not selectable, and a null footer frame is skipped.
         */
        @Override
        public void setAdapter(ListAdapter adapter) {
            // Add the Footer View at the last possible moment
            if (null != mLvFooterLoadingFrame && !mAddedLvFooter) {
                addFooterView(mLvFooterLoadingFrame, null, false);
                mAddedLvFooter = true;
            }
            super.setAdapter(adapter);
        }

        /**
         * Public calls go to the wrapper's setEmptyView; setEmptyViewInternal below is the route
         * to ListView's own implementation, bypassing this redirect.
         */
        @Override
        public void setEmptyView(View emptyView) {
            PullToRefreshSectionListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }

        /**
         * Notifies the inherited over-scroll listener, if any, before the platform applies the
         * step; the listener's result is not used.
         */
        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                       int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                       boolean isTouchEvent) {

            if (mOverScrollListener != null) {
                mOverScrollListener.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                        maxOverScrollX, maxOverScrollY, isTouchEvent);
            }
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                    maxOverScrollY, isTouchEvent);
        }
    }

    final class InternalSectionListViewSDK9 extends InternalSectionListView {

        public InternalSectionListViewSDK9(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Calls super first so the listener and platform handling run, then passes the deltas and
         * the wrapper to OverscrollHelper; the platform's result is returned unchanged.
         */
        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                       int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                       boolean isTouchEvent) {

            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                    scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

            // Does all of the hard work...
            OverscrollHelper.overScrollBy(PullToRefreshSectionListView.this,
                    deltaX, scrollX, deltaY, scrollY, isTouchEvent);
            return returnValue;
        }
    }
}
