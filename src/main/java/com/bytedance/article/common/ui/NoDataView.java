/*
 * Shows an empty-state panel made of an image, a large and a small tip line, and an action button,
 * all inflated from one layout into this LinearLayout. NoDataViewFactory builds it and calls
 * initView, which passes the three option objects to setButtonOption, setImgOption and
 * setTextOption in that order. Each setter can also be called alone later to change one part. The
 * child view fields are looked up once in init, and every other method reads them, so init must
 * run in every constructor.
 */
package com.bytedance.article.common.ui;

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
import com.ss.android.uiview.R;

public class NoDataView extends LinearLayout {
    private TextView mBtnAction;
    private ImageView mImage;
    private TextView mTipBig;
    private TextView mTipSmall;
    private View mRootView;

    /**
     * Last drawable id given to the image. It persists across setImgOption calls, so an option
     * with neither an explicit id nor a type shows the previously stored id again (0 before any
     * was set).
     */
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
        // With a non-null root, inflate attaches the layout to this view and returns this view
        // itself, so mRootView is the NoDataView and the findViewById calls search its new
        // children.
        mRootView = LayoutInflater.from(context).inflate(R.layout.no_data_view, this);
        mImage = mRootView.findViewById(R.id.iv_no_data_img);
        mTipBig=mRootView.findViewById(R.id.tv_no_data_tip_big);
        mTipSmall=mRootView.findViewById(R.id.tv_no_data_tip_small);
        mBtnAction =mRootView.findViewById(R.id.btn_no_data_action);
    }

    public void initView(NoDataViewFactory.ButtonOption buttonOption, NoDataViewFactory.ImgOption imgOption, NoDataViewFactory.TextOption textOption){
         this.setButtonOption(buttonOption);
          this.setImgOption(imgOption);
         this.setTextOption(textOption);
    }

    public void onDayNightModeChanged() {
        // Re-reads the button's text color list and background drawable from resources so they
        // follow the current resource configuration; the image and tip lines are not touched.
        if(mBtnAction != null) {
            mBtnAction.setTextColor(this.getContext().getResources().getColorStateList(
                    R.color.ssxinzi6_selector));
            UIUtils.setViewBackgroundWithPadding(mBtnAction, 
                    this.getContext().getResources().getDrawable(R.drawable.btn_no_data_action));
        }
    }

    /**
     * 设置button的字体颜色和背景
     * text 字体颜色
     * bg   button的背景资源id
     */
    public void setBtnActionColor(ColorStateList text, int bg) {
        try {
            mBtnAction.setTextColor(text);
            UIUtils.setViewBackgroundWithPadding(mBtnAction, bg);
        } catch (Exception e){
        }
    }

    public void  setTextOption(NoDataViewFactory.TextOption textOption){
        // A null option leaves both tips as they were, unlike the image and button setters, which
        // hide their view on null.
        if(textOption==null)return;

        // A null or empty title hides the big tip with GONE so it takes no space; the subtitle
        // below follows the same rule independently.
        if (!TextUtils.isEmpty(textOption.mTitle)) {
            mTipBig.setText(textOption.mTitle);
            mTipBig.setVisibility(VISIBLE);
        }else {
            mTipBig.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(textOption.mSubTitle)) {
            mTipSmall.setText(textOption.mSubTitle);
            mTipSmall.setVisibility(VISIBLE);
        }else {
            mTipSmall.setVisibility(GONE);
        }

    }
    public void setImgOption(NoDataViewFactory.ImgOption imgOption) {
        if(imgOption == null) {
            mImage.setVisibility(GONE);
            return;
        }
        mImage.setVisibility(VISIBLE);

        // An explicit drawable id wins over the type, and -1 is its "not set" value, so options
        // built from an ImgType fall through to the switch. For example build(NOT_FAVORITE) leaves
        // drawableResId at -1 and picks not_found_loading, the same image as NOT_FOUND.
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
        LayoutParams layoutParams = (LayoutParams) mImage.getLayoutParams();
        // setMargins also sets left, right and bottom to 0. A marginTop of 0 is applied, while the
        // default -1 keeps the margins from the layout.
        if (imgOption.mMarginTop >= 0) {
            layoutParams.setMargins(0, imgOption.mMarginTop, 0, 0);
        }
        // Size is overridden only when both dimensions are positive; e.g. height 200 with width -1
        // keeps the inflated size.
        if (imgOption.mHeight > 0 && imgOption.mWidth > 0) {
            layoutParams.height = imgOption.mHeight;
            layoutParams.width = imgOption.mWidth;
        }
        mImage.setLayoutParams(layoutParams);
    }
    public void setButtonOption(NoDataViewFactory.ButtonOption buttonOption) {

        // Null hides the button, but an option whose ButtonBuilder is null leaves the button in
        // whatever state it already had.
        if(buttonOption == null) {
            mBtnAction.setVisibility(GONE);
            return;
        }
        NoDataViewFactory.ButtonBuilder button = buttonOption.mButton;
        if (button != null) {
            mBtnAction.setOnClickListener(button.mListener);
            mBtnAction.setText(button.mText);
            mBtnAction.setVisibility(VISIBLE);
            // Only topMargin is replaced; the other margins from the layout stay.
            if (buttonOption.mBtnTopMargin >= 0) {
                LayoutParams params = (LayoutParams) mBtnAction.getLayoutParams();
                params.topMargin = buttonOption.mBtnTopMargin;
                mBtnAction.setLayoutParams(params);
            }
        }
    }

    public void onActivityStop() {
        // Removes only the image's background; the drawable set by setImageResource stays.
        mImage.setBackgroundResource(0);
    }
}
