/*
 * Drives a list footer through a small set of states. Each show method and hide store a STATUS_
 * code in mLastStatus, then switch the loading indicator, message text, retry button, "more" view,
 * surrounding alt area and optional sofa and divider views between shown and hidden. With the View
 * constructor, views are bound at once. With the lazy constructor, nothing exists until getView, a
 * show method or setMoreText calls tryInitLazyViews, which inflates the layout into the parent and
 * replays settings recorded earlier. Subclasses provide loadMore, which both the retry button and
 * the more view call.
 */
package com.bytedance.mediachooser.baseui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.mediachooser.R;

/**
 * Abstract only because the action behind a retry or "more" tap is left to loadMore.
 */
public abstract class ListFooter  {

    public static final int STATUS_NONE = 0;
    public static final int STATUS_HIDE = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_MORE = 3;
    public static final int STATUS_SOFA = 4;
    public static final int STATUS_TEXT = 5;
    public static final int STATUS_LOADING = 6;

    protected View mView;
    protected TextView mText;
    protected TextView mMoreView;
    protected View mLoadingView;
    protected View mAltView;
    /**
     * Starts at 0, which equals STATUS_NONE, so getStatus on a fresh footer reports STATUS_NONE.
     */
    protected int mLastStatus = 0;
    public Button mRetry;
    /**
     * These three are public and never assigned here, and every use checks them for null, so they
     * do nothing unless a caller sets them.
     */
    public View mSofaView;
    public View mTopDivider;
    public View mBottomDivider;

    /**
     * Binds the given view at once and marks the footer initialised, so tryInitLazyViews never
     * inflates anything for it. The view must contain ss_retry and ss_more, because initViews sets
     * listeners on them without null checks.
     */
    public ListFooter(View view) {
        mContext = view.getContext();
        mLazyLoad = false;
        initViews(view);
        mHasInit = true;
    }

    private Context mContext;

    /**
     * While false, hide and the setters only record values and touch no views, since the views are
     * still null.
     */
    private boolean mHasInit;
    private boolean mLazyLoad;
    private ViewGroup mParent;
    private int mContentResId;

    private boolean mExpandHeight;

    private int mLoadingTextResId;
    private int mLoadingTextSizeSp;
    private int mLoadingMoreTextResId;
    private int mLoadingTextColor;

    /**
     * lazy init: the footer layout is inflated into the parent on first use
     */
    public ListFooter(Context context, ViewGroup parent, int resId) {
        // Inflates nothing; mView and its children stay null until the first call that runs
        // tryInitLazyViews.
        mContext = context;
        mParent = parent;
        mContentResId = resId;
        mLazyLoad = true;
    }

    private void initViews(View view) {
        mView = view;
        mLoadingView = mView.findViewById(R.id.ss_loading);
        mText = (TextView) mView.findViewById(R.id.ss_text);
        mRetry = (Button) mView.findViewById(R.id.ss_retry);
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        mAltView = mView.findViewById(R.id.ss_alt_view);
        mMoreView = (TextView)mView.findViewById(R.id.ss_more);
        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
    }

