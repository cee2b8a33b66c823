/*
 * Drives the footer row of a list through a set of display states (hidden, loading, error, load
 * more, plain text, empty placeholder) by switching the visibility of child views found by id in
 * one footer layout. The footer is either built from an existing view, or lazily: the
 * three-argument constructor only stores the parent and layout id, and the first state change or
 * getView call inflates the layout, adds it to the parent and replays any text, color, size or
 * padding set before that. mLastStatus records the latest requested state, even before inflation,
 * and hide, showLoading, showMore and showSofa return early when asked for the state already
 * recorded. Subclasses supply loadMore, which both the retry button and the more text call.
 */
package com.bytedance.article.common.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.article.common.monitor.TLog;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.uiview.R;

/**
 * 统一定义ListView的底部各种状态。
 */

public abstract class ListFooter {

    private static final String TAG = "ListFooter";
    /**
     * Values kept in mLastStatus and returned by getStatus; STATUS_NONE is the value before any
     * show or hide call.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_HIDE = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_MORE = 3;
    public static final int STATUS_SOFA = 4;
    public static final int STATUS_TEXT = 5;
    public static final int STATUS_LOADING = 6;
    /**
     * 记录最近设置的状态
     */
    protected int mLastStatus = STATUS_NONE;
    /**
     * Root of the footer layout; null until initViews runs, so each method that touches it first
     * calls tryInitLazyViews or checks mHasInit.
     */
    protected View mView;
    protected View mAltView;
    protected TextView mText;
    protected TextView mMoreView;
    protected View mLoadingView;
    //error View
    public Button mRetry;
    public View mSofaView;
    public View mTopDivider;
    public View mBottomDivider;
    private ViewGroup mParent;

    private Context mContext;
    //只有展示加载更多的时候才需要lazyload
    private boolean mLazyLoad;
    /**
     * True once initViews has run; the setters use it to choose between applying a value now and
     * leaving it for tryInitLazyViews to replay.
     */
    private boolean mHasInit;

    private int mContentResId;

    //可自定义部分属性
    private int mLoadingTextResId;
    private int mLoadingTextSizeSp;
    private int mLoadingTextColor;
    private int mLoadingMoreTextResId;
    private boolean mExpandHeight;
    /**
     * Set true only by the two error methods and cleared by hide and every other show method.
     */
    protected boolean mShowingError;

    /**
     * Read inside initViews, so it must be set before the views are looked up: the View
     * constructor runs initViews at once, so a later setIsShowNewStyle does not restyle mText or
     * mMoreView, though showLoading, hide and setLoadingTextSize still read it.
     */
    private boolean mIsShowNewStyle;
    //todo new_feed_style
    protected ImageView mSlidingImage;
    protected ObjectAnimator mImageSlideAnimator;

    //用于lazyLoad
    public ListFooter(Context context, ViewGroup parent, int resId) {
        mContext = context;
        mParent = parent;
        mContentResId = resId;
        mLazyLoad = true;
        TLog.i(TAG, "NewFeedStyle: lasyLoad");
    }

    //不需要lazyLoad
    public ListFooter(View view) {
        mContext = view.getContext();
        mLazyLoad = false;
        initViews(view);
        mHasInit = true;
        TLog.i(TAG, "NewFeedStyle: not_lasyLoad, view = " + view);
    }

    // Listener for loadMore button or footer click.
    protected abstract void loadMore();

