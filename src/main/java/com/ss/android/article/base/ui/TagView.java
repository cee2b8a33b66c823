/*
 * Draws a small rounded badge holding a count or a short text, sized from dp constants and colored
 * from resources chosen by a tag type. setNumber, setNewNumber and setDrawText set the text.
 * updateTagSize then picks the badge width from the text's length and first character, rebuilds
 * the background rectangles and sets the text position. tryRefreshTheme then re-reads the colors
 * and redraws. The white style adds a 1dp outline around the fill, and measuring and drawing add
 * strokeSize on every side.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.uiview.R;

/**
 * 圆圈Tag
 */
public class TagView extends View {

    public int bgColor = 0;
    public int fontColor = 0;
    /**
     * 背景
     */
    public RectF bgRect;
    /**
     * Outline color and width. The outline is drawn only in the white style, and strokeSize stays
     * 0 until setTagType selects that style.
     */
    protected int bgStrokeColor;
    protected int strokeSize;
    /**
     * bgRect grown by strokeSize on each side, so it covers the view from 0,0.
     */
    protected RectF strokeRect = new RectF();
    public int bgColorRes = R.color.ssxinmian7; // 背景颜色
    public int fontColorRes = R.color.ssxinzi7; // 字体颜色
    int fontColorResSelected = R.color.ssxinzi12; // 内部字体颜色
    int bgStrokeColorRes = R.color.ssxinmian20;
    public static final int TYPE_BIAO_JI_4 = 4;
    public static final int TYPE_BIAO_JI_WHITE_STYLE = -1;
    /**
     * The current type, one of the TYPE_BIAO_JI_ constants once set through setTagType.
     */
    protected int biaojiStyle;
    /**
     * Empty until a setter runs. updateTagSize and onDraw both return early while it is empty, so
     * bgRect stays null and nothing is drawn.
     */
    protected String drawText = "";
    public static final int TYPE_BIAO_JI_3 = 3;
    public float tag_width = 0; // 标记宽
    public float tag_height = 0; // 标记高
    public float tag_radius = 0; // 标记圆角
    /**
     * The width fields are pixel values filled in init from dp. tag_one_num_width also serves as
     * the height of the badge.
     */
    public float tag_one_num_width = 0; // 单数宽         1位
    public float tag_two_num_width = 0; // 单数宽         2位
    public float tag_three_num_width = 0; // 单数宽        3位
    public float tag_three_letter_width = 0; // 单数宽   字母
    public float tag_ellipsis_letter_width = 0; // 单数宽
    public float draw_text_x = 0; // 文字basex
    public float draw_text_y = 0; // 文字basey
    public float fontSize; // 字体大小
    protected Paint bgPaint;
    protected Paint fontPaint;
    Context context;
    Resources res;

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Unknown types are ignored and the previous colors stay.
     */
    public void setTagType(int type) {
        if (!isValidType(type)) {
            return;
        }
        biaojiStyle = type;
        switch (type) {
            case TYPE_BIAO_JI_3:
                bgColor = res.getColor(bgColorRes);
                fontColor = res.getColor(fontColorRes);
                break;
            case TYPE_BIAO_JI_4:
                bgColor = res.getColor(R.color.ssxinmian4);
                fontColor = res.getColor(R.color.ssxinzi4);
                break;
            case TYPE_BIAO_JI_WHITE_STYLE:
                bgColor = res.getColor(bgColorRes);
                fontColor = res.getColor(fontColorResSelected);
                bgStrokeColor = res.getColor(bgStrokeColorRes);
                // Only this style sets a stroke: 1dp, for example 3px at density 3, added around
                // each side of the fill.
                strokeSize = (int) UIUtils.dip2Px(getContext(), 1);
                break;
            default:
                break;
        }
        bgPaint.setColor(bgColor);
        fontPaint.setColor(fontColor);
    }

    public void setNumber(int num) {

        // Counts above 99 become the digit-led text 99+, which updateTagSize sizes as a
        // three-digit number. Zero and negative counts show 0.
        if (num <= 0) {
            drawText = "0";
        } else if (num > 0 && num < 100) {
            drawText = num + "";
        } else {
            drawText = "99+";
        }
        updateTagSize();
        requestLayout();
        tryRefreshTheme();
    }

    public void setNewNumber(int num) {

        if (num <= 0) {
            drawText = "0";
        } else if (num > 0 && num < 100) {
            drawText = num + "";
        } else {
            // Counts above 99 show this string resource. updateTagSize recognizes it by comparing
            // against the same resource.
            drawText = res.getString(R.string.ellipsis_tips);
        }
        updateTagSize();
        requestLayout();
        tryRefreshTheme();
    }

    public void setDrawText(String drawText) {
        // Only three-character texts are accepted. Anything else is ignored and the previous text
        // stays.
        if (drawText == null || drawText.length() != 3) {
            return;
        }
        this.drawText = drawText;
        updateTagSize();
        requestLayout();
        tryRefreshTheme();
    }


