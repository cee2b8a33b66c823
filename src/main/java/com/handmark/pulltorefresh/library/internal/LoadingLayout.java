/*
 * Builds its whole view tree in code: a frame holding one vertical, centred column of search hint,
 * progress wheel, label and extra line, in that order from the top. The owner drives the label
 * through reset, pullToRefresh, releaseToRefresh and refreshing, which switch among the three
 * texts given to setLabels. Of these, refreshing is the only one that shows the wheel, and reset
 * is the only one that hides it. Flags form a bit set the owner can add to and test, and no method
 * here clears one.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.pulltorefresh.R;
import com.ss.android.theme.ThemeConfig;

/**
 * The header or footer of a pull-to-refresh view: a label that follows the pull state, a progress
 * wheel while refreshing, and an optional search bar and extra line.
 */
public class LoadingLayout extends FrameLayout {
    /**
     * Height in pixels of the column, converted from 60 dp, so 120 px on a screen of density 2;
     * getContentSize returns it.
     */
    private final int mContentSize;
    private final ProgressBar mProgress;
    private final TextView mLabel;
    private final TextView mExtra;
    private final TextView mSearch;
    private CharSequence mPullLabel;
    private CharSequence mReleaseLabel;
    private CharSequence mRefreshingLabel;
    /**
     * Bit set built up by addFlag; nothing here ever removes a bit.
     */
    private int mFlags;

    public LoadingLayout(Context context, boolean footer) {
        super(context);
        mContentSize = (int) UIUtils.dip2Px(context, 60);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        mSearch = new TextView(context);
        mSearch.setText(R.string.pull_to_refresh_search_hint);
        mSearch.setVisibility(GONE);
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(GONE);
        mLabel = new TextView(context);
        mExtra = new TextView(context);
        mExtra.setText(R.string.pull_to_refresh_extra_label);
        mExtra.setVisibility(GONE);
        content.addView(mSearch);
        content.addView(mProgress);
        content.addView(mLabel);
        content.addView(mExtra);
        // The column keeps the fixed content height even when this frame is made taller. It is
        // pinned to the top in a footer and to the bottom in a header, so any extra height lies on
        // the other side.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, mContentSize,
                footer ? Gravity.TOP : Gravity.BOTTOM));
        // setLabels ends by calling reset, and that call is what gives the label its first text.
        setLabels(context.getText(R.string.pull_to_refresh_pull_label),
                context.getText(R.string.pull_to_refresh_release_label),
                context.getText(R.string.pull_to_refresh_refreshing_label));
    }

    public final int getContentSize() {
        return mContentSize;
    }

    public void setLabels(CharSequence pull, CharSequence release, CharSequence refreshing) {
        mPullLabel = pull;
        mReleaseLabel = release;
        mRefreshingLabel = refreshing;
        reset();
    }

    public void addFlag(int flag) {
        mFlags |= flag;
    }

    public boolean hasFlag(int flag) {
        // True only when every bit of flag is set: with mFlags 0b011, hasFlag(0b001) is true but
        // hasFlag(0b110) is false, and hasFlag(0) is always true.
        return (mFlags & flag) == flag;
    }

    public void reset() {
        mProgress.setVisibility(GONE);
        mLabel.setText(mPullLabel);
    }

    public void pullToRefresh() {
        // Unlike reset, this leaves the progress wheel as it is.
        mLabel.setText(mPullLabel);
    }

    public void releaseToRefresh() {
        mLabel.setText(mReleaseLabel);
    }

    public void refreshing() {
        mProgress.setVisibility(VISIBLE);
        mLabel.setText(mRefreshingLabel);
    }

    /** Hides the content but keeps the space it takes. */
    public void hideAllViews() {
        setChildrenVisibility(VISIBLE, INVISIBLE);
    }

    public void showInvisibleViews() {
        setChildrenVisibility(INVISIBLE, VISIBLE);
    }

    /**
     * Relies on the column being child 0. Only children in the from state change, so GONE ones,
     * such as a disabled search bar or extra line, stay GONE through a hide and show pair.
     */
    private void setChildrenVisibility(int from, int to) {
        LinearLayout content = (LinearLayout) getChildAt(0);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child.getVisibility() == from) {
                child.setVisibility(to);
            }
        }
    }

    public void setSearchEnabled(boolean enabled, View.OnClickListener clickListener,
                                 PullToRefreshBase.OnDayNightThemeChangeListener listener) {
        mSearch.setVisibility(enabled ? VISIBLE : GONE);
        mSearch.setOnClickListener(enabled ? clickListener : null);
        // The theme listener is called at once with the current night-mode state from ThemeConfig,
        // but only when enabling; disabling also drops the click listener.
        if (enabled && listener != null) {
            listener.onDayNightThemeChanged(ThemeConfig.isNightModeToggledNew());
        }
    }

    public void setExtraEnabled(boolean enabled) {
        mExtra.setVisibility(enabled ? VISIBLE : GONE);
    }
}
