/*
 * A horizontally scrolling tab strip that follows a ViewPager. notifyDataSetChanged builds one
 * child view per adapter page inside a horizontal LinearLayout. The PageListener writes
 * page-scroll progress into shared fields (mCurrentPosition, mCurrentPositionOffset,
 * mScrollOrentaion). From those fields, updateTextWidth blends the tab text stroke, scrollToChild
 * keeps the active tab in view, and updateIndicatorRect computes the rectangle that onDraw paints
 * under the tabs above a divider line. A tab click can instead start an IndicatorAnim that tweens
 * the indicator and the scroll over 240 ms. setViewPager must be given a pager with an adapter
 * before any method that reads mPager.
 */
package com.ss.android.common.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.common.animate.CubicBezierInterpolator;
import com.ss.android.common.callback.CallbackCenter;
import com.ss.android.common.util.PadActionHelper;
import com.ss.android.uiview.R;

public class CommonPagerSlidingTab extends HorizontalScrollView {
  /**
   * The constructor reads these by index (1 for text color, 2 for gravity), so their order must
   * not change.
   */
  private static final int[] ATTRS = new int[]{android.R.attr.textSize, android.R.attr.textColor, android.R.attr.gravity};
  /**
   * Sent through CallbackCenter on every tab click, before the same-tab check, so it also fires
   * when the selected tab is clicked again.
   */
  public static final CallbackCenter.TYPE TYPE_PAGER_TAB_CLICK =
      new CallbackCenter.TYPE("TYPE_PAGER_TAB_CLICK");
  /**
   * Milliseconds; used for the click-driven IndicatorAnim and for every ScrollAnim.
   */
  public static final int ANIMATION_DURATION = 240;

  /**
   * Page count from the adapter, set in notifyDataSetChanged; the reddot and selection bounds
   * checks use it rather than the container's child count.
   */
  private int mTabCount;
  /**
   * Index of the page at the left of the current pager scroll; together with the fraction below it
   * positions the indicator between two tabs.
   */
  private int mCurrentPosition;
  /**
   * Fraction from 0 to 1 of the way from mCurrentPosition to the next page, written by
   * onPageScrolled.
   */
  private float mCurrentPositionOffset;
  /**
   * -1 means no tab is selected; getChildAt(-1) then returns null, which selectTab handles.
   */
  private int mCurrentSelectedPosition = -1;
  private Paint mRectPaint;
  private int mIndicatorColor = -501415;
  /**
   * In pixels, 32dp by default; a tab narrower than this gets an indicator spanning the whole tab.
   */
  private float mIndicatorWidth; // width of indicator
  /**
   * When true, onDraw caps each end of the indicator with a circle.
   */
  private boolean mRoundCornor = false;
  protected boolean mShouldExpand;
  private int mIndicatorHeight;
  private int mTabTextSize;
  protected LinearLayout mTabsContainer;
  private int mTabPadding;
  /**
   * Drag direction: 0 when the offset is zero, 1 when the pager's current item equals the scrolled
   * position, 2 otherwise. It is fixed on the first nonzero offset of a drag and cleared when the
   * offset returns to 0.
   */
  public int mScrollOrentaion;
  private final PageListener mPageListener;
  private final ColorStateList mTabTextColorStateList;
  public boolean mEnableTabAnimation;
  public boolean mEnableTextStroke;
  /**
   * Chooses the scrollToChild mode: center the active tab when true, otherwise left-align it with
   * mScrollOffset of margin.
   */
  boolean mIsTabScrollToCenter;
  private TabClickListener mTabClickListener;
  /**
   * Pixel margin for left-aligned scrolling, converted from 400dp in the constructor.
   */
  private int mScrollOffset;
  private Typeface mTabTypeface;
  private int mTabTypefaceStyle;
  /**
   * Last target of left-aligned scrolling, kept so that the same scrollTo is not repeated.
   */
  private int mLastScrollX;
  protected int mTabBackgroundResId;
  /**
   * Captured once at construction; onLayout compares the container width with it.
   */
  private int mScreenWidth;
  private int mTabContainerGravity;
  public RectF mIndicatorRect;
  public Interpolator mInterpolator;
  private Paint mBottomLinePaint;
  /**
   * Cleared by onLayout when the content is at most 20dp wider than the screen, and never set
   * again; every scrollTo in this class is then skipped.
   */
  private boolean mEnableScroll;
  /**
   * True while a ScrollAnim is running, so scrollToCurrent does not start another.
   */
  public boolean mInScrollAnimate;
  protected LinearLayout.LayoutParams mDefaultTabLayoutParams;
  protected LinearLayout.LayoutParams mExpandedTabLayoutParams;

  public CommonPagerSlidingTab(Context context) {
    this(context, (AttributeSet)null);
  }