    public void updateTagSize() {
        if (TextUtils.isEmpty(drawText))
            return;

        // 如果首位是字母,表示3个字符的特殊文本
        if (Character.isDigit(drawText.charAt(0))) {

            // Digit-led text is sized by length: 7 uses 14dp, 42 uses 20dp and 99+ uses 24dp.
            final int len = drawText.length();
            switch (len) {
                case 1: // 当数字是一位时候
                    tag_width = tag_one_num_width;
                    break;
                case 2: // 当数字是两位时候
                    tag_width = tag_two_num_width;
                    break;
                default:
                    tag_width = tag_three_num_width;
                    break;
            }
        } else if (drawText.length() == 3) {
            // Any other three-character text, such as one from setDrawText, gets the 30dp width.
            tag_width = tag_three_letter_width;
        } else {
            if (this.res.getString(R.string.ellipsis_tips).equals(drawText)) {
                tag_width = tag_ellipsis_letter_width;
            } else {
                tag_width = 0;
            }
        }

        // The height equals the one-digit width, so a single digit gets a circle and longer texts
        // get a pill with fully rounded ends.
        tag_height = tag_one_num_width;
        tag_radius = tag_height / 2;

        // Offset by strokeSize so the white-style outline fits inside the view's measured bounds.
        bgRect = new RectF(strokeSize, strokeSize, tag_width + strokeSize, tag_height + strokeSize);
        if (biaojiStyle == TYPE_BIAO_JI_WHITE_STYLE) {
            strokeRect.set(bgRect);
            // A negative inset grows the rectangle, so it spans from 0,0 to the width plus twice
            // the stroke.
            strokeRect.inset(-strokeSize, -strokeSize);
        }
        // 水平居中，垂直居中
        Paint.FontMetrics fontMetrics = fontPaint.getFontMetrics();
        // Text is center-aligned in init, so x is the badge's middle. The baseline y is the middle
        // minus half of ascent plus descent. Ascent is negative, so a 42px badge with ascent -28
        // and descent 7 gets y = 21 + 10.5 = 31.5, which centers the glyph box.
        draw_text_x = (tag_width + strokeSize * 2) / 2;
        draw_text_y = (tag_height + strokeSize * 2) / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2;
    }

    public void init(Context context, AttributeSet attrs, int defStyle) {

        this.context = context;
        this.res = context.getResources();

        // Sizes use the default display's metrics rather than the view's own resources.
        DisplayMetrics dm = new DisplayMetrics();
        this.bgPaint = new Paint();
        this.fontPaint = new Paint();
        // 支持抗锯齿
        this.bgPaint.setAntiAlias(true);
        this.fontPaint.setAntiAlias(true);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        // The text is 10sp. The badge widths below are 14, 20, 24, 30 and 17.5dp, for example 28,
        // 40, 48, 60 and 35px at density 2.
        float fontSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                dm);

        tag_one_num_width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                dm); // 标记控件的宽度
        tag_two_num_width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);
        tag_three_num_width = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm);
        tag_three_letter_width = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, dm);

        tag_ellipsis_letter_width = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17.5f, dm);

        // The paints must exist before this call, because it sets their colors.
        setTagType(TYPE_BIAO_JI_3);// 设置标记的类型

        this.fontSize = fontSizePx;
        this.fontPaint.setTextSize(fontSize);
        this.fontPaint.setStrokeWidth(4);
        this.fontPaint.setTextAlign(Paint.Align.CENTER);
        // The text size is set first because the baseline depends on font metrics. With the
        // initial empty text, this call returns at once.
        updateTagSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Negative sizes fall back to the default View measuring.
        if (tag_width < 0 || tag_height < 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Fractional pixel sizes are truncated, then the outline is added on both sides.
        // getTagWidth returns the untruncated float.
        setMeasuredDimension((int) tag_width + strokeSize * 2, (int) tag_height + strokeSize * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (StringUtils.isEmpty(drawText)) {
            return;
        }
        // The outline is a larger rounded rectangle in the stroke color, with its radius grown by
        // strokeSize so the corners stay concentric. The fill is painted over it, and bgPaint goes
        // back to the fill color.
        if (biaojiStyle == TYPE_BIAO_JI_WHITE_STYLE) {
            bgPaint.setColor(bgStrokeColor);
            canvas.drawRoundRect(strokeRect, tag_radius + strokeSize, tag_radius + strokeSize, bgPaint);
            bgPaint.setColor(bgColor);
            canvas.drawRoundRect(bgRect, tag_radius, tag_radius, bgPaint);
        } else {
            canvas.drawRoundRect(bgRect, tag_radius, tag_radius, bgPaint);
        }
        canvas.drawText(drawText, draw_text_x, draw_text_y, fontPaint);
    }


    public void tryRefreshTheme() {

        // Resources are fetched again from the current context, so colors reflect resource changes
        // made since init.
        this.res = getContext().getResources();
        switch (biaojiStyle) {
            case TYPE_BIAO_JI_3:
                bgColor = res.getColor(bgColorRes);
                fontColor = res.getColor(fontColorRes);
                break;
            case TYPE_BIAO_JI_4:
                bgColor = res.getColor(R.color.ssxinmian4);
                fontColor = res.getColor(R.color.ssxinzi4);
                break;
            case TYPE_BIAO_JI_WHITE_STYLE:
                bgColor = res.getColor(bgColorRes);
                fontColor = res.getColor(fontColorResSelected);
                break;
            default:
                break;
        }

        // The stroke color is refreshed for every type, though it is only drawn in the white
        // style.
        bgStrokeColor = res.getColor(bgStrokeColorRes);
        bgPaint.setColor(bgColor);
        fontPaint.setColor(fontColor);
        invalidate();
    }

    public float getTagWidth() {
        // Includes the outline on both sides, matching onMeasure before truncation.
        return tag_width + strokeSize * 2;
    }

    public float getTagHeight() {
        return tag_height + strokeSize * 2;
    }

    private boolean isValidType(int type) {
        return type == TYPE_BIAO_JI_3 || type == TYPE_BIAO_JI_4 || type == TYPE_BIAO_JI_WHITE_STYLE;
    }
}
