/*
 * Styles small feed label TextViews and source icon backgrounds. setLabel either hides an empty
 * label or sets its text, builds a GradientDrawable background, strokes it and colors the text
 * from getLabelColor, then sets the corner radius. setSourceIconBgColor fills an existing gradient
 * background from a style code, and setCount shows a formatted count.
 */
package com.ss.android.article.base.feature.feed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.uiview.R;

public class LabelUtils {

    /**
     * Label action codes read by getLabelColor; LABEL_NONE, LABEL_DINGYUE and any unlisted code
     * fall through to the default color.
     */
    public static final int LABEL_NONE = 0;
    public static final int LABEL_ZHUANTI = 1;
    public static final int LABEL_YAOWEN = 2;
    public static final int LABEL_TUIGUANG = 3;

    public static final int LABEL_MANHUA = 4;
    public static final int LABEL_DUANZI = 5;
    public static final int LABEL_GIF = 6;
    public static final int LABEL_DIFANG = 7;
    public static final int LABEL_MEITU = 8;
    public static final int LABEL_DINGYUE = 9;
    public static final int LABEL_RE = 10;
    public static final int LABEL_JIAN = 11;
    public static final int LABEL_SHOUCHANG = 12;
    public static final int LABEL_WENDA = 13;

    /* label end */

    private static final int SOURCE_ICON_BG_STYLE_RED = 1;
    /**
     * Source icon style codes for setSourceIconBgColor; any value other than 2 to 6 gets the red
     * color.
     */
    private static final int SOURCE_ICON_BG_STYLE_BLUE = 2;
    private static final int SOURCE_ICON_BG_STYLE_GREY = 3;
    private static final int SOURCE_ICON_BG_STYLE_VIOLET = 4;
    private static final int SOURCE_ICON_BG_STYLE_GREEN = 5;
    private static final int SOURCE_ICON_BG_STYLE_ORANGE = 6;

    public static void setLabel(Context context, TextView labelTv, int labelAction, String labelText) {
        // Short form with label_bg as the fallback background and a corner radius of 0.
        setLabel(context, labelTv, labelAction, labelText, R.drawable.label_bg);
    }

    /**
     * Empty or null text makes the view GONE and leaves everything else untouched. labelBgId is
     * only read when the view has no GradientDrawable background, and it must resolve to a
     * GradientDrawable because it is cast to one.
     */
    public static void setLabel(Context context, TextView labelTv, int labelAction, int radius, String labelText, int labelBgId) {
        if (StringUtils.isEmpty(labelText)) {
            UIUtils.setViewVisibility(labelTv, View.GONE);
        } else {

            labelTv.setText(labelText);

            Drawable labelBg = labelTv.getBackground();
            GradientDrawable backgroundDrawable = null;

            if (labelBg != null && labelBg instanceof GradientDrawable) {
                // mutate() is used so that the color, stroke and radius changes below do not
                // spread to other views sharing the same drawable state.
                backgroundDrawable = (GradientDrawable) labelBg.mutate();
            } else {
                Resources res = context.getResources();
                backgroundDrawable = (GradientDrawable) ViewUtils.getDrawable(res, labelBgId).mutate();
            }

            // The outline and the text both take the color from getLabelColor, so they always
            // match for a given label action.
            applyLabelBackgroundStyle(context, labelAction, backgroundDrawable);
            int color = getLabelColor(context, labelAction);

            UIUtils.setViewBackgroundWithPadding(labelTv, backgroundDrawable);
            labelTv.setTextColor(color);
            UIUtils.setViewVisibility(labelTv, View.VISIBLE);
            // The radius is set after the drawable is attached; it changes the same object, so the
            // view shows the new corners.
            setBgRadius(context, backgroundDrawable, radius);
        }
    }

    public static void setLabel(Context context, TextView labelTv, int labelAction, String labelText, int labelBgId) {
        setLabel(context, labelTv, labelAction, 0, labelText, labelBgId);
    }