  public CommonPagerSlidingTab(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Pixel value. The stored rectangle is not recomputed here; the new width applies the next time
   * updateIndicatorRect or an IndicatorAnim runs.
   */
  public void setIndicatorWidth(float indicatorWidth) {
    this.mIndicatorWidth = indicatorWidth;
    this.invalidate();
  }

  public void setRoundCornor(boolean roundCornor) {
    this.mRoundCornor = roundCornor;
    this.invalidate();
  }

  /**
   * Pixel value, because updateTabStyles applies it with COMPLEX_UNIT_PX; only TextView children
   * pick it up.
   */
  public void setTextSize(int textSize) {
    this.mTabTextSize = textSize;
    this.updateTabStyles();
    this.invalidate();
  }

  public void setEnableIndicatorAnim(boolean enable) {
    this.mEnableTabAnimation = enable;
  }

  /**
   * The pager's own listener is replaced by mPageListener. Outside code that needs page callbacks
   * should register through this class's setOnPageChangeListener, and the PageListener forwards
   * each event to it.
   */
  public void setViewPager(ViewPager pager) {
    this.mPager = pager;
    if(pager.getAdapter() == null) {
      throw new IllegalStateException("ViewPager does not have adapter instance.");
    } else {
      pager.setOnPageChangeListener(this.mPageListener);
      this.notifyDataSetChanged();
    }
  }

  public void setTabContainerGravity(int gravity) {
    this.mTabContainerGravity = gravity;
    // The cast holds because the constructor gave the container FrameLayout params.
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.mTabsContainer.getLayoutParams();
    params.gravity = gravity;
    this.mTabsContainer.setLayoutParams(params);
  }

  public void setTabLayoutParams(LinearLayout.LayoutParams params) {
    // Used only while mShouldExpand is true; tabs already added keep their params until
    // updateTabStyles or a rebuild.
    this.mExpandedTabLayoutParams = params;
  }

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    this.mDelegatePageListener = listener;
  }