    /**
     * Does its work at most once, for lazy footers only. The layout is inflated without a root and
     * then added to mParent at full width and wrap-content height. Values stored by the setters
     * are then applied. Zero counts as "not set", so a stored colour of 0 is not replayed.
     */
    private void tryInitLazyViews() {
        if (mLazyLoad && !mHasInit) {
            View child = LayoutInflater.from(mContext).inflate(mContentResId, null);
            mParent.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            initViews(child);
            // hide before first use only records STATUS_HIDE, so the new view starts GONE to match
            // that state.
            if (mLastStatus == STATUS_HIDE) {
                mView.setVisibility(View.GONE);
            }
            if (mLoadingTextResId > 0) {
                mText.setText(mLoadingTextResId);
            }
            if (mLoadingTextColor != 0) {
                mText.setTextColor(mLoadingTextColor);
            }
            if (mLoadingTextSizeSp > 0) {
                mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mLoadingTextSizeSp);
            }
            if (mLoadingMoreTextResId > 0) {
                mMoreView.setText(mLoadingMoreTextResId);
            }
            // Top and bottom padding of 20 and 40 dp are converted with UIUtils.dip2Px and
            // truncated to int.
            if (mExpandHeight && mContext != null) {
                mAltView.setPadding(0,
                        (int) UIUtils.dip2Px(mContext, LIST_FOOTER_TOP_PADDING),
                        0,
                        (int) UIUtils.dip2Px(mContext, LIST_FOOTER_EXPAND_BOTTOM_PADDING));
            }
            mHasInit = true;
            Logger.i("lazyLoadFooter");
        }
    }

    private static final int LIST_FOOTER_EXPAND_BOTTOM_PADDING = 40;
    private static final int LIST_FOOTER_TOP_PADDING = 20;

    /**
     * Does not inflate a lazy footer. When views are missing, the recorded status is honoured
     * later by tryInitLazyViews.
     */
    public void hide() {
        if (mLastStatus == STATUS_HIDE) {
            return;
        }
        mLastStatus = STATUS_HIDE;
        mShowingError = false;
        if (mHasInit) {
            mView.setVisibility(View.GONE);
        }
    }

    /**
     * The first call on a lazy footer may inflate the layout and add it to the parent as a side
     * effect.
     */
    public View getView() {
        tryInitLazyViews();
        return mView;
    }

    protected void hideSofaAndShowDivider() {
        tryInitLazyViews();
        if (mSofaView != null) {
            mSofaView.setVisibility(View.GONE);
        }
        if (mTopDivider != null ) {
            mTopDivider.setVisibility(View.VISIBLE);
        }
        if (mBottomDivider != null) {
            mBottomDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflation runs before the early return. The shared helper makes the dividers visible, and
     * the lines after it hide them again, so a loading footer ends with the sofa and both dividers
     * gone.
     */
    public void showLoading() {
        tryInitLazyViews();
        if (mLastStatus == STATUS_LOADING) {
            return;
        }
        mLastStatus = STATUS_LOADING;
        mView.setVisibility(View.VISIBLE);
        mMoreView.setVisibility(View.GONE);
        mAltView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        mRetry.setVisibility(View.GONE);
        mText.setText(R.string.ss_loading);
        hideSofaAndShowDivider();
        mShowingError = false;
        if (mTopDivider != null) {
            mTopDivider.setVisibility(View.GONE);
        }
        if (mBottomDivider != null) {
            mBottomDivider.setVisibility(View.GONE);
        }
    }

    public void showNoConnection() {
        showError(R.string.ss_error_no_connections);
    }

    public void showNetworkError() {
        showError(R.string.ss_error_network_error);
    }

    public void showNetworkTimeout() {
        showError(R.string.ss_error_network_timeout);
    }

    public void showError() {
        showError(R.string.ss_error_unknown);
    }

    /**
     * Has no early return, so a second error call replaces the message. Unlike the other states,
     * it sets mShowingError and shows the retry button.
     */
    public void showError(int id) {
        tryInitLazyViews();
        mLastStatus = STATUS_ERROR;
        mText.setText(id);
        mView.setVisibility(View.VISIBLE);
        mMoreView.setVisibility(View.GONE);
        mAltView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mRetry.setVisibility(View.VISIBLE);
        hideSofaAndShowDivider();
        mShowingError = true;
    }


    /**
     * Same as showError except the retry button stays hidden, so the footer offers no way to call
     * loadMore.
     */
    public void showError2(int id) {
        tryInitLazyViews();
        mLastStatus = STATUS_ERROR;
        mText.setText(id);
        mView.setVisibility(View.VISIBLE);
        mMoreView.setVisibility(View.GONE);
        mAltView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mRetry.setVisibility(View.GONE);
        hideSofaAndShowDivider();
        mShowingError = true;
    }

    /**
     * Shows only the "more" view. The whole alt area, which holds the spinner, text and retry, is
     * hidden.
     */
    public void showMore() {
        tryInitLazyViews();
        if (mLastStatus == STATUS_MORE) {
            return;
        }
        mLastStatus = STATUS_MORE;
        mView.setVisibility(View.VISIBLE);
        mMoreView.setVisibility(View.VISIBLE);
        mAltView.setVisibility(View.GONE);
        hideSofaAndShowDivider();
        mShowingError = false;
    }

    public void setMoreText(int id) {
        tryInitLazyViews();
        mMoreView.setText(id);
    }

    /**
     * Resolves the string through mContext, then takes the same path as showText(String).
     */
    public void showText(int id) {
        showText(mContext.getString(id));
    }

    /**
     * Has no status check, so each call rewrites the text.
     */
    public void showText(String text) {
        tryInitLazyViews();
        mLastStatus = STATUS_TEXT;
        mView.setVisibility(View.VISIBLE);
        mMoreView.setVisibility(View.GONE);
        mAltView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mRetry.setVisibility(View.GONE);
        mText.setText(text);
        hideSofaAndShowDivider();
        mShowingError = false;
    }

    /**
     * The only state that shows the sofa view. Both dividers are hidden.
     */
    public void showSofa() {
        tryInitLazyViews();
        if (mLastStatus == STATUS_SOFA) {
            return;
        }
        mLastStatus = STATUS_SOFA;
        mView.setVisibility(View.VISIBLE);
        mMoreView.setVisibility(View.GONE);
        mAltView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mRetry.setVisibility(View.GONE);
        if (mSofaView != null) {
            mSofaView.setVisibility(View.VISIBLE);
        }
        if (mTopDivider != null ) {
            mTopDivider.setVisibility(View.GONE);
        }
        if (mBottomDivider != null) {
            mBottomDivider.setVisibility(View.GONE);
        }
        mShowingError = false;
    }

    protected abstract void loadMore();

    /**
     * Hides the child views but leaves mLastStatus and mShowingError as they were. A following
     * showMore or showLoading that matches the stored status returns early and leaves those views
     * hidden.
     */
    public void dismissNoNetworkError() {
        if (mHasInit) {
            mMoreView.setVisibility(View.GONE);
            mAltView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
            mRetry.setVisibility(View.GONE);
        }
    }

    public int getStatus() {
        return mLastStatus;
    }

    /**
     * Each setter below stores its value first. It applies the value at once only when the views
     * exist; otherwise tryInitLazyViews applies it on inflation.
     */
    public void setLoadingTextSize(int sizeSp) {
        mLoadingTextSizeSp = sizeSp;
        if (mHasInit) {
            mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mLoadingTextSizeSp);
        }
    }

    public void setLoadingText(int resId) {
        mLoadingTextResId = resId;
        if (mHasInit) {
            mText.setText(mLoadingTextResId);
        }
    }

    public void setLoadingTextColor(int textColor) {
        mLoadingTextColor = textColor;
        if (mHasInit) {
            mText.setTextColor(mLoadingTextColor);
        }
    }

    public void setLoadMoreText(int resId) {
        mLoadingMoreTextResId = resId;
        if (mHasInit) {
            mMoreView.setText(mLoadingMoreTextResId);
        }
    }

    /**
     * Passing false only clears the flag. Padding already applied stays in place.
     */
    public void setExpandHeight(boolean expandHeight) {
        mExpandHeight = expandHeight;
        if (mExpandHeight && mHasInit && mContext != null) {
            mAltView.setPadding(0,
                    (int) UIUtils.dip2Px(mContext, LIST_FOOTER_TOP_PADDING),
                    0,
                    (int) UIUtils.dip2Px(mContext, LIST_FOOTER_EXPAND_BOTTOM_PADDING));
        }
    }

    /**
     * True only after showError or showError2. Every other show method and hide clear it.
     */
    protected boolean mShowingError;

}