    /**
     * Clears the fill to color 0, which is transparent, and draws an outline in the label color.
     * The outline width is 0.5 dp converted to pixels and truncated to int.
     */
    public static void applyLabelBackgroundStyle(Context context, int labelAction, GradientDrawable backgroundDrawable) {
        if (backgroundDrawable == null || context == null) {
            Logger.alertErrorInfo("backgroundDrawable or context is null!!!");
        }

        int color = getLabelColor(context, labelAction);
        int lineWidth = (int) UIUtils.dip2Px(context, 0.5f);

        backgroundDrawable.setColor(0);
        backgroundDrawable.setStroke(lineWidth, color);
    }

    public static int getLabelColor(Context context, int labelAction) {
        if (context == null) {
            Logger.alertErrorInfo("context is null!!!");
            // Returns 0 for a null context, so callers get a transparent color instead of a
            // resource lookup.
            return 0;
        }

        int labelBgResId;

        // Several actions share colors. LABEL_TUIGUANG uses the gif color, and LABEL_RE,
        // LABEL_JIAN and LABEL_SHOUCHANG use the zhuanti color. The resource named
        // label_bg_tuiguang is used only by the default case.
        switch (labelAction) {
            case LabelUtils.LABEL_MANHUA:
                labelBgResId = R.color.label_bg_manhua;
                break;
            case LabelUtils.LABEL_DUANZI:
                labelBgResId = R.color.label_bg_duanzi;
                break;
            case LabelUtils.LABEL_GIF:
                labelBgResId = R.color.label_bg_gif;
                break;
            case LabelUtils.LABEL_MEITU:
                labelBgResId = R.color.label_bg_meitu;
                break;
            case LabelUtils.LABEL_DIFANG:
                labelBgResId = R.color.label_bg_difang;
                break;
            case LabelUtils.LABEL_ZHUANTI:
                labelBgResId = R.color.label_bg_zhuanti;
                break;
            case LabelUtils.LABEL_YAOWEN:
                labelBgResId = R.color.label_bg_yaowen;
                break;
            case LabelUtils.LABEL_TUIGUANG:
                labelBgResId = R.color.label_bg_gif;
                break;
            case LabelUtils.LABEL_RE:
                labelBgResId = R.color.label_bg_zhuanti;
                break;
            case LabelUtils.LABEL_JIAN:
                labelBgResId = R.color.label_bg_zhuanti;
                break;
            case LabelUtils.LABEL_SHOUCHANG:
                labelBgResId = R.color.label_bg_zhuanti;
                break;
            case LabelUtils.LABEL_WENDA:
                labelBgResId = R.color.ssxinzi4;
                break;
            default:
                labelBgResId = R.color.label_bg_tuiguang;
                break;
        }

        return context.getResources().getColor(labelBgResId);
    }

    public static void setBgRadius(Context context, GradientDrawable backgroundDrawable, int radius) {
        if (backgroundDrawable == null || context == null || radius < 0) {
            Logger.alertErrorInfo("backgroundDrawable or context is null, or label less than 0!!!");
        }
        // The radius is given in dp and truncated to whole pixels; a radius of 0 gives square
        // corners.
        backgroundDrawable.setCornerRadius((int) UIUtils.dip2Px(context, radius));
    }

    public static void setCount(TextView primaryTextView, int count) {
        // The raw count is not shown directly; ViewUtils.getDisplayCount formats it first.
        primaryTextView.setText(ViewUtils.getDisplayCount(count));
    }

    public static void setSourceIconBgColor(TextView view, int style) {
        int color;
        switch (style) {
            case SOURCE_ICON_BG_STYLE_BLUE:
                color = R.color.source_icon_color_style_blue;
                break;
            case SOURCE_ICON_BG_STYLE_GREY:
                color = R.color.source_icon_color_style_grey;
                break;
            case SOURCE_ICON_BG_STYLE_VIOLET:
                color = R.color.source_icon_color_style_violet;
                break;
            case SOURCE_ICON_BG_STYLE_GREEN:
                color = R.color.source_icon_color_style_green;
                break;
            case SOURCE_ICON_BG_STYLE_ORANGE:
                color = R.color.source_icon_color_style_orange;
                break;
            case SOURCE_ICON_BG_STYLE_RED:
            default:
                color = R.color.source_icon_color_style_red;
        }

        // The view is only recolored when its background is already a GradientDrawable; any other
        // background leaves it unchanged.
        if (view.getBackground() instanceof GradientDrawable)
            ((GradientDrawable) view.getBackground()).setColor(view.getContext().getResources().getColor(color));
    }

}
