/*
 * Tests the pull-to-refresh list and the staggered recycler grid by sending them real touch
 * sequences through pull. show registers a listener that appends each refreshed view to refreshed,
 * sets the view as the activity content and runs pending main-looper work. A test then pulls,
 * checks refreshed and the view's state, and completes the refresh. Two more tests cover
 * ExtendRecyclerView header removal and smooth scrolling back up in the staggered grid.
 */
package com.handmark.pulltorefresh.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.handmark.pulltorefresh.library.recyclerview.ExtendRecyclerView;
import com.handmark.pulltorefresh.library.recyclerview.PullToRefreshStaggeredGridRecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list and recycler pull-to-refresh views, pulled by touches as a finger would. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {
    /**
     * A new activity is built for each test instance, so the content views of different tests
     * never share a window.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Each refresh callback appends its view here, so an empty list means the pull did not trigger
     * a refresh.
     */
    private final List<PullToRefreshBase<?>> refreshed = new ArrayList<>();

    /** Drags a finger down the view through the ys (also the library example's). */
    public static void pull(View view, int... ys) {
        // All events share one down time, and each move is 16 ms after the one before, much like
        // one per frame.
        long down = SystemClock.uptimeMillis();
        // x stays at 100 throughout, so only vertical movement is sent; ys must hold at least one
        // value.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        // The up event is at the last y and one step after the last move; for ys 100..500 that is
        // a 400 px pull.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + ys.length * 16, MotionEvent.ACTION_UP, 100,
                ys[ys.length - 1], 0));
        // Idling the main looper runs the posted callbacks and animations the release starts, so
        // assertions see the settled state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> PullToRefreshBase<T> show(PullToRefreshBase<T> view) {
        view.setOnRefreshListener(refreshed::add);
        activity.setContentView(view);
        // Idling after setContentView lets the first layout pass happen before any touch arrives.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** Plain text items, 50px tall, numbered by position. */
    private static RecyclerView.Adapter<RecyclerView.ViewHolder> items(int count) {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView item = new TextView(parent.getContext());
                // A fixed 50 px height keeps the item positions predictable, so 200 items overflow
                // the screen.
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("item " + position);
            }

            @Override
            public int getItemCount() {
                return count;
            }
        };
    }

    @Test
    public void listRefreshesOnAPullPastItsHeader() {
        FeedSlidePullToRefreshListView list = new FeedSlidePullToRefreshListView(activity);
        list.getRefreshableView().setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c")));
        show(list);
        // A 400 px downward drag is far enough to pass the header and start a refresh.
        pull(list, 100, 150, 200, 500);
        assertEquals(Arrays.asList(list), refreshed);
        assertEquals(PullToRefreshBase.State.REFRESHING, list.getState());
        // onRefreshComplete is what takes the list back out of REFRESHING.
        list.onRefreshComplete();
        assertFalse(list.isRefreshing());
    }

    @Test
    public void recyclerShowsTheHeaderLeftWhenOneIsRemoved() {
        ExtendRecyclerView list = new ExtendRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        TextView first = new TextView(activity);
        TextView second = new TextView(activity);
        list.addHeaderView(first);
        list.addHeaderView(second);
        // A null adapter means the header views are the only children, so the child count after
        // removal counts headers alone.
        list.setAdapter(null);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        list.removeHeaderView(first);
        // Measuring and laying out by hand applies the removal at once, without waiting on a
        // posted layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getChildCount());
        assertSame(second, list.getChildAt(0));
    }

    @Test
    public void recyclerRefreshesOnAPullPastItsHeaderOnly() {
        PullToRefreshStaggeredGridRecyclerView grid = new PullToRefreshStaggeredGridRecyclerView(activity);
        grid.setAdapter(items(10));
        show(grid);
        // An 80 px pull is too short, so no refresh fires and the state stays RESET.
        pull(grid, 100, 150, 180);
        assertTrue(refreshed.isEmpty());
        assertEquals(PullToRefreshBase.State.RESET, grid.getState());

        pull(grid, 100, 150, 200, 500);
        assertEquals(Arrays.asList(grid), refreshed);
        // While refreshing, the header's loading view is visible.
        assertTrue(grid.getHeaderLoadingView().isShown());
        grid.onRefreshComplete();
        // The return to scroll 0 is animated on the main looper, so it must be idled before
        // checking isRefreshing and scrollY.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(grid.isRefreshing());
        assertEquals(0, grid.getScrollY());
    }

    @Test
    public void staggeredGridSmoothScrollsBackUpToAnItemAboveTheScreen() {
        PullToRefreshStaggeredGridRecyclerView grid = new PullToRefreshStaggeredGridRecyclerView(activity);
        grid.setAdapter(items(200));
        show(grid);
        RecyclerView list = grid.getRefreshableView();
        // Jumping to position 150 first puts position 1 well above the screen, so the smooth
        // scroll has to travel back up.
        list.scrollToPosition(150);
        shadowOf(Looper.getMainLooper()).idle();
        list.smoothScrollToPosition(1); // the first item; 0 is the hidden loading header
        // Ten seconds of idle time gives the smooth scroll long enough to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) list.getLayoutManager();
        // The manager gives one first-visible position per span; taking the smaller of two assumes
        // the grid has two spans.
        int[] firstPerSpan = manager.findFirstVisibleItemPositions(null);
        assertEquals(1, Math.min(firstPerSpan[0], firstPerSpan[1]));
    }
}
