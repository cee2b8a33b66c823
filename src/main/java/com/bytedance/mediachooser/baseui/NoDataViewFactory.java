/*
 * Builds the empty-state NoDataView for the media chooser and the option holders that describe it.
 * createView hands the options to the view, attaches it to a RelativeLayout, LinearLayout or
 * FrameLayout container, and returns it hidden, so the caller shows it when there is nothing to
 * list. The option classes are plain holders whose build methods set one field each. Their fields
 * are package-private, so NoDataView, which is in the same package, reads them directly.
 */
package com.bytedance.mediachooser.baseui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The article module's NoDataViewFactory for this module's NoDataView: the image types are the
 * article factory's, the options carry what NoDataView reads.
 */
public class NoDataViewFactory extends com.bytedance.article.common.ui.NoDataViewFactory {

    /**
     * A hidden NoDataView, added to the container when it is a RelativeLayout (centred
     * horizontally), LinearLayout or FrameLayout.
     */
    public static NoDataView createView(Context context, View container, ImgOption imgOption, TextOption txtOption, ButtonOption btnOption) {
        NoDataView view = new NoDataView(context);
        // The options are applied before the view is attached or hidden.
        view.initView(btnOption, imgOption, txtOption);
        if (container instanceof RelativeLayout) {
            // Fills the RelativeLayout in both directions, and the rule also centres it
            // horizontally.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ((RelativeLayout) container).addView(view, params);
        } else if (container instanceof LinearLayout || container instanceof FrameLayout) {
            ((ViewGroup) container).addView(view);
        }
        // For a container of any other type, the view is returned without a parent, and the caller
        // has to add it.
        view.setVisibility(View.GONE);
        return view;
    }

    public static class ButtonBuilder {
        String mText;
        View.OnClickListener mListener;

        public ButtonBuilder(String text, View.OnClickListener listener) {
            mText = text;
            mListener = listener;
        }
    }

    public static class ButtonOption {
        ButtonBuilder mButton;
        /**
         * Stays at -1 unless it is set from within this package, because build only sets the
         * button.
         */
        int mBtnTopMargin = -1;

        public static ButtonOption build(ButtonBuilder button) {
            ButtonOption option = new ButtonOption();
            option.mButton = button;
            return option;
        }
    }

    public static class ImgOption {
        ImgType mImgType;
        /**
         * The drawable, margin and size start at -1, and build sets only the image type.
         */
        int drawableResId = -1;
        int mMarginTop = -1;
        int mHeight = -1;
        int mWidth = -1;

        public static ImgOption build(ImgType imgType) {
            ImgOption option = new ImgOption();
            option.mImgType = imgType;
            return option;
        }
    }

    public static class TextOption {
        String mTitle;
        String mSubTitle;

        /**
         * Only the title is set here, and the subtitle stays null.
         */
        public static TextOption build(String text) {
            TextOption option = new TextOption();
            option.mTitle = text;
            return option;
        }
    }
}
