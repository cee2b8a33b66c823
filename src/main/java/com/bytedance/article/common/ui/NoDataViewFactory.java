/*
 * Builds a NoDataView from three option objects and attaches it to a parent, choosing layout
 * parameters by the parent's type. Callers first create ImgOption, TextOption and ButtonOption
 * through their static build methods, since the constructors are private; ButtonBuilder carries
 * the button label and click listener. createView passes the options to NoDataView.initView, which
 * reads their package-private fields, and numeric fields left at -1 mean "not set" and are skipped
 * there. The returned view is always GONE, so the caller must make it visible when there is no
 * data.
 */
package com.bytedance.article.common.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;

/**
 * 用来生成没有数据的空布局
 */
public class NoDataViewFactory {

    /**
     * @param container 父布局,支持RelativeLayout、LinearLayout和FrameLayout(noDataView默认处于父布局的水平中间位置)
     * @param imgOption 显示的图片
     * @param txtOption 提示语句
     * @param btnOption 按钮点击事件
     */
    public static NoDataView createView(Context context, View container, ImgOption imgOption, TextOption txtOption, ButtonOption btnOption) {
      // Delegates with addAtFirstPosition and isRelativeToParent both false, so the view is
      // appended and only centered horizontally.
      return  createView(context, container,imgOption,txtOption,btnOption,false,false);
    }

    /**
     * @param container 父布局,支持RelativeLayout、LinearLayout和FrameLayout(noDataView默认处于父布局的水平中间位置)
     * @param imgOption 显示的图片
     * @param txtOption 提示语句
     * @param btnOption 按钮点击事件
     * @param isRelativeToParent 是否在父布局中完全居中
     */
    public static NoDataView createView(Context context, View container, ImgOption imgOption, TextOption txtOption, ButtonOption btnOption, boolean isRelativeToParent) {
        // Always appends (addAtFirstPosition false); only the centering mode is chosen by the
        // caller.
        return  createView(context, container,imgOption,txtOption,btnOption,false,isRelativeToParent);
    }

    /**
     * @param container 父布局,支持RelativeLayout、LinearLayout和FrameLayout(noDataView默认处于父布局的水平中间位置)
     * @param imgOption 显示的图片
     * @param txtOption 提示语句
     * @param btnOption 按钮点击事件
     * @param addAtFirstPosition 是否添加到父布局的第一个位置
     * @param isRelativeToParent 是否在父布局中完全居中
     */
    public static NoDataView createView(Context context, View container,
                                        ImgOption imgOption, TextOption txtOption,
                                        ButtonOption btnOption,boolean addAtFirstPosition,boolean isRelativeToParent) {
        NoDataView view = new NoDataView(context);
        // Options are applied before the view is attached; null image or button options hide those
        // parts.
        view.initView(btnOption, imgOption, txtOption);
        // A null container, or one of none of the three handled types, leaves the view unattached.
        // A FrameLayout always receives it at index 0 with default params, whatever
        // addAtFirstPosition says.
        if (container != null) {
            if (container instanceof RelativeLayout) {
                // Horizontal-only mode fills the parent and uses CENTER_HORIZONTAL. Full centering
                // switches to WRAP_CONTENT with CENTER_IN_PARENT, because a child that matches the
                // parent in both directions already covers it and has nowhere to be centered.
                int width = RelativeLayout.LayoutParams.MATCH_PARENT;
                int heigth = RelativeLayout.LayoutParams.MATCH_PARENT;
                if (isRelativeToParent){
                    width=RelativeLayout.LayoutParams.WRAP_CONTENT;
                    heigth=RelativeLayout.LayoutParams.WRAP_CONTENT;
                }
                RelativeLayout.LayoutParams layoutParams = new  RelativeLayout.LayoutParams(width, heigth);
                int rule=RelativeLayout.CENTER_HORIZONTAL;
                if (isRelativeToParent){
                    rule=RelativeLayout.CENTER_IN_PARENT;
                }
                layoutParams.addRule(rule);
                if (addAtFirstPosition){
                    ((RelativeLayout) container).addView(view,0,layoutParams);
                }else{
                    ((RelativeLayout) container).addView(view, layoutParams);
                }
            } else if (container instanceof LinearLayout) {

                // addView without params gives the child default LinearLayout.LayoutParams from
                // the container, so the view is added first and those params are then read back,
                // cast and given a gravity.
                if (addAtFirstPosition){
                    ((LinearLayout) container).addView(view,0);
                }else{
                    ((LinearLayout) container).addView(view);
                }

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                int rule= Gravity.CENTER_HORIZONTAL;
                if (isRelativeToParent){
                    rule=Gravity.CENTER;
                }
                layoutParams.gravity=rule;
                view.setLayoutParams(layoutParams);
            } else if (container instanceof FrameLayout) {
                ((FrameLayout) container).addView(view,0);
            }
        }
        // Hidden even when attached; showing it is left to the caller.
        view.setVisibility(View.GONE);
        return view;
    }

