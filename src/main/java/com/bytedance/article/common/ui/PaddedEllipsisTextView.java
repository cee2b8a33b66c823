/*
 * Draws the text itself, character by character, wrapping at the view width or at newline
 * characters and ending the last allowed line with "...". onMeasure calls measureTextHeight, which
 * for non-exact heights runs measureList to walk the text with matching wrap rules and store
 * displayHeight. onDraw then calls drawList to paint it. Both passes share one lazily created
 * Paint, maxLines and the spacing factor lineSpacing2, so the measured height reflects those
 * values as they were at the last measure pass.
 */
package com.bytedance.article.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 最多显示 maxLines 行, 超出部分以省略号结尾的 TextView
 */
public class PaddedEllipsisTextView extends TextView {

    /**
     * Shared by measuring and drawing; created on first use by ensurePaint as a copy of the
     * TextView's own paint.
     */
    private Paint paint;
    /** 实际显示高度 */
    private float displayHeight;
    /** 显示的最大行数 */
    private int maxLines = 2;
    /**
     * Extra gap between lines as a fraction of the line height; with adv 20 and 0.5, each new line
     * starts 30 px lower. The default 0 stacks lines directly.
     */
    private float lineSpacing2;

    public PaddedEllipsisTextView(Context context) {
        this(context, null);
    }

    public PaddedEllipsisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the text appears only as drawList paints it; empty text
        // draws nothing.
        if (TextUtils.isEmpty(getText())) {
            return;
        }
        ensurePaint();
        paint.setTextSize(getTextSize());
        paint.setColor(getCurrentTextColor());

        // ascent is negative, so negating it places the first baseline one ascent below the top
        // padding.
        float baseline = getCompoundPaddingTop() + (-paint.ascent());
        drawList(canvas, paint, baseline);
    }


    public void setLineSpacing2(float lineSpacing2) {
        this.lineSpacing2 = lineSpacing2;
    }

    private void drawList(Canvas canvas, Paint textPaint, float baseline) {
        int lineCount = 1;
        // adv is one line's height from ascent to descent; each wrap moves the baseline down by
        // adv * (1 + lineSpacing2).
        final float adv = -textPaint.ascent() + textPaint.descent();

        // Width reserved on the last line, three dots followed by spaces, so every character drawn
        // there leaves at least this much room before the right padding.
        final float ellipsisWidth = textPaint.measureText("...          ");

        CharSequence text = getText();
        int count = text.length();

        int index = 0;
        int cc, end;
        float startX = getCompoundPaddingLeft();
        while (index < count) {
            cc = Character.codePointAt(text, index);
            end = index + Character.charCount(cc);
            final float charWidth = textPaint.measureText(text, index, end);
            // On the last line a character is drawn only while it, the reserve and the right
            // padding fit in the width. Once they don't, the final branch draws "..." at the
            // current x and stops, even when that character was the last one.
            if (lineCount >= maxLines && (startX + charWidth + ellipsisWidth + getCompoundPaddingRight()) < getWidth()) {
                if (text.charAt(index) == '\n') {
                    //行满并且是换行符
                    canvas.drawText("..." , startX , baseline , textPaint);
                    return;
                }
                //最后一行还有空间, 继续绘制当前字符
                canvas.drawText(text, index, end, startX , baseline, textPaint);
                // Casting to int drops the fractional part, so x moves in whole pixels; e.g. 12.0
                // + 7.6 gives 19.
                startX = (int) (startX + charWidth);
            } else if (lineCount < maxLines) {
                //行数没满, 自动换行
                if(text.charAt(index) == '\n') {
                    baseline += adv + lineSpacing2 * adv ;
                    startX = getCompoundPaddingLeft();
                    lineCount++;
                } else {
                    // A character that would cross into the right padding starts a new line and is
                    // drawn there, so wrapping happens per character with no word breaks.
                    if(startX + charWidth + getCompoundPaddingRight() > getWidth()) {
                        //本换行了继续显示下一汉字
                        baseline += adv + lineSpacing2 * adv ;
                        startX = getCompoundPaddingLeft();
                        lineCount++;
                    }

                    canvas.drawText(text, index, end, startX , baseline, textPaint);
                    startX = (int) (startX + charWidth);
                }
            } else {
                //最后一行放不下了, 显示 "..."
                canvas.drawText("..." , startX , baseline , textPaint);
                return;
            }
            // Advancing by the code point's char count keeps surrogate pairs together as one
            // measured and drawn character.
            index += Character.charCount(cc);
        }
    }


    private void ensurePaint() {
        if (paint == null) {
            paint = new Paint(getPaint());
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * 测量TextView高度
     * @param measureSpec onMeasure中传过来的MeasureSpec
     * @return 最终高度
     */
    private int measureTextHeight(int measureSpec){
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY){//如果是精确值，那么直接返回
            return specSize;
        } else {//如果是wrap_content
            ensurePaint();
            paint.setTextSize(getTextSize());
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            measureList(paint);
            // AT_MOST caps the text height at the spec size; e.g. displayHeight 50.7 with a limit
            // of 40 returns 40, otherwise it returns 50.
            if (specMode == MeasureSpec.AT_MOST){
                return Math.min((int)displayHeight, specSize);
            } else {
                return (int)displayHeight;
            }
        }
    }

    /**
     * 测量一下高度
     */
    private void measureList(Paint textPaint) {
        if (TextUtils.isEmpty(getText())) {
            displayHeight = 0;
            return;
        }
        int lineCount = 1;
        // Starts at 0 and compares against the content width, which mirrors drawList starting at
        // the left padding and comparing against width minus right padding.
        float startX = 0;
        final float adv = -textPaint.ascent() + textPaint.descent();
        String text = getText().toString();
        int count = text.length();
        int index = 0;
        int cc;
        while (index < count) {
            cc = Character.codePointAt(text, index);
            final float charWidth = textPaint.measureText(text, index, index + Character.charCount(cc));

            // A newline starts a new line but adds no width.
            if(text.charAt(index) == '\n') {
                lineCount++;
                startX = 0;
            } else {
                startX += charWidth;
                if(startX > getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight()) {
                    lineCount++;
                    // The character that overflowed begins the new line, so its own width becomes
                    // the starting x.
                    startX = charWidth;
                }
            }

            // Going past maxLines ends the walk with the height of exactly maxLines lines; with
            // maxLines 2, adv 20 and lineSpacing2 0.5 that is 2*20 + 1*10 = 50.
            if (lineCount > maxLines) {
                displayHeight = maxLines * adv;
                if (lineCount > 0) {
                    displayHeight += ((maxLines - 1) * (lineSpacing2 * adv));
                }
                return;
            }
            index += Character.charCount(cc);
        }
        // When the text ends within the limit, the same formula uses the counted lines; one line
        // with adv 20 gives 20.
        displayHeight = lineCount * adv;
        if (lineCount > 0) {
            displayHeight += ((lineCount - 1) * (lineSpacing2 * adv));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure runs first so getMeasuredWidth() is set for measureList. Padding is
        // added afterwards, and the total is then kept within the spec size unless unspecified.
        int height = measureTextHeight(heightMeasureSpec) + getCompoundPaddingTop() + getCompoundPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    /**
     * 设置文字最大行数
     * @param lineCount n >= 1; else会被忽略
     */
    public void setMaxLines2(int lineCount) {
        if (lineCount < 1) {
            return;
        }
        this.maxLines = lineCount;
    }
}
