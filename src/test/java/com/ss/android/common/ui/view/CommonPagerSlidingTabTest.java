/*
 * Checks CommonPagerSlidingTab against a ViewPager built by pager(), whose adapter has three
 * pages. The tab strip is built from the adapter's titles, one TextView per page. Selection
 * follows the pager when its item changes and when a tab is clicked. Red counts added to a tab add
 * up, and clearReddot resets them. The Robolectric activity gives the views a real context.
 */
package com.ss.android.common.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonPagerSlidingTabTest {
    /** A pager of three empty pages titled "Tab 0" to "Tab 2". */
    public static ViewPager pager(Context context) {
        // The adapter's pages are plain Views added to the container, so each page object is the
        // view itself.
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view as the page object, so an identity check
                // is the match ViewPager needs.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes the same view that instantiateItem added, so pages that leave the
                // pager's range leave the container too.
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // These titles are the texts the tab strip shows, for example "Tab 1" at index 1.
                return "Tab " + position;
            }
        });
        return pager;
    }

    @Test
    public void tabsFollowThePagerAndTurnIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = pager(activity);
        CommonPagerSlidingTab tabs = new CommonPagerSlidingTab(activity);
        // A ViewPager with no adapter is refused with IllegalStateException, so the pager with the
        // adapter has to be given afterwards.
        assertThrows(IllegalStateException.class, () -> tabs.setViewPager(new ViewPager(activity)));
        tabs.setViewPager(pager);
        // The strip's children line up with adapter positions: child i is the tab for page i.
        LinearLayout strip = tabs.getTabsContainer();
        assertEquals("Tab 1", ((TextView) strip.getChildAt(1)).getText().toString());
        // The pager starts at item 0, so the first tab comes up selected before any change.
        assertTrue(strip.getChildAt(0).isSelected());

        // Moving the pager moves the selection: tab 2 becomes selected and tab 0 is deselected.
        pager.setCurrentItem(2);
        assertTrue(strip.getChildAt(2).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());
        // A click on tab 1 turns the pager to page 1, and the selection follows back to that tab.
        strip.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(strip.getChildAt(1).isSelected());

        // Counts on one tab add up: 3 then 2 give a red count of 5.
        tabs.updateTagView(1, 3, false);
        tabs.updateTagView(1, 2, false);
        assertEquals(5, ((PagerTabView) strip.getChildAt(1)).getRedCount());
        // clearReddot sets the tab's count to 0 rather than subtracting from it.
        tabs.clearReddot(1);
        assertEquals(0, ((PagerTabView) strip.getChildAt(1)).getRedCount());
    }
}
