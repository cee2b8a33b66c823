/*
 * Hosts one state view at a time: an empty-data view, a no-network view, an error view or a
 * loading view. Each show method first calls dismiss, which stops the loading animation and
 * removes every child. It then lazily creates or reuses the matching cached view, configures it
 * and adds it. The three NoDataView instances are cached separately. onTrimMemory notifies each of
 * them before the layout is cleared.
 */
package com.bytedance.article.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.uiview.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UgcCommonWarningView extends RelativeLayout {
    public static final int LOADING = 0;
    public static final int SUCCESS = 1;
    public static final int EMPTY = 2;
    public static final int ERROR = 3;
    //empty
    private NoDataView noDataView;
    //no network
    private NoDataView networkError;
    //error
    private NoDataView errorView;
    //loading or slogan
    private LoadingFlashView loadingFlashView;

    private String warningStr; // 提示语
    private String errorStr; // 提示语

    @Retention(RetentionPolicy.SOURCE)
    public @interface WarningState {

    }

    public UgcCommonWarningView(Context context) {
        super(context);
    }

    public UgcCommonWarningView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UgcCommonWarningView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void showCustomNoDataView(String warningStr, String content, int topMargin,
            String btnStr, int btnMargin, View.OnClickListener mListener) {
        // Must precede addView: a cached view may still be attached from an earlier call, and
        // adding a view that already has a parent throws.
        dismiss();
        if (noDataView == null) {
            noDataView = new NoDataView(getContext());
        }

        NoDataViewFactory.ButtonOption layoutBuilder = null;
        // When StringUtils.isEmpty reports btnStr empty, no button option is built, so btnMargin
        // and mListener are not used.
        if (!StringUtils.isEmpty(btnStr)) {
            layoutBuilder = NoDataViewFactory.ButtonOption.build(
                    new NoDataViewFactory.ButtonBuilder(btnStr, mListener), btnMargin);
        }
        noDataView.initView(layoutBuilder,
                NoDataViewFactory.ImgOption.build(NoDataViewFactory.ImgType.NOT_FOUND, topMargin),
                NoDataViewFactory.TextOption.build(warningStr, content));

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        // dismiss has emptied the layout, so this view is the only child.
        addView(noDataView, 0, params);
    }

    /**
     * Same flow as showCustomNoDataView, but uses its own cached networkError view and the
     * NOT_NETWORK image type.
     */
    private void showCustomNetworkWarningView(String warningStr, String content, int topMargin,
            String btnStr, int btnMargin, View.OnClickListener mListener) {
        dismiss();
        if (networkError == null) {
            networkError = new NoDataView(getContext());
        }
        NoDataViewFactory.ButtonOption layoutBuilder = null;
        if (!StringUtils.isEmpty(btnStr)) {
            layoutBuilder = NoDataViewFactory.ButtonOption.build(
                    new NoDataViewFactory.ButtonBuilder(btnStr, mListener), btnMargin);
        }
        networkError.initView(layoutBuilder,
                NoDataViewFactory.ImgOption.build(NoDataViewFactory.ImgType.NOT_NETWORK, topMargin),
                NoDataViewFactory.TextOption.build(warningStr, content));

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(networkError, params);
    }

    /**
     * 自定义错误视图
     *
     * @param title 错误内容文字
     * @param btnStr 按钮文字
     * @param imgResId 显示的图片资源
     * @param mListener 重新加载点击
     */
    public void showCustomWarningView(String title, String content, String btnStr, int btnMargin,
            @DrawableRes int imgResId, View.OnClickListener mListener) {
        dismiss();
        if (errorView == null) {
            errorView = new NoDataView(getContext());
        }
        NoDataViewFactory.ButtonOption layoutBuilder = null;
        if (!StringUtils.isEmpty(btnStr)) {
            layoutBuilder = NoDataViewFactory.ButtonOption.build(
                    new NoDataViewFactory.ButtonBuilder(btnStr, mListener), btnMargin);
        }
        // The image comes from the caller's resource id with a zero margin, unlike the fixed image
        // types used for the empty and network states.
        errorView.initView(layoutBuilder, NoDataViewFactory.ImgOption.build(imgResId, 0),
                NoDataViewFactory.TextOption.build(title, content));
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(errorView, 0, params);
    }


    /**
     * 自定义错误视图，注：不包含错误内容文字
     *
     * @param btnStr 按钮文字
     * @param imgResId 显示的图片资源
     * @param mListener 重新加载点击
     */
    public void showCustomWarningView(String title, String btnStr, @DrawableRes int imgResId,
            View.OnClickListener mListener) {
        // Delegates with empty content and a 20 dp button margin (40 px at density 2.0).
        showCustomWarningView(title, "", btnStr,
                (int) UIUtils.dip2Px(getContext(), 20), imgResId, mListener);
    }

    /**
     * 自定义错误视图，注：不包含错误内容文字
     *
     * @param btnStr 按钮文字
     * @param mListener 重新加载点击
     */
    public void showCustomWarningView(String title, String btnStr,
            View.OnClickListener mListener) {
        dismiss();
        if (errorView == null) {
            errorView = new NoDataView(getContext());
        }
        NoDataViewFactory.ButtonOption layoutBuilder = null;
        if (!StringUtils.isEmpty(btnStr)) {
            layoutBuilder = NoDataViewFactory.ButtonOption.build(
                    new NoDataViewFactory.ButtonBuilder(btnStr, mListener),
                    (int) UIUtils.dip2Px(getContext(), 20));
        }
        // A null image option, so this variant shows text and an optional button only.
        errorView.initView(layoutBuilder, null,
                NoDataViewFactory.TextOption.build(title, ""));
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(errorView, 0, params);
    }

    /**
     * 自定义错误视图，注：仅包含错误内容文字
     */
    public void showTextWarning(String warningStr) {
        dismiss();
        if (errorView == null) {
            errorView = new NoDataView(getContext());
        }
        // Neither button nor image: only the text option is passed.
        errorView.initView(null, null, NoDataViewFactory.TextOption.build(warningStr, ""));
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(errorView, 0, params);
    }

    public void updateCustomWarningView(NoDataViewFactory.ButtonOption btnLayout,
            NoDataViewFactory.ImgOption imgLayout, NoDataViewFactory.TextOption textLayout) {
        // Acts only on an error view that exists and is visible, otherwise nothing happens.
        // btnLayout must not be null because its margin is read unconditionally; a zero margin is
        // overwritten in the caller's object with 20 dp before initView.
        if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
            if (btnLayout.mBtnTopMargin == 0) {
                btnLayout.mBtnTopMargin = (int) UIUtils.dip2Px(getContext(), 20);
            }
            errorView.initView(btnLayout, imgLayout, textLayout);
        }
    }

    /**
     * 显示无数据页面
     */
    public void showNoData(String warningStr) {
        showCustomNoDataView(warningStr, "", 0, "",
                (int) UIUtils.dip2Px(getContext(), 20), null);
    }

    /**
     * 显示无数据页面
     *
     * @param warningStrId warningStr string Id
     */
    public void showNoData(@StringRes int warningStrId) {
        // The id is resolved before delegating; an unknown id makes getString throw
        // Resources.NotFoundException.
        showCustomNoDataView(getContext().getString(warningStrId), "", 0, "",
                (int) UIUtils.dip2Px(getContext(), 20), null);
    }

    /**
     * 显示无网络页面
     *
     * @param btnStr 按钮文字
     * @param mListener 重新加载点击
     */
    public void showNetworkError(String warning, @Nullable String btnStr,
            @Nullable View.OnClickListener mListener) {
        // btnStr may be null; whether a button appears is then decided by the StringUtils.isEmpty
        // check in showCustomNetworkWarningView.
        showCustomNetworkWarningView(warning,
                "", 0, btnStr, (int) UIUtils.dip2Px(getContext(), 20), mListener);
    }

    /**
     * 显示无网络页面，多语言支持
     *
     * @param warningId 无网络提醒文字Id
     * @param btnStrId 按钮文字Id
     * @param mListener 重新加载点击
     */
    public void showNetworkError(@StringRes int warningId, @StringRes int btnStrId,
            @Nullable View.OnClickListener mListener) {
        showCustomNetworkWarningView(getContext().getString(warningId),
                "", 0, getContext().getString(btnStrId), (int) UIUtils.dip2Px(getContext(), 20),
                mListener);
    }

    /**
     * @param sloganResId 选择显示的图片显示内容
     * @param enableAnimation 是否开启选中动画
     */
    public void showLoading(@DrawableRes int sloganResId, boolean enableAnimation) {
        dismiss();
        if (loadingFlashView == null) {
            // One LoadingFlashView is reused. Its image and flags are set before it is added, and
            // it is requested at MATCH_PARENT in both dimensions.
            loadingFlashView = new LoadingFlashView(getContext());
        }
        loadingFlashView.setLoadingImageRes(sloganResId);
        loadingFlashView.enableAnim(enableAnimation);
        loadingFlashView.setIsViewValid(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(loadingFlashView, params);
    }

    /**
     * 默认展示加载动画
     *
     * @param enableAnimation 是否开启选中动画
     */
    public void showLoading(boolean enableAnimation) {
        // The two-argument overload only passes the flag to enableAnim, so the animation is
        // started here afterwards through ensureAnim.
        showLoading(R.drawable.details_slogan, enableAnimation);
        if (enableAnimation) {
            startLoadingAnim();
        }
    }

    public void dismiss() {
        // Stops the animation before removal, and the loading view instance is kept for reuse.
        stopLoadingAnim();
        removeAllViews();
    }

    public void onTrimMemory() {
        // Only NoDataViews that were created get onActivityStop, because the helper skips null
        // ones; the layout is emptied afterwards.
        callNoDataViewActivityStop(noDataView);
        callNoDataViewActivityStop(networkError);
        callNoDataViewActivityStop(errorView);
        dismiss();
    }

    private void startLoadingAnim() {
        if (loadingFlashView != null) {
            loadingFlashView.ensureAnim();
        }
    }

    private void stopLoadingAnim() {
        if (loadingFlashView != null) {
            loadingFlashView.stopAnim();
        }
    }

    private void callNoDataViewActivityStop(NoDataView noDataView) {
        if (noDataView != null) {
            noDataView.onActivityStop();
        }
    }

    public void setWarningStr(String warningStr) {
        this.warningStr = warningStr;
    }

    public String getErrorStr() {
        return errorStr;
    }

    public void setErrorStr(String errorStr) {
        this.errorStr = errorStr;
    }

    public String getWarningStr() {
        return warningStr;
    }
}