  public void notifyDataSetChanged() {
    // Rebuilds every tab from the adapter, so mPager must already be set.
    this.mTabsContainer.removeAllViews();
    this.mTabCount = this.mPager.getAdapter().getCount();
    // With more than four pages (for example 5) the container wraps its content and drops
    // centering, so the strip can scroll. With four or fewer pages and expand on, it fills the
    // width so the weighted tab params share the space.
    if(this.mTabCount > 4) {
      this.mTabsContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
      this.mTabsContainer.setGravity(Gravity.NO_GRAVITY);
    } else if(this.mShouldExpand) {
      this.mTabsContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    for(int i = 0; i < this.mTabCount; ++i) {
      View tabView;
      // An adapter that implements Tab.Provider supplies each tab view; otherwise a PagerTabView
      // shows the page title.
      if(this.mPager.getAdapter() instanceof Tab.Provider) {
        tabView = ((Tab.Provider)this.mPager.getAdapter()).getTab(i).buildTabView(this.getContext(), i, this.mPager);
      } else {
        PagerTabView textTab = new PagerTabView(this.getContext());
        tabView = textTab;
        textTab.setText(this.mPager.getAdapter().getPageTitle(i));
      }

      this.addTab(i, tabView);
    }

    // Reset so that selectTab marks the new child even when the pager's current index is
    // unchanged; without it, selectTab would return early.
    this.mCurrentSelectedPosition = -1;
    this.selectTab(this.mPager.getCurrentItem());
    // Tab bounds exist only after layout, so the indicator is computed in a posted task.
    this.post(new Runnable() {
      public void run() {
        CommonPagerSlidingTab.this.updateIndicatorRect();
        CommonPagerSlidingTab.this.invalidate();
      }
    });
  }

  private void addTab(final int position, View tabView) {
    tabView.setOnClickListener(new OnClickListener() {
      public void onClick(View clicked) {
        CallbackCenter.notifyCallback(CommonPagerSlidingTab.TYPE_PAGER_TAB_CLICK, CommonPagerSlidingTab.this.getContext());
        // A click on the already selected tab skips the listener and the animation but still sets
        // the pager item.
        if(position != CommonPagerSlidingTab.this.mCurrentSelectedPosition) {
          if(CommonPagerSlidingTab.this.mTabClickListener != null) {
            CommonPagerSlidingTab.this.mTabClickListener.onTabClick(position);
          }

          // The animation starts from the old selection's bounds. updateTextWidth moves the full
          // stroke to the clicked tab at once, and with no drag in progress it takes its settled
          // branch.
          if(CommonPagerSlidingTab.this.mEnableTabAnimation) {
            CommonPagerSlidingTab.IndicatorAnim anim = CommonPagerSlidingTab.this.new IndicatorAnim();
            anim.setFloatValues(new float[]{0.0F, 1.0F});
            anim.setDuration(ANIMATION_DURATION);
            anim.startAnim(CommonPagerSlidingTab.this.mCurrentSelectedPosition, position);
            CommonPagerSlidingTab.this.updateTextWidth(position);
          }
        }

        // With smoothScroll false the pager jumps straight to the page, and its onPageSelected
        // callback runs selectTab.
        CommonPagerSlidingTab.this.mPager.setCurrentItem(position, false);
      }
    });
    // Inserted at index position, so a child's index equals its page index; every getChildAt
    // lookup relies on that.
    this.mTabsContainer.addView(tabView, position, this.getTabLayoutParams());
  }

  public LinearLayout getTabsContainer() {
    return this.mTabsContainer;
  }

  protected void onConfigurationChanged(Configuration configuration) {
    // Styles are reapplied at once. The scroll back to the selected tab is posted until after the
    // new layout, and on pads the indicator is also recomputed then.
    this.updateTabStyles();
    this.post(new Runnable() {
      public void run() {
        CommonPagerSlidingTab.this.scrollToChild(CommonPagerSlidingTab.this.mCurrentSelectedPosition, 0);
        if(PadActionHelper.isPad()) {
          CommonPagerSlidingTab.this.updateIndicatorRect();
          CommonPagerSlidingTab.this.invalidate();
        }

      }
    });
  }

  private ViewGroup.LayoutParams getTabLayoutParams() {
    // The expanded params have width 0 and weight 1, so expanded tabs split the container width
    // equally.
    return this.mShouldExpand?this.mExpandedTabLayoutParams:this.mDefaultTabLayoutParams;
  }

  private void updateTabStyles() {
    // Loops over mTabCount children. Children that are not TextViews get only the layout params,
    // and the color list is applied only when the textColor attribute was given.
    for(int i = 0; i < this.mTabCount; ++i) {
      View child = this.mTabsContainer.getChildAt(i);
      child.setLayoutParams(this.getTabLayoutParams());
      TextView textView = null;
      if(child instanceof TextView) {
        textView = (TextView)child;
      }

      if(textView != null) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)this.mTabTextSize);
        textView.setTypeface(this.mTabTypeface, this.mTabTypefaceStyle);
        if(this.mTabTextColorStateList != null) {
          textView.setTextColor(this.mTabTextColorStateList);
        }
      }
    }

  }

  /**
   * Out-of-range positions are ignored. The child is cast to PagerTabView without a check, so it
   * must be one.
   */
  public void showTabReddot(int position, int style, int count) {
    if(position < 0 || position >= this.mTabCount) {
      return;
    }

    ((PagerTabView)this.mTabsContainer.getChildAt(position)).showReddot(style, count);
    this.invalidate();
  }

  /**
   * Same bounds rule and PagerTabView requirement as showTabReddot.
   */
  public void clearReddot(int position) {
    if(position < 0 || position >= this.mTabCount) {
      return;
    }

    ((PagerTabView)this.mTabsContainer.getChildAt(position)).hideReddot();
    this.invalidate();
  }

  @Deprecated
  public void updateTagView(int position, int count, boolean keepMax) {
    if(position < 0 || position >= this.mTabCount) {
      return;
    }

    PagerTabView tabView = (PagerTabView)this.mTabsContainer.getChildAt(position);
    int redCount = tabView.getRedCount();
    // With keepMax, a larger existing count wins. For example, existing 5 and new 3 gives 5, new 7
    // gives 7, and new 0 gives 0, which hides the dot. Without keepMax the counts add, so existing
    // 2 plus -2 gives 0 and hides the dot.
    if(keepMax) {
      if(count != 0 && redCount >= count) {
        count = redCount;
      }
    } else {
      count = redCount + count;
    }

    if(count > 0) {
      tabView.showReddot(2, count);
    } else {
      tabView.hideReddot();
    }

  }

  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Nothing is drawn in the layout editor or when there are no tabs.
    if(this.isInEditMode() || this.mTabCount == 0) {
      return;
    }

    // Drawing uses the container's coordinates, the same space as the child getLeft values, so the
    // line and the indicator scroll with the tabs.
    float lineY = (float)(this.getHeight() - 1);
    canvas.drawLine(0.0F, lineY, (float)this.mTabsContainer.getWidth(), lineY, this.mBottomLinePaint);
    canvas.drawRect(this.mIndicatorRect, this.mRectPaint);
    // Each cap circle has a radius of half the indicator height and is centered on an end of the
    // rectangle, so it bulges past the end by that radius. For example, a 6px-tall indicator gets
    // 3px caps.
    if(this.mRoundCornor) {
      float radius = this.mIndicatorRect.height() * 0.5F;
      canvas.drawCircle(this.mIndicatorRect.left, this.mIndicatorRect.top + radius, radius, this.mRectPaint);
      canvas.drawCircle(this.mIndicatorRect.right, this.mIndicatorRect.top + radius, radius, this.mRectPaint);
    }

  }

  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Runs at most once: when content is at most 20dp wider than the screen, the strip centers the
    // overflow and disables scrolling. For example, a container of 1100 on a 1080 screen gives (20
    // * 0.5 + 0.5), cast to 10, so scrollTo(10).
    if(this.mEnableScroll && this.mTabsContainer.getWidth() - this.mScreenWidth <= UIUtils.dip2Px(this.getContext(), 20.0F)) {
      this.mEnableScroll = false;
      this.scrollTo((int)((float)(this.mTabsContainer.getWidth() - this.mScreenWidth) * 0.5F + 0.5F), 0);
      this.requestLayout();
    }

  }

  public void setIndicatorColor(int color) {
    this.mIndicatorColor = color;
    this.mRectPaint.setColor(color);
    this.invalidate();
  }

  /**
   * Sets only the divider color; the indicator keeps its own paint.
   */
  public void setBottomDividerColor(@ColorInt int color) {
    if(this.mBottomLinePaint != null) {
      this.mBottomLinePaint.setColor(color);
      this.invalidate();
    }

  }

  protected void selectTab(int position) {
    // Same index or out of range does nothing. Otherwise the old child loses its selected state
    // and stroke, and the new one gains them; both children are cast to PagerTabView.
    if(this.mCurrentSelectedPosition == position) {
      return;
    } else if(position < this.mTabCount && position >= 0) {
      PagerTabView tabView = (PagerTabView)this.mTabsContainer.getChildAt(this.mCurrentSelectedPosition);
      if(tabView != null) {
        tabView.setSelected(false);
        if(this.mEnableTextStroke) {
          tabView.setStrokeWidth(0.0F);
        }
      }

      this.mCurrentSelectedPosition = position;
      tabView = (PagerTabView)this.mTabsContainer.getChildAt(this.mCurrentSelectedPosition);
      if(tabView != null) {
        tabView.setSelected(true);
        if(this.mEnableTextStroke) {
          tabView.setStrokeWidth(1.0F);
        }
      }

    }
  }

  public void scrollToCurrent() {
    // Starts a scroll animation toward centering the selected tab, unless one is already running
    // or the view is already there.
    int targetScroll = this.getCenterAlignScroll(this.mCurrentSelectedPosition);
    int scrollX = this.getScrollX();
    if(!this.mInScrollAnimate && targetScroll != scrollX) {
      this.new ScrollAnim().startAnim(scrollX, targetScroll);
    }

  }

  /**
   * Scroll that puts the child's center at the view's center. For example, child left 300 and
   * width 100 in a 400-wide view gives 350 - 200 = 150. An out-of-range position gives 0.
   */
  public int getCenterAlignScroll(int position) {
    if(position >= 0 && position < this.mTabsContainer.getChildCount()) {
      View child = this.mTabsContainer.getChildAt(position);
      return child.getLeft() + child.getWidth() / 2 - this.getWidth() / 2;
    } else {
      return 0;
    }
  }

  /**
   * Writes the indicator's left and right into out[0] and out[1], so out needs at least two slots.
   * For example, tab 200..320 with a 32px indicator gives an inset of 44, so 244..276. A narrower
   * tab gives the full tab. An out-of-range position leaves out untouched.
   */
  public void getIndicatorPosition(int position, float[] out) {
    if(position >= 0 && position < this.mTabsContainer.getChildCount()) {
      View child = this.mTabsContainer.getChildAt(position);
      int left = child.getLeft();
      int right = child.getRight();
      float width = (float)(right - left);
      if(width >= this.mIndicatorWidth) {
        float inset = (width - this.mIndicatorWidth) * 0.5F;
        out[0] = (float)left + inset;
        out[1] = (float)right - inset;
      } else {
        out[0] = (float)left;
        out[1] = (float)right;
      }
    } else {
      return;
    }
  }

  protected void scrollToChild(int position, int offset) {
    // No tabs means nothing to scroll to.
    if(this.mTabCount == 0) {
      return;
    }

    if(position >= 0 && position < this.mTabsContainer.getChildCount()) {
      int scrollX;
      View next;
      if(!this.mIsTabScrollToCenter) {
        // Left-aligned mode: the tab's left plus the pixel offset, minus the margin except for the
        // first tab at rest, which stays flush with the edge.
        scrollX = this.mTabsContainer.getChildAt(position).getLeft() + offset;
        if(position > 0 || offset > 0) {
          scrollX -= this.mScrollOffset;
        }

        if(scrollX != this.mLastScrollX) {
          this.mLastScrollX = scrollX;
          if(this.mEnableScroll) {
            this.scrollTo(scrollX, 0);
          }
        }
      } else if(offset == 0) {
        // Settled in center mode: the plain center-aligned scroll of this tab.
        next = this.mTabsContainer.getChildAt(position);
        scrollX = next.getLeft() + next.getWidth() / 2 - this.getWidth() / 2;
        if(this.mEnableScroll) {
          this.scrollTo(scrollX, 0);
        }
      } else if(this.mScrollOrentaion == 1) {
        // Dragging toward position+1 blends the current tab's centered scroll toward the next
        // tab's. For example, 100 and 300 at offset 0.25 gives (100 + 200 * 0.25 + 0.5), cast to
        // 150. On the last tab, next is null and nothing scrolls.
        next = this.mTabsContainer.getChildAt(position + 1);
        View current = this.mTabsContainer.getChildAt(position);
        scrollX = current.getLeft() + current.getWidth() / 2 - this.getWidth() / 2;
        if(next != null) {
          int delta = next.getLeft() + next.getWidth() / 2 - this.getWidth() / 2 - scrollX;
          delta = (int)((float)scrollX + (float)delta * this.mCurrentPositionOffset + 0.5F);
          if(this.mEnableScroll) {
            this.scrollTo(delta, 0);
          }
        }
      } else {
        // Covers direction 2 and also direction 0 with a nonzero offset. It blends from the next
        // tab back toward the current one by (1 - offset), the same line rounded from the other
        // end. For example, 300 and 100 at offset 0.25 gives (300 - 200 * 0.75 + 0.5), cast to
        // 150.
        next = this.mTabsContainer.getChildAt(position + 1);
        View current = this.mTabsContainer.getChildAt(position);
        if(next != null) {
          scrollX = next.getLeft() + next.getWidth() / 2 - this.getWidth() / 2;
          int delta = current.getLeft() + current.getWidth() / 2 - this.getWidth() / 2 - scrollX;
          scrollX = (int)((float)scrollX + (float)delta * (1.0F - this.mCurrentPositionOffset) + 0.5F);
          if(this.mEnableScroll) {
            this.scrollTo(scrollX, 0);
          }
        }
      }

    } else {
      return;
    }
  }

  public void updateTextWidth(int position) {
    // Does nothing unless text stroke is enabled and the position is valid.
    if(this.mEnableTextStroke && position >= 0 && position < this.mTabsContainer.getChildCount()) {
      // While dragging, the 1px stroke is split between position and position+1 by the offset; for
      // example, offset 0.3 gives 0.7 and 0.3. Both directions assign the same weights.
      if(this.mScrollOrentaion != 0 && this.mCurrentPositionOffset != 0.0F) {
        PagerTabView first;
        PagerTabView second;
        if(this.mScrollOrentaion == 1) {
          first = (PagerTabView)this.mTabsContainer.getChildAt(position);
          second = (PagerTabView)this.mTabsContainer.getChildAt(position + 1);
          if(second == null) {
            return;
          }

          first.setStrokeWidth(1.0F * (1.0F - this.mCurrentPositionOffset));
          first.invalidate();
          second.setStrokeWidth(1.0F * this.mCurrentPositionOffset);
          second.invalidate();
        } else {
          first = (PagerTabView)this.mTabsContainer.getChildAt(position + 1);
          second = (PagerTabView)this.mTabsContainer.getChildAt(position);
          if(first != null) {
            first.setStrokeWidth(1.0F * this.mCurrentPositionOffset);
          }

          second.setStrokeWidth(1.0F * (1.0F - this.mCurrentPositionOffset));
        }
      } else {
        // At rest, or from a click, the full stroke moves from the selected tab to position.
        PagerTabView tabView = (PagerTabView)this.mTabsContainer.getChildAt(this.mCurrentSelectedPosition);
        if(tabView != null) {
          tabView.setStrokeWidth(0.0F);
        }

        tabView = (PagerTabView)this.mTabsContainer.getChildAt(position);
        tabView.setStrokeWidth(1.0F);
      }
    }
  }

  private void updateIndicatorRect() {
    // The current tab's span is inset to mIndicatorWidth when the tab is wider, otherwise it is
    // the whole tab, and width keeps whichever applied. When a next tab exists and the offset is
    // positive, the next span is inset to that same width and both ends are blended by the offset.
    View tab = this.mTabsContainer.getChildAt(this.mCurrentPosition);
    if(tab == null) {
      return;
    } else {
      float left = (float)tab.getLeft();
      float right = (float)tab.getRight();
      float width = right - left;
      if(width >= this.mIndicatorWidth) {
        float inset = (width - this.mIndicatorWidth) * 0.5F;
        left += inset;
        right -= inset;
        width = this.mIndicatorWidth;
      }

      if(this.mCurrentPositionOffset > 0.0F) {
        // The last tab has no neighbor, so its indicator does not move or stretch.
        if(this.mCurrentPosition < this.mTabCount - 1) {
          View nextTab = this.mTabsContainer.getChildAt(this.mCurrentPosition + 1);
          float nextLeft = (float)nextTab.getLeft();
          float nextRight = (float)nextTab.getRight();
          float nextWidth = nextRight - nextLeft;
          if(nextWidth > width) {
            float inset = (nextWidth - width) * 0.5F;
            nextLeft += inset;
            nextRight -= inset;
          }

          float offset = this.mCurrentPositionOffset;
          left = nextLeft * offset + (1.0F - offset) * left;
          right = nextRight * offset + (1.0F - offset) * right;
          // stretch the indicator towards the scroll direction, peaking halfway
          float stretch = (offset <= 0.5F ? offset : 1.0F - offset) / 0.5F * width;
          // Direction 1 grows the right edge; any other direction grows the left. For example,
          // width 32 at offset 0.25 gives a stretch of 0.25 / 0.5 * 32 = 16.
          if(this.mScrollOrentaion == 1) {
            right += stretch;
          } else {
            left -= stretch;
          }
        }
      }

      // The rectangle sits flush with the bottom edge and is mIndicatorHeight tall, covering the
      // divider drawn at height - 1.
      int height = this.getHeight();
      this.mIndicatorRect.set(left, (float)(height - this.mIndicatorHeight), right, (float)height);
    }
  }

  public void onRestoreInstanceState(Parcelable state) {
    // The cast needs the state to be this class's SavedState. Only mCurrentPosition round-trips.
    CommonPagerSlidingTab.SavedState savedState = (CommonPagerSlidingTab.SavedState)state;
    super.onRestoreInstanceState(savedState.getSuperState());
    this.mCurrentPosition = savedState.currentPosition;
    this.requestLayout();
  }

  public Parcelable onSaveInstanceState() {
    // Stores mCurrentPosition after the superclass state, and onRestoreInstanceState reads it back
    // in the same way.
    Parcelable superState = super.onSaveInstanceState();
    CommonPagerSlidingTab.SavedState savedState = new CommonPagerSlidingTab.SavedState(superState);
    savedState.currentPosition = this.mCurrentPosition;
    return savedState;
  }

  public void setTabClickListener(TabClickListener listener) {
    this.mTabClickListener = listener;
  }

  public CommonPagerSlidingTab(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Defaults are given in dp and converted to pixels below: 400dp scroll margin, 3dp indicator
    // height, and 16dp text size. XML attributes can then override several of them.
    this.mScrollOrentaion = 0;
    this.mCurrentPosition = 0;
    this.mCurrentPositionOffset = 0.0F;
    this.mRoundCornor = false;
    this.mShouldExpand = false;
    this.mIndicatorHeight = 3;
    this.mTabTextSize = 16;
    this.mEnableTabAnimation = true;
    this.mEnableTextStroke = true;
    this.mIsTabScrollToCenter = true;
    this.mScrollOffset = 400;
    this.mTabTypeface = null;
    this.mTabTypefaceStyle = 0;
    this.mLastScrollX = 0;
    this.mTabBackgroundResId = R.drawable.background_tab;
    this.mTabContainerGravity = -1;
    this.mIndicatorRect = new RectF();
    this.mInterpolator = new CubicBezierInterpolator(0.445D, 0.050D, 0.550D, 0.950D);
    this.mBottomLinePaint = new Paint();
    this.mEnableScroll = true;
    this.mInScrollAnimate = false;
    // Created here because the field is final; setViewPager installs it.
    this.mPageListener = this.new PageListener();
    // Fill-viewport lets the container stretch to the view width when the tabs are narrower, which
    // the expanded layout and the centering gravity depend on.
    this.setFillViewport(true);
    // A ViewGroup skips onDraw unless this is cleared, and the indicator and divider are painted
    // there.
    this.setWillNotDraw(false);
    DisplayMetrics metrics = this.getResources().getDisplayMetrics();
    this.mScrollOffset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)this.mScrollOffset, metrics);
    this.mIndicatorHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)this.mIndicatorHeight, metrics);
    this.mTabTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)this.mTabTextSize, metrics);
    // The gravity attribute falls back to -1, which becomes the container's FrameLayout gravity.
    TypedArray array = context.obtainStyledAttributes(attrs, ATTRS);
    this.mIndicatorWidth = UIUtils.dip2Px(this.getContext(), 32.0F);
    this.mTabTextColorStateList = array.getColorStateList(1);
    this.mTabContainerGravity = array.getInt(2, this.mTabContainerGravity);
    array.recycle();
    array = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
    this.mIndicatorColor = array.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, this.mIndicatorColor);
    this.mIndicatorHeight = array.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, this.mIndicatorHeight);
    // The 20dp default is rounded to the nearest pixel before the XML value can replace it.
    this.mTabPadding = (int)(UIUtils.dip2Px(context, 20.0F) + 0.5F);
    this.mTabPadding = array.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, this.mTabPadding);
    this.mTabBackgroundResId = array.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, this.mTabBackgroundResId);
    this.mShouldExpand = array.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, this.mShouldExpand);
    array.recycle();
    this.mRectPaint = new Paint();
    this.mRectPaint.setAntiAlias(true);
    this.mRectPaint.setStyle(Paint.Style.FILL);
    this.mRectPaint.setColor(this.mIndicatorColor);
    this.mBottomLinePaint.setColor(-1513240);
    // Default tabs wrap their content; expanded tabs use width 0 with weight 1 so they share the
    // width evenly.
    this.mDefaultTabLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    this.mExpandedTabLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
    this.mTabsContainer = new LinearLayout(context);
    this.mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
    FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    containerParams.gravity = this.mTabContainerGravity;
    this.mTabsContainer.setLayoutParams(containerParams);
    this.mTabsContainer.setGravity(Gravity.CENTER_HORIZONTAL);
    this.addView(this.mTabsContainer, containerParams);
    // Read once, so onLayout compares against this value even after a configuration change.
    this.mScreenWidth = UIUtils.getScreenWidth(this.getContext());
  }

  /**
   * Describes one tab for Tab.Provider adapters: an id, plus either text or a custom view, and the
   * view last built from it.
   */
  public static class Tab {
    public static final String NONE = "";
    private String id;
    private CharSequence text;
    private View customView;
    private View tabView;
    private int position;

    public Tab(String id) {
      this.id = id;
    }

    public Tab(String id, CharSequence text) {
      this(id);
      this.text = text;
    }

    public Tab(String id, View customView) {
      this(id);
      this.customView = customView;
    }

    public CharSequence getText() {
      return this.text;
    }

    /**
     * Before buildTabView has run, the text is only stored; afterwards a TextView tab view is
     * updated at once.
     */
    public void setText(CharSequence text) {
      this.text = text;
      if(this.tabView instanceof TextView) {
        ((TextView)this.tabView).setText(text);
      }

    }

    public View getCustomView() {
      return this.customView;
    }

    public View getTabView() {
      return this.tabView;
    }

    public int getPosition() {
      return this.position;
    }

    public View buildTabView(Context context, final int position, final ViewPager pager) {
      // A custom view is returned as it is; otherwise a new focusable, centered PagerTabView is
      // created on each call. The listener added here calls setCurrentItem with its default smooth
      // scroll.
      this.position = position;
      if(this.customView != null) {
        this.tabView = this.customView;
      } else {
        this.tabView = new PagerTabView(context);
        ((PagerTabView)this.tabView).setText(this.text);
        this.tabView.setFocusable(true);
        ((PagerTabView)this.tabView).setGravity(Gravity.CENTER);
      }

      this.tabView.setOnClickListener(new OnClickListener() {
        public void onClick(View view) {
          pager.setCurrentItem(position);
        }
      });
      return this.tabView;
    }

    public String getId() {
      return this.id;
    }

    /**
     * Implemented by adapters that supply their own tabs; notifyDataSetChanged calls getTab(int)
     * for each position.
     */
    public interface Provider {
      CommonPagerSlidingTab.Tab getTab(int position);

      CommonPagerSlidingTab.Tab getTab(String id);

      int getTabPositionById(String id);

      String getTabIdByPosition(int position);
    }
  }

  /**
   * Set by setViewPager; null until then.
   */
  protected ViewPager mPager;
  /**
   * Receives every pager callback after the strip has updated itself.
   */
  public ViewPager.OnPageChangeListener mDelegatePageListener;
  public static final int TEXT_STROKE_WIDTH = 1;

  /**
   * Called only when the clicked tab differs from the selected one, before the pager moves.
   */
  public interface TabClickListener {
    void onTabClick(int position);
  }

  /**
   * Keeps the strip in step with the pager. The order in onPageScrolled matters: the shared fields
   * are written first, then read by updateTextWidth, scrollToChild and updateIndicatorRect before
   * the redraw.
   */
  private class PageListener implements ViewPager.OnPageChangeListener {
    private PageListener() {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      // Ignores pages that have no tab view yet.
      if(position >= CommonPagerSlidingTab.this.mTabsContainer.getChildCount()) {
        return;
      }

      int currentItem = CommonPagerSlidingTab.this.mPager.getCurrentItem();
      CommonPagerSlidingTab.this.mCurrentPosition = position;
      CommonPagerSlidingTab.this.mCurrentPositionOffset = positionOffset;
      if(positionOffset == 0.0F) {
        CommonPagerSlidingTab.this.mScrollOrentaion = 0;
      } else if(CommonPagerSlidingTab.this.mScrollOrentaion == 0) {
        if(currentItem == position) {
          CommonPagerSlidingTab.this.mScrollOrentaion = 1;
        } else {
          CommonPagerSlidingTab.this.mScrollOrentaion = 2;
        }
      }

      CommonPagerSlidingTab.this.updateTextWidth(position);
      // The pixel offset is the tab width times the fraction; for example, 120 at 0.5 gives 60.
      // Only left-aligned mode uses it.
      CommonPagerSlidingTab.this.scrollToChild(position, (int)((float)CommonPagerSlidingTab.this.mTabsContainer.getChildAt(position).getWidth() * positionOffset));
      CommonPagerSlidingTab.this.updateIndicatorRect();
      CommonPagerSlidingTab.this.invalidate();
      if(CommonPagerSlidingTab.this.mDelegatePageListener != null) {
        CommonPagerSlidingTab.this.mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }

    }

    public void onPageScrollStateChanged(int state) {
      // When the pager settles, the strip snaps to the final tab's scroll.
      if(state == ViewPager.SCROLL_STATE_IDLE) {
        CommonPagerSlidingTab.this.scrollToChild(CommonPagerSlidingTab.this.mPager.getCurrentItem(), 0);
      }

      if(CommonPagerSlidingTab.this.mDelegatePageListener != null) {
        CommonPagerSlidingTab.this.mDelegatePageListener.onPageScrollStateChanged(state);
      }

    }

    public void onPageSelected(int position) {
      // Selection state follows the pager's selected page, whether it came from a swipe or a
      // click.
      CommonPagerSlidingTab.this.selectTab(position);
      if(CommonPagerSlidingTab.this.mDelegatePageListener != null) {
        CommonPagerSlidingTab.this.mDelegatePageListener.onPageSelected(position);
      }

    }
  }

  /**
   * Single-use 0-to-1 animator that moves the indicator from one tab to another while tweening the
   * scroll toward centering the target. The caller sets the values and duration before startAnim.
   */
  class IndicatorAnim extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
    private float startLeft;
    private float startRight;
    private float endLeft;
    private float endRight;
    private int startScroll;
    private int endScroll;

    IndicatorAnim() {
    }

    public void startAnim(int from, int to) {
      int childCount = CommonPagerSlidingTab.this.mTabsContainer.getChildCount();
      // Any out-of-range index, including -1 when nothing is selected yet, cancels the animation,
      // so the first click after a rebuild does not animate.
      if(from < 0 || from >= childCount || to < 0 || to >= childCount) {
        return;
      }

      float[] bounds = new float[2];
      CommonPagerSlidingTab.this.getIndicatorPosition(from, bounds);
      this.startLeft = bounds[0];
      this.startRight = bounds[1];
      CommonPagerSlidingTab.this.getIndicatorPosition(to, bounds);
      this.endLeft = bounds[0];
      this.endRight = bounds[1];
      this.startScroll = CommonPagerSlidingTab.this.getScrollX();
      this.endScroll = CommonPagerSlidingTab.this.getCenterAlignScroll(to);
      // Clearing first keeps the animator from registering itself twice if started again.
      this.removeAllUpdateListeners();
      this.addUpdateListener(this);
      this.setInterpolator(CommonPagerSlidingTab.this.mInterpolator);
      this.start();
    }

    public void onAnimationUpdate(ValueAnimator animator) {
      float fraction = ((Float)animator.getAnimatedValue()).floatValue();
      float left = this.startLeft + (this.endLeft - this.startLeft) * fraction;
      float right = this.startRight + (this.endRight - this.startRight) * fraction;
      float stretch;
      // The stretch peaks at half the indicator width; for example, 32px at fraction 0.5 gives
      // 16px. It is applied to the leading edge, so a move to the right extends the right end.
      if(fraction <= 0.5F) {
        stretch = fraction * CommonPagerSlidingTab.this.mIndicatorWidth;
      } else {
        stretch = (1.0F - fraction) * CommonPagerSlidingTab.this.mIndicatorWidth;
      }

      if(this.endLeft > this.startLeft) {
        right += stretch;
      } else {
        left -= stretch;
      }

      int height = CommonPagerSlidingTab.this.getHeight();
      CommonPagerSlidingTab.this.mIndicatorRect.set(left, (float)(height - CommonPagerSlidingTab.this.mIndicatorHeight), right, (float)height);
      // Rounded linear blend of the scroll; for example, from 0 to 150 at fraction 0.5 gives (75 +
      // 0.5), cast to 75.
      int scrollX = (int)((float)this.startScroll + (float)(this.endScroll - this.startScroll) * fraction + 0.5F);
      if(CommonPagerSlidingTab.this.mEnableScroll) {
        CommonPagerSlidingTab.this.scrollTo(scrollX, 0);
      }

      CommonPagerSlidingTab.this.invalidate();
    }
  }

  /**
   * Scroll-only tween used by scrollToCurrent. mInScrollAnimate is true from startAnim until a
   * frame reports the end value.
   */
  class ScrollAnim extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
    private int mStartScroll;
    private int mEndScroll;

    ScrollAnim() {
    }

    public void startAnim(int startScroll, int endScroll) {
      this.mStartScroll = startScroll;
      this.mEndScroll = endScroll;
      this.removeAllUpdateListeners();
      this.addUpdateListener(this);
      this.setFloatValues(new float[]{0.0F, 1.0F});
      this.setDuration(ANIMATION_DURATION);
      this.setInterpolator(CommonPagerSlidingTab.this.mInterpolator);
      CommonPagerSlidingTab.this.mInScrollAnimate = true;
      this.start();
    }

    public void onAnimationUpdate(ValueAnimator animator) {
      float fraction = ((Float)animator.getAnimatedValue()).floatValue();
      int scrollX = (int)((float)this.mStartScroll + (float)(this.mEndScroll - this.mStartScroll) * fraction + 0.5F);
      if(CommonPagerSlidingTab.this.mEnableScroll) {
        CommonPagerSlidingTab.this.scrollTo(scrollX, 0);
      }

      CommonPagerSlidingTab.this.invalidate();
      // Only the frame whose value is exactly 1.0, the animator's end value, clears the flag.
      if(fraction == 1.0F) {
        CommonPagerSlidingTab.this.mInScrollAnimate = false;
      }

    }
  }

  /**
   * Parcels mCurrentPosition after the superclass state; the write in writeToParcel and the read
   * in the private constructor must stay in the same order.
   */
  static class SavedState extends BaseSavedState {
    int currentPosition;
    public static final Creator<CommonPagerSlidingTab.SavedState> CREATOR = new Creator<CommonPagerSlidingTab.SavedState>() {
      public CommonPagerSlidingTab.SavedState createFromParcel(Parcel source) {
        return new CommonPagerSlidingTab.SavedState(source);
      }

      public CommonPagerSlidingTab.SavedState[] newArray(int size) {
        return new CommonPagerSlidingTab.SavedState[size];
      }
    };

    public SavedState(Parcelable superState) {
      super(superState);
    }

    private SavedState(Parcel source) {
      super(source);
      this.currentPosition = source.readInt();
    }

    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(this.currentPosition);
    }
  }
}
