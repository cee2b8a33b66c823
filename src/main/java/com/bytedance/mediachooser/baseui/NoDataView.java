/*
 * An empty-state panel that inflates no_data_view into itself and fills an image, a title, a
 * subtitle and an action button from three option objects. initView applies the button, image and
 * text options in that order, and each setter can also be called on its own. A null button option
 * hides the button. A null image or text option leaves those views unchanged.
 */
package com.bytedance.mediachooser.baseui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.mediachooser.R;

public class NoDataView extends LinearLayout {

    private TextView mTipBig;
    private TextView mTipSmall;
    private TextView mBtnAction;
    private ImageView mImage;
    private View mRootView;

    private int mImageResId;

    public NoDataView(Context context) {
        super(context);
        init(context);
    }

    public NoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // With this as root, the layout's children attach to this LinearLayout, and the returned
        // mRootView is this view itself.
        mRootView = LayoutInflater.from(context).inflate(R.layout.no_data_view, this);
        mImage = (ImageView) mRootView.findViewById(R.id.iv_no_data_img);
        mTipBig = (TextView) mRootView.findViewById(R.id.tv_no_data_tip_big);
        mTipSmall = (TextView) mRootView.findViewById(R.id.tv_no_data_tip_small);
        mBtnAction = (TextView) mRootView.findViewById(R.id.btn_no_data_action);
    }

    public void initView(NoDataViewFactory.ButtonOption btnOption, NoDataViewFactory.ImgOption imgOption, NoDataViewFactory.TextOption txtOption) {
        setButtonOption(btnOption);

        setImgOption(imgOption);

        setTextOption(txtOption);
    }

    /**
     * Reloads the button's colour state list and background from resources, so they are resolved
     * again for the current mode.
     */
    public void onDayNightModeChanged() {
        if (mBtnAction != null) {
            mBtnAction.setTextColor(getContext().getResources().getColorStateList(R.color.ssxinzi6_selector));
            UIUtils.setViewBackgroundWithPadding(mBtnAction, getContext().getResources().getDrawable(R.drawable.btn_no_data_action));
        }
    }

    /**
     * Any exception is swallowed, so a failure can leave the button with the new text colour but
     * the old background.
     */
    public void setBtnActionColor(ColorStateList colorStateList, int backgroundId) {
        try {
            mBtnAction.setTextColor(colorStateList);
            UIUtils.setViewBackgroundWithPadding(mBtnAction, backgroundId);
        } catch (Exception ex) {
        }
    }

    /**
     * A null or empty title or subtitle hides its TextView instead of showing blank text.
     */
    public void setTextOption(NoDataViewFactory.TextOption txtOption) {
        if (txtOption != null) {
            if (!TextUtils.isEmpty(txtOption.mTitle)) {
                mTipBig.setText(txtOption.mTitle);
                mTipBig.setVisibility(View.VISIBLE);
            } else {
                mTipBig.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(txtOption.mSubTitle)) {
                mTipSmall.setText(txtOption.mSubTitle);
                mTipSmall.setVisibility(View.VISIBLE);
            } else {
                mTipSmall.setVisibility(View.GONE);
            }
        }
    }

    public void setImgOption(NoDataViewFactory.ImgOption imgOption) {
        if (imgOption != null) {
            // An explicit drawableResId wins unless it is -1. Otherwise the type picks the
            // drawable. If neither applies, mImageResId keeps the previous call's id, which is 0
            // before any call.
            if (imgOption.drawableResId != -1) {
                mImageResId = imgOption.drawableResId;
            } else if (imgOption.mImgType != null) {
                switch (imgOption.mImgType) {
                    case NOT_NETWORK:
                        mImageResId = R.drawable.not_network_loading;
                        break;
                    case NOT_ARTICLE:
                        mImageResId = R.drawable.not_article_loading;
                        break;
                    case DELETE_ARTICLE:
                        mImageResId = R.drawable.delete_article_loading;
                        break;
                    // NOT_FAVORITE and NOT_FOUND use the same drawable. Any type not listed leaves
                    // mImageResId unchanged.
                    case NOT_FAVORITE:
                        mImageResId = R.drawable.not_found_loading;
                        break;
                    case NOT_BLACKLIST:
                        mImageResId = R.drawable.not_blacklist_loading;
                        break;
                    case NOT_LOCATION:
                        mImageResId = R.drawable.not_location_loading;
                        break;
                    case NOT_FOUND:
                        mImageResId = R.drawable.not_found_loading;
                        break;
                    case NO_CONTACT:
                        mImageResId = R.drawable.follow_bg;
                        break;
                }
            }

            mImage.setImageResource(mImageResId);
            // The cast requires the image's parent in no_data_view to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImage.getLayoutParams();
            // A value of zero or more replaces all four margins. For example, 30 gives left 0, top
            // 30, right 0, bottom 0. A negative value keeps the layout's margins.
            if (imgOption.mMarginTop >= 0) {
                params.setMargins(0, imgOption.mMarginTop, 0, 0);
            }

            // Both sizes must be positive. If either is 0 or less, neither is changed.
            if (imgOption.mHeight > 0 && imgOption.mWidth > 0) {
                params.height = imgOption.mHeight;
                params.width = imgOption.mWidth;
            }

            mImage.setLayoutParams(params);
        }
    }

    /**
     * A non-null option whose mButton is null leaves the button exactly as it was, neither shown
     * nor hidden.
     */
    public void setButtonOption(NoDataViewFactory.ButtonOption btnOption) {
        if (btnOption == null) {
            //if button not display view by default, need hide button
            mBtnAction.setVisibility(View.GONE);
            return;
        }

        NoDataViewFactory.ButtonBuilder btnBuilder = btnOption.mButton;
        if (btnBuilder != null) {
            mBtnAction.setOnClickListener(btnBuilder.mListener);
            mBtnAction.setText(btnBuilder.mText);
            mBtnAction.setVisibility(VISIBLE);
            if (btnOption.mBtnTopMargin >= 0) {
                LinearLayout.LayoutParams params = (LayoutParams) mBtnAction.getLayoutParams();
                params.topMargin = btnOption.mBtnTopMargin;
                mBtnAction.setLayoutParams(params);
            }
        }

    }

    /**
     * Clears only the background resource. The image set by setImgOption stays.
     */
    public void onActivityStop() {
        mImage.setBackgroundResource(0);
    }
}