    /**
     * Finds the child views by id and wires both mRetry and mMoreView to loadMore; ss_img, ss_sofa
     * and the dividers may be absent, which is why later code checks those fields for null.
     */
    private void initViews(View view) {
        mView = view;
        mLoadingView = mView.findViewById(R.id.ss_loading);

        mText = (TextView) mView.findViewById(R.id.ss_text);
        if (mIsShowNewStyle) {
            mText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            mText.setGravity(Gravity.CENTER);
        }
        mRetry = (Button) mView.findViewById(R.id.ss_retry);

        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMore();
            }
        });

        mAltView = mView.findViewById(R.id.ss_alt_view);

        mMoreView = (TextView) mView.findViewById(R.id.ss_more);
        if (mIsShowNewStyle) {
            mMoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }

        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMore();
            }
        });

        mSlidingImage = (ImageView) mView.findViewById(R.id.ss_img);

        TLog.i(TAG, "NewFeedStyle: mIsShowNewStyle = " + String.valueOf(mIsShowNewStyle));
        mSofaView = mView.findViewById(R.id.ss_sofa);
        mTopDivider = mView.findViewById(R.id.ss_footer_top_divider);
        mBottomDivider = mView.findViewById(R.id.ss_footer_bottom_divider);
    }

    public void setIsShowNewStyle(boolean isShowNewStyle) {
        mIsShowNewStyle = isShowNewStyle;
    }

    /**
     * Runs only once, for a lazy footer that has not been initialised: the layout is inflated
     * without a root and added to mParent at full width and wrap-content height. Stored settings
     * are then replayed, skipping a color of 0 and any id or size that is not positive.
     */
    private void tryInitLazyViews() {
        if (mLazyLoad && !mHasInit) {
            View view = LayoutInflater.from(mContext).inflate(mContentResId, null);
            mParent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            initViews(view);
            // A hide before inflation only recorded STATUS_HIDE, so the fresh view is hidden here;
            // the status requested by the calling show method is set only after this returns.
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

            if (mExpandHeight && mContext != null) {
                mAltView.setPadding(0, (int) UIUtils.dip2Px(mContext, 20), 0, (int) UIUtils.dip2Px(mContext, 40));
            }

            mHasInit = true;
            Logger.i("lazyLoadFooter");
        }
    }

    /**
     * 隐藏footer
     */
    public void hide() {
        // Repeated hides do nothing; before inflation only the status and error flag change, and
        // tryInitLazyViews applies GONE later.
        if (mLastStatus == STATUS_HIDE) {
            return;
        }
        mLastStatus = STATUS_HIDE;
        mShowingError = false;
        if (!mHasInit) {
            return;
        }
        mView.setVisibility(View.GONE);
        if (mIsShowNewStyle && mImageSlideAnimator != null) {
            mImageSlideAnimator.cancel();
        }
    }

    private void cancelSlideAnimator() {
        if (mImageSlideAnimator != null) {
            mImageSlideAnimator.cancel();
        }
    }

    /**
     * Shared by the visible states: makes sure the views exist, hides the placeholder and shows
     * both dividers; callers that want the dividers hidden, such as showLoading, undo that
     * afterwards.
     */
    protected void hideSofaAndShowDivider() {
        tryInitLazyViews();
        if (mSofaView != null) {
            mSofaView.setVisibility(View.GONE);
        }
        if (mTopDivider != null) {
            mTopDivider.setVisibility(View.VISIBLE);
        }
        if (mBottomDivider != null) {
            mBottomDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新状态为加载中
     */
    public void showLoading() {
        // Inflates before the duplicate check so mView exists; a second call while already loading
        // returns without restarting the slide animation.
        tryInitLazyViews();
        if (mLastStatus == STATUS_LOADING) {
            return;
        }
        mLastStatus = STATUS_LOADING;
        mView.setVisibility(View.VISIBLE);

        mMoreView.setVisibility(View.GONE);
        mAltView.setVisibility(View.VISIBLE);
        mText.setText(R.string.ss_loading);
        // New style hides the spinner and slides an image across the width of the loading text;
        // old style only shows mLoadingView.
        if (mIsShowNewStyle) {
            mLoadingView.setVisibility(View.GONE);
            if (mSlidingImage != null) {
                // Measures the ss_loading text set above. With
                // text 60px and image 20px the image slides 0→80px every 1200ms, forever.
                float textWidth = mText.getPaint().measureText(mText.getText().toString());
                mSlidingImage.setImageResource(R.drawable.new_load_more_img);
                float imageWidth = mSlidingImage.getDrawable().getIntrinsicWidth();
                // The earlier animator is cancelled before the field is replaced, so at most one
                // animator started here keeps running.
                cancelSlideAnimator();
                mImageSlideAnimator = ObjectAnimator.ofFloat(mSlidingImage, "translationX", 0, textWidth + imageWidth);
                mImageSlideAnimator.setInterpolator(new LinearInterpolator());
                mImageSlideAnimator.setDuration(1200);
                mImageSlideAnimator.setRepeatMode(ObjectAnimator.RESTART);
                mImageSlideAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                mImageSlideAnimator.start();
            } else {
                // When ss_img is missing in new style, the loading text still shows and the event
                // is reported instead of the animation.
                AppLogNewUtils.onEventV3("new_feed_style_null_pointer", null);
                TLog.e(TAG, "NewFeedStyle [showLoading]: mSlidingImage is null");
            }
        }  else {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        mRetry.setVisibility(View.GONE);
        hideSofaAndShowDivider();
        mShowingError = false;
        // Runs after hideSofaAndShowDivider, so the loading state ends with both dividers hidden.
        if (mTopDivider != null) {
            mTopDivider.setVisibility(View.GONE);
        }
        if (mBottomDivider != null) {
            mBottomDivider.setVisibility(View.GONE);
        }
    }

    /**
     * 更新状态为：无网络连接错误
     */
    public void showNoConnection() {
        showError(R.string.ss_error_no_connections);
    }

    /**
     * 更新状态为：网络错误
     */
    public void showNetworkError() {
        showError(R.string.ss_error_network_error);
    }

    /**
     * 更新状态为网络超时
     */
    public void showNetworkTimeout() {
        showError(R.string.ss_error_network_timeout);
    }

    /**
     * 更新状态为错误
     */
    public void showError() {
        showError(R.string.ss_error_unknown);
    }

    /**
     * 已知类型的错误状态。
     */
    public void showError(int textResId) {
        // No duplicate check, so each call rewrites the text and a switch between error messages
        // while already in STATUS_ERROR takes effect.
        tryInitLazyViews();
        mLastStatus = STATUS_ERROR;

        mText.setText(textResId);
        mView.setVisibility(View.VISIBLE);
        mMoreView.setVisibility(View.GONE);
        mAltView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mRetry.setVisibility(View.VISIBLE);
        cancelSlideAnimator();
        hideSofaAndShowDivider();
        mShowingError = true;
    }

    /**
     * Same steps as showError except mRetry stays hidden, so the error text shows with no retry
     * button while mShowingError is still set.
     */
    public void showError2(int textResId) {
        tryInitLazyViews();
        mLastStatus = STATUS_ERROR;

        mText.setText(textResId);
        mView.setVisibility(View.VISIBLE);
        mMoreView.setVisibility(View.GONE);
        mAltView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mRetry.setVisibility(View.GONE);
        cancelSlideAnimator();
        hideSofaAndShowDivider();
        mShowingError = true;
    }

    /**
     * 更新状态为显示“显示更多”，为点击显示更多的按钮，或者点击本区域，都将触发loadMore事件。
     */
    public void showMore() {
        tryInitLazyViews();
        if (mLastStatus == STATUS_MORE) {
            return;
        }
        mLastStatus = STATUS_MORE;
        mView.setVisibility(View.VISIBLE);

        // Only mMoreView is visible in this state; a tap on it reaches loadMore through the
        // listener set in initViews.
        mMoreView.setVisibility(View.VISIBLE);
        mAltView.setVisibility(View.GONE);
        cancelSlideAnimator();
        hideSofaAndShowDivider();
        mShowingError = false;
    }

    /**
     * Inflates if needed and sets the text at once, unlike setLoadMoreText, which only stores the
     * id until inflation.
     */
    public void setMoreText(int resId) {
        tryInitLazyViews();
        mMoreView.setText(resId);
    }

    /**
     * TODO 这里有个重载的风险
     */
    public void showText(int strResId) {
        showText(mContext.getString(strResId));
    }

    public void showText(String msg) {
        // Repeats are not filtered, so a new message replaces the old one even when the status is
        // already STATUS_TEXT.
        tryInitLazyViews();
        mLastStatus = STATUS_TEXT;
        mView.setVisibility(View.VISIBLE);

        mMoreView.setVisibility(View.GONE);
        mAltView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mRetry.setVisibility(View.GONE);
        mText.setText(msg);
        cancelSlideAnimator();
        hideSofaAndShowDivider();
        mShowingError = false;
    }

    /**
     * Placeholder state: hides the inner views and both dividers and shows mSofaView when the
     * layout has one; the dividers stay hidden because hideSofaAndShowDivider is not called here.
     */
    public void showSofa() {
        tryInitLazyViews();
        if (mLastStatus == STATUS_SOFA) {
            return;
        }
        mLastStatus = STATUS_SOFA;
        cancelSlideAnimator();
        mView.setVisibility(View.VISIBLE);

        mMoreView.setVisibility(View.GONE);
        mAltView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mRetry.setVisibility(View.GONE);
        if (mSofaView != null) {
            mSofaView.setVisibility(View.VISIBLE);
        }
        if (mTopDivider != null) {
            mTopDivider.setVisibility(View.GONE);
        }
        if (mBottomDivider != null) {
            mBottomDivider.setVisibility(View.GONE);
        }
        mShowingError = false;
    }

    /**
     * 获取自己的View
     */
    public View getView() {
        // On a lazy footer this inflates and attaches the layout to mParent even if no state has
        // been set.
        tryInitLazyViews();
        return mView;
    }

    /**
     * Only hides the inner views; mLastStatus and mView stay as they were, so a later showLoading,
     * showMore or showSofa for the recorded status returns early and leaves these views hidden.
     */
    public void dismissNoNetworkError() {
        if (!mHasInit) {
            return;
        }
        mMoreView.setVisibility(View.GONE);
        mAltView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mRetry.setVisibility(View.GONE);
    }

    /**
     * 获取footer当前状态
     */
    public int getStatus() {
        return mLastStatus;
    }

    /**
     * 设置加载文字大小，单位为sp
     */
    public void setLoadingTextSize(int textSize) {
        // Applied to mMoreView only in new style; the lazy replay applies the stored size to mText
        // alone.
        mLoadingTextSizeSp = textSize;
        if (mHasInit) {
            mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mLoadingTextSizeSp);
            if (mIsShowNewStyle) {
                mMoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mLoadingTextSizeSp);
            }
        }
    }

    /**
     * 设置正在加载文字
     */
    public void setLoadingText(int loadingTextResId) {
        // The id is replayed on inflation only when positive; showLoading and the error and text
        // states later overwrite mText with their own strings.
        this.mLoadingTextResId = loadingTextResId;
        if (mHasInit) {
            this.mText.setText(mLoadingTextResId);
        }
    }

    /**
     * 设置正在加载文字颜色
     */
    public void setLoadingTextColor(int loadingTextColor) {
        mLoadingTextColor = loadingTextColor;
        if (mHasInit) {
            mText.setTextColor(mLoadingTextColor);
        }
    }

    /**
     * 设置更多文案
     */
    public void setLoadMoreText(int loadMoreText) {
        mLoadingMoreTextResId = loadMoreText;
        if (mHasInit) {
            mMoreView.setText(loadMoreText);
        }
    }

    /**
     * 设置是否需要拉伸高度
     */
    public void setExpandHeight(boolean needExpandHeight) {
        // Adds 20dp top and 40dp bottom padding to mAltView; passing false only clears the flag
        // and leaves padding already applied.
        mExpandHeight = needExpandHeight;
        if (mExpandHeight && mHasInit && mContext != null) {
            mAltView.setPadding(0, (int) UIUtils.dip2Px(mContext, 20), 0, (int) UIUtils.dip2Px(mContext, 40));
        }
    }
}