    /**
     * Label and optional listener for the action button. The one-argument constructor leaves the
     * listener null, and NoDataView passes it unchanged to setOnClickListener.
     */
    public static class ButtonBuilder {
        String mText;
        View.OnClickListener mListener;

        public ButtonBuilder(String text) {
            mText = text;
        }

        public ButtonBuilder(String text, View.OnClickListener listener) {
            mText = text;
            mListener = listener;
        }
    }

    public static class ButtonOption {
        ButtonBuilder mButton;
        /**
         * -1 keeps the layout's top margin; any value >= 0, including 0, replaces it.
         */
        int mBtnTopMargin = -1;

        private ButtonOption() {
        }

        public static ButtonOption build(ButtonBuilder button) {
            ButtonOption option = new ButtonOption();
            option.mButton = button;
            return option;
        }

        public static ButtonOption build(ButtonBuilder button, int mBtnTopMargin) {
            ButtonOption option = new ButtonOption();
            option.mButton = button;
            option.mBtnTopMargin = mBtnTopMargin;
            return option;
        }
    }

    public static class ImgOption {
        /**
         * Defaults are type NOT_FOUND and no explicit id. An option built from a drawable id
         * therefore still carries NOT_FOUND, but the id is checked first and the type is ignored.
         */
        ImgType mImgType = ImgType.NOT_FOUND;
        @DrawableRes
        int drawableResId = -1;
        /**
         * -1 skips the top margin; height and width are applied only when both are above 0.
         */
        int mMarginTop = -1;
        int mHeight = -1;
        int mWidth = -1;

        private ImgOption() {
        }

        public static ImgOption build(ImgType imgType, int marginTop) {
            ImgOption option = new ImgOption();
            option.mImgType = imgType;
            option.mMarginTop = marginTop;
            return option;
        }

        public static ImgOption build(ImgType imgType, int marginTop, int height, int width) {
            ImgOption option = new ImgOption();
            option.mImgType = imgType;
            option.mMarginTop = marginTop;
            option.mHeight = height;
            option.mWidth = width;
            return option;
        }

        public static ImgOption build(ImgType imgType) {
            ImgOption option = new ImgOption();
            option.mImgType = imgType;
            return option;
        }

        /**
         * Passing -1 as the id makes NoDataView fall back to the default type; e.g. build(-1, 10)
         * shows not_found_loading with a top margin of 10.
         */
        public static ImgOption build(@DrawableRes int drawableResId, int marginTop) {
            ImgOption option = new ImgOption();
            option.drawableResId = drawableResId;
            option.mMarginTop = marginTop;
            return option;
        }
    }

    public static class TextOption {
        String mTitle;
        String mSubTitle;
        int mTitleTopMargin = -1;

        private TextOption() {
        }

        /**
         * The string is resolved immediately through the application context, so the option holds
         * a plain String and no reference to the given context.
         */
        public static TextOption buildWithMargin(Context context, int tip, int marginTop) {
            TextOption option = new TextOption();
            option.mTitle = context.getApplicationContext().getResources().getString(tip);
            option.mTitleTopMargin = marginTop;
            return option;
        }

        public static TextOption build(Context context, int tip) {
            return build(context.getApplicationContext().getResources().getString(tip));
        }

        /**
         * Title comes from bctip and subtitle from sctip; getString throws
         * Resources.NotFoundException if either id is missing.
         */
        public static TextOption build(Context context, int bctip, int sctip) {
            return build(context.getApplicationContext().getResources().getString(bctip),
                    context.getApplicationContext().getResources().getString(sctip));
        }

        public static TextOption build(String text) {
            TextOption option = new TextOption();
            option.mTitle = text;
            return option;
        }

        /**
         * Either string may be null or empty; NoDataView then hides that tip line.
         */
        public static TextOption build(String text, String subText) {
            TextOption option = new TextOption();
            option.mTitle = text;
            option.mSubTitle = subText;
            return option;
        }
    }

    /**
     * Each value is mapped to one drawable in NoDataView.setImgOption; NOT_FAVORITE and NOT_FOUND
     * map to the same drawable.
     */
    public enum ImgType {
        NOT_NETWORK,
        NOT_ARTICLE,
        DELETE_ARTICLE,//用户删除贴图片
        NOT_FAVORITE,//没有收藏
        NOT_BLACKLIST,//没有黑名单
        NOT_LOCATION,//没有位置信息的图片
        NOT_FOUND,//大部分默认显示
        NO_CONTACT,//没有推荐关注的用户
    }
}
