/*
 * Lays out and draws a single-line text label with optional drawables on its left, right, top and
 * bottom sides, sized as one tight block. Attributes or setters store the drawables, text,
 * padding, color, size and minimums. onMeasure trims the text to the width left over and caches
 * block sizes, and onLayout turns gravity into a block origin and caches the top and left offsets.
 * onDraw reads both caches, so it needs a measure and a layout pass after any setter that changes
 * geometry. State and invalidation of the side drawables are routed through drawableStateChanged
 * and verifyDrawable.
 */
package com.bytedance.mediachooser.baseui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.mediachooser.R;

public class DrawableButton extends View {

    /**
     * Kept so parseAttr can obtain styled attributes before init builds the paint.
     */
    private Context mContext;
    /**
     * Side drawables; each non-null one has bounds set to its intrinsic size at the origin,
     * because onDraw positions them only by translating the canvas.
     */
    private Drawable mDrawableLeft;
    private Drawable mDrawableRight;
    private Drawable mDrawableTop;
    private Drawable mDrawableBottom;
    /**
     * Raw text; the trimmed copy actually drawn is mEllipedText, recomputed on each measure.
     */
    private String mText;
    /**
     * CENTER has both the CENTER_HORIZONTAL and CENTER_VERTICAL bits, so onLayout centers the
     * block on both axes by default.
     */
    private int mGravity = Gravity.CENTER;
    /**
     * Gap between a drawable and the text; it is dropped everywhere when the text is empty.
     */
    private int mDrawablePadding;
    private ColorStateList mTextColor;//文字颜色的colorList
    /**
     * Stays 0 unless the txtSize attribute or setTextSize supplies a value.
     */
    private int mTextSize;

    /**
     * Lower bounds applied after resolveSize in onMeasure.
     */
    private int mMinWidth;
    private int mMinHeight;

    private boolean isBold = false;
    private boolean mTxtIsEmpty = true;//后面的计算是单行，这里只区分是否为空字符串

    private Paint mPaint;//用于计算text的属性
    private Paint.FontMetricsInt mPaintFontMetricsInt;//用于获取字体度量信息(包括ascent,descent,top,bottom四个值)
    private int mTxtLength;//需要绘制的text的最大长度
    private String mEllipedText;//使用指定最大长度裁剪后的文本
    private int mTxtPaintEllipsisLength;//...的长度，通过paint计算得到
    private int mTxtHeight;//需要绘制的文字区域的高度

    private int mConentWidth;//内容区域的宽度(去除padding)
    private int mContentHeight;//内容区域的高度，包括left、right、text的交接高度（去除padding）

    private int mWidthOfVertical;//指定top，bottom的宽度，包括text和top、bottom中较宽者（如果有text的话）
    private int mHeightOfHorizon;//指定left，right的高度，高度为left、right、text的最大高度（如果有text的话）
    private int mTopHeightWithPadding;//top的高度，包括当top有值、和不为空的text的值计算得到,用于drawable的绘制
    private int mLeftWidthWithPadding;//left的宽度，包括当left有值、和不为空的text的值计算得到,用于drawable的绘制

    private int mBaseLeft;//作为绘制的基准线(针对整体，不包括left/right内部)
    private int mBaseTop;

    /**
     * No attributes are parsed here, so the paint starts with text size 0 and no color from a
     * ColorStateList.
     */
    public DrawableButton(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public DrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // parseAttr must run before init, because init reads mTextSize and mTextColor into the
        // paint.
        parseAttr(attrs);
        init();
    }

    public DrawableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        parseAttr(attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DrawableButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        parseAttr(attrs);
        init();
    }

    private void init() {
        // Plain View subclasses can skip onDraw; this makes sure the custom drawing runs.
        setWillNotDraw(false);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(mTextSize);
        if (mTextColor != null) {
            // Only the default color is used; the paint color does not follow view state.
            mPaint.setColor(mTextColor.getDefaultColor());
        }
        // Ascent and descent are cached here for text height in onMeasure and baseline in onDraw.
        mPaintFontMetricsInt = mPaint.getFontMetricsInt();
        // Width of the ellipsis character, rounded through UIUtils.floatToIntBig and passed to the
        // trimming call in onMeasure; it is recomputed whenever the text size changes.
        mTxtPaintEllipsisLength = UIUtils.floatToIntBig(mPaint.measureText(String.valueOf('\u2026')));
    }

    private void parseAttr(AttributeSet attrs) {
        // Default style attribute and resource are 0 here, so any defStyleAttr passed to the
        // constructor is not applied to these attributes.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.DrawableButton, 0, 0);
        int indexCount = typedArray.getIndexCount();
        // Only attributes present in the set are visited, so absent ones keep their field
        // defaults; the 24 fallback for txtSize is used only when that attribute is present.
        for (int index = 0; index < indexCount; index++) {
            int attr = typedArray.getIndex(index);
            if (attr == R.styleable.DrawableButton_drawableLeft) {
                mDrawableLeft = typedArray.getDrawable(attr);
                if (mDrawableLeft != null) {
                    mDrawableLeft.setBounds(0, 0,
                            mDrawableLeft.getIntrinsicWidth(),
                            mDrawableLeft.getIntrinsicHeight());
                    // The callback lets the drawable request redraws, which verifyDrawable
                    // accepts.
                    mDrawableLeft.setCallback(this);
                }
            } else if (attr == R.styleable.DrawableButton_drawableRight) {
                mDrawableRight = typedArray.getDrawable(attr);
                if (mDrawableRight != null) {
                    mDrawableRight.setBounds(0, 0,
                            mDrawableRight.getIntrinsicWidth(),
                            mDrawableRight.getIntrinsicHeight());
                    mDrawableRight.setCallback(this);
                }
            } else if (attr == R.styleable.DrawableButton_drawableTop) {
                mDrawableTop = typedArray.getDrawable(attr);
                if (mDrawableTop != null) {
                    mDrawableTop.setBounds(0, 0,
                            mDrawableTop.getIntrinsicWidth(),
                            mDrawableTop.getIntrinsicHeight());
                    mDrawableTop.setCallback(this);
                }
            } else if (attr == R.styleable.DrawableButton_drawableBottom) {
                mDrawableBottom = typedArray.getDrawable(attr);
                if (mDrawableBottom != null) {
                    mDrawableBottom.setBounds(0, 0,
                            mDrawableBottom.getIntrinsicWidth(),
                            mDrawableBottom.getIntrinsicHeight());
                    mDrawableBottom.setCallback(this);
                }
            } else if (attr == R.styleable.DrawableButton_text) {
                mText = typedArray.getString(attr);
                // Null and "" both count as empty, and that flag removes drawable padding and
                // makes the measured size square.
                mTxtIsEmpty = mText == null || mText.length() == 0;
            } else if (attr == R.styleable.DrawableButton_drawablePadding) {
                mDrawablePadding = typedArray.getDimensionPixelSize(attr, 0);
            } else if (attr == R.styleable.DrawableButton_textColor) {
                mTextColor = typedArray.getColorStateList(attr);
            } else if (attr == R.styleable.DrawableButton_txtSize) {
                mTextSize = typedArray.getDimensionPixelSize(attr, 24);
            } else if (attr == R.styleable.DrawableButton_minWidth) {
                mMinWidth = typedArray.getDimensionPixelSize(attr, 0);
            } else if (attr == R.styleable.DrawableButton_minHeight) {
                mMinHeight = typedArray.getDimensionPixelSize(attr, 0);
            }
        }
        // The TypedArray is a shared resource and must be returned once all values are read.
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit, MAX_VALUE is used as the width budget for the text.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            widthSize = Integer.MAX_VALUE;
        }
        int widthLimitWithoutRealText = 0;
        // Sums everything on the horizontal axis except the text: padding plus left and right
        // drawables, each with its gap only when text is present.
        widthLimitWithoutRealText += (getPaddingLeft() + getPaddingRight());
        //累加left/right的宽度，用于确定text的宽度(单行)
        if (mDrawableLeft != null) {
            widthLimitWithoutRealText += (mTxtIsEmpty) ? 0 : mDrawablePadding;
            widthLimitWithoutRealText += mDrawableLeft.getIntrinsicWidth();
        }
        if (mDrawableRight != null) {
            widthLimitWithoutRealText += (mTxtIsEmpty) ? 0 : mDrawablePadding;
            widthLimitWithoutRealText += mDrawableRight.getIntrinsicWidth();
        }
        // Passes the text, the width left over, the paint and the ellipsis width; the result comes
        // back in the shared UIUtils.sTempEllipsisResult and must be read right after this call.
        UIUtils.ellipseSingleLineStr(mText, widthSize - widthLimitWithoutRealText, mPaint, mTxtPaintEllipsisLength, UIUtils.sTempEllipsisResult);
        mEllipedText = UIUtils.sTempEllipsisResult.ellipsisStr;
        mTxtLength = UIUtils.sTempEllipsisResult.length;
        // Middle column width is the widest of the trimmed text, the top drawable and the bottom
        // drawable; onDraw centers each of them inside it.
        int realWidthLimit = mTxtLength;
        if (mDrawableTop != null) {
            realWidthLimit = Math.max(realWidthLimit, mDrawableTop.getIntrinsicWidth());
        }
        if (mDrawableBottom != null) {
            realWidthLimit = Math.max(realWidthLimit, mDrawableBottom.getIntrinsicWidth());
        }
        // Example: 20-wide left drawable, padding 4, text 50 wide, no view padding gives 20 + 4 +
        // 50 = 74.
        int width = widthLimitWithoutRealText + realWidthLimit;
        mWidthOfVertical = realWidthLimit;
        mConentWidth = width - getPaddingLeft() - getPaddingRight();

        int heightSize = 0;
        heightSize += (getPaddingTop() + getPaddingBottom());
        // 累加竖直方向的高度，用于确定text的高度
        if (mDrawableTop != null) {
            heightSize += (mTxtIsEmpty) ? 0 : mDrawablePadding;
            heightSize += mDrawableTop.getIntrinsicHeight();
        }
        if (mDrawableBottom != null) {
            heightSize += (mTxtIsEmpty) ? 0 : mDrawablePadding;
            heightSize += mDrawableBottom.getIntrinsicHeight();
        }
        // Text height is descent minus ascent, and ascent is negative; it is 0 for empty text.
        int realHeightLimit = (mTxtIsEmpty ? 0 : mPaintFontMetricsInt.descent - mPaintFontMetricsInt.ascent);
        mTxtHeight = realHeightLimit;
        // Middle row height is the tallest of text, left drawable and right drawable; left, right
        // and text are centered in it when drawn.
        if (mDrawableLeft != null) {
            realHeightLimit = Math.max(realHeightLimit, mDrawableLeft.getIntrinsicHeight());
        }
        if (mDrawableRight != null) {
            realHeightLimit = Math.max(realHeightLimit, mDrawableRight.getIntrinsicHeight());
        }
        // Example continued: text height 16 and a 20-tall left drawable give a row of 20, so the
        // content is 74 by 20.
        heightSize += realHeightLimit;
        mHeightOfHorizon = realHeightLimit;
        // Content sizes exclude padding and are cached before resolveSize and the minimums, so
        // they describe the block rather than the final view size.
        mContentHeight = heightSize - getPaddingBottom() - getPaddingTop();
        width = resolveSize(width, widthMeasureSpec);
        heightSize = resolveSize(heightSize, heightMeasureSpec);
        width = Math.max(mMinWidth, width);
        heightSize = Math.max(mMinHeight, heightSize);
        // Icon-only case: both sides take the larger value, so 30 by 40 becomes 40 by 40.
        if (mTxtIsEmpty) {
            width = Math.max(width, heightSize);
            heightSize = width;
        }
        setMeasuredDimension(width, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        // Bits are tested in order LEFT, RIGHT, CENTER_HORIZONTAL. The full LEFT mask is required,
        // so the CENTER_HORIZONTAL bit alone does not match it; any other value falls back to the
        // left padding.
        if ((mGravity & Gravity.LEFT) == Gravity.LEFT) {
            mBaseLeft = getPaddingLeft();
        } else if ((mGravity & Gravity.RIGHT) == Gravity.RIGHT) {
            mBaseLeft = width - mConentWidth - getPaddingRight();
        } else if ((mGravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
            // Centering uses the whole width and ignores padding: width 100 with content 74 gives
            // an origin of 13.
            mBaseLeft = (width - mConentWidth) / 2;
        } else {
            mBaseLeft = getPaddingLeft();
        }
        // Same scheme vertically: TOP, then BOTTOM, then CENTER_VERTICAL, else the top padding.
        if ((mGravity & Gravity.TOP) == Gravity.TOP) {
            mBaseTop = getPaddingTop();
        } else if ((mGravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            mBaseTop = height - mContentHeight - getPaddingBottom();
        } else if ((mGravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
            mBaseTop = (height - mContentHeight) / 2;
        } else {
            mBaseTop = getPaddingTop();
        }
        // Height of the top drawable plus its gap, measured from the block top; onDraw uses it as
        // the y offset of the middle row.
        mTopHeightWithPadding = 0;
        if (mDrawableTop != null) {
            mTopHeightWithPadding += mDrawableTop.getIntrinsicHeight();
            if (!mTxtIsEmpty) {
                mTopHeightWithPadding += mDrawablePadding;
            }
        }
        // Width of the left drawable plus its gap; onDraw uses it as the x offset of the middle
        // column.
        mLeftWidthWithPadding = 0;
        if (mDrawableLeft != null) {
            mLeftWidthWithPadding += mDrawableLeft.getIntrinsicWidth();
            if (!mTxtIsEmpty) {
                mLeftWidthWithPadding += mDrawablePadding;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable background = getBackground();
        if (background != null) {
            // Keeps the background covering the whole view after every size change.
            background.setBounds(0, 0, w, h);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] drawableState = getDrawableState();
        // Pushes the view state, such as pressed, to each stateful side drawable so state-list
        // images switch; the text color is not updated here.
        if (drawableState == null) {
            return;
        }
        if (mDrawableLeft != null && mDrawableLeft.isStateful()) {
            mDrawableLeft.setState(drawableState);
        }
        if (mDrawableRight != null && mDrawableRight.isStateful()) {
            mDrawableRight.setState(drawableState);
        }
        if (mDrawableTop != null && mDrawableTop.isStateful()) {
            mDrawableTop.setState(drawableState);
        }
        if (mDrawableBottom != null && mDrawableBottom.isStateful()) {
            mDrawableBottom.setState(drawableState);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Returning true for the four side drawables lets their invalidation requests redraw this
        // view.
        return who == mDrawableLeft || who == mDrawableRight || who == mDrawableTop || who == mDrawableBottom || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // All later coordinates are relative to the block origin set in onLayout.
        canvas.translate(mBaseLeft, mBaseTop);
        if (mDrawableLeft != null) {
            canvas.save();
            // The left drawable sits at x 0, below the top section, centered in the middle row:
            // row 20 and drawable 16 give a y of top offset + 2.
            canvas.translate(0, mTopHeightWithPadding + (mHeightOfHorizon - mDrawableLeft.getIntrinsicHeight()) / 2);
            mDrawableLeft.draw(canvas);
            canvas.restore();
        }
        if (mDrawableRight != null) {
            canvas.save();
            // The right drawable is flush with the block's right edge at mConentWidth.
            canvas.translate(mConentWidth - mDrawableRight.getIntrinsicWidth(), mTopHeightWithPadding + (mHeightOfHorizon - mDrawableRight.getIntrinsicHeight()) / 2);
            mDrawableRight.draw(canvas);
            canvas.restore();
        }
        if (mDrawableTop != null) {
            canvas.save();
            // Top and bottom drawables are centered in the middle column, which starts after the
            // left drawable and its gap.
            canvas.translate(mLeftWidthWithPadding + (mWidthOfVertical - mDrawableTop.getIntrinsicWidth()) / 2, 0);
            mDrawableTop.draw(canvas);
            canvas.restore();
        }
        if (mDrawableBottom != null) {
            canvas.save();
            // The bottom drawable is flush with the block's bottom edge at mContentHeight.
            canvas.translate(mLeftWidthWithPadding + (mWidthOfVertical - mDrawableBottom.getIntrinsicWidth()) / 2, mContentHeight - mDrawableBottom.getIntrinsicHeight());
            mDrawableBottom.draw(canvas);
            canvas.restore();
        }
        // The trimmed text is empty when there is no text, so nothing is drawn in that case.
        if (!TextUtils.isEmpty(mEllipedText)) {
            // drawText takes a baseline, so the top of the centered text box is shifted down by
            // minus ascent. With row 20, text height 16, ascent -13 and no top drawable, the
            // baseline is 0 + 2 + 13 = 15.
            canvas.drawText(mEllipedText, mLeftWidthWithPadding + (mWidthOfVertical - mTxtLength) / 2, mTopHeightWithPadding + (mHeightOfHorizon - mTxtHeight) / 2 - mPaintFontMetricsInt.ascent, mPaint);
        }
        canvas.restore();
    }

    public Drawable getDrawableLeft() {
        return mDrawableLeft;
    }

    /**
     * Every drawable setter follows the same steps: return on the same instance, release the old
     * callback, then set bounds, callback and the current state on the new one. Without needLayout
     * the cached measure and layout values stay stale.
     */
    public void setmDrawableLeft(Drawable mDrawableLeft, boolean needLayout) {
        if (mDrawableLeft == this.mDrawableLeft) {
            return;
        }
        if (this.mDrawableLeft != null) {
            this.mDrawableLeft.setCallback(null);
        }
        this.mDrawableLeft = mDrawableLeft;
        if (this.mDrawableLeft != null) {
            this.mDrawableLeft.setBounds(0, 0,
                    this.mDrawableLeft.getIntrinsicWidth(),
                    this.mDrawableLeft.getIntrinsicHeight());
            this.mDrawableLeft.setCallback(this);
            // A drawable added after the view is already pressed or selected must match that state
            // right away.
            this.mDrawableLeft.setState(getDrawableState());
        }
        if (needLayout) {
            requestLayout();
        }
    }

    public Drawable getDrawableRight() {
        return mDrawableRight;
    }

    public void setDrawableRight(Drawable mDrawableRight, boolean needLayout) {
        if (mDrawableRight == this.mDrawableRight) {
            return;
        }
        if (this.mDrawableRight != null) {
            this.mDrawableRight.setCallback(null);
        }
        this.mDrawableRight = mDrawableRight;
        if (this.mDrawableRight != null) {
            this.mDrawableRight.setBounds(0, 0,
                    this.mDrawableRight.getIntrinsicWidth(),
                    this.mDrawableRight.getIntrinsicHeight());
            this.mDrawableRight.setCallback(this);
            this.mDrawableRight.setState(getDrawableState());
        }
        if (needLayout) {
            requestLayout();
        }
    }

    public Drawable getDrawableTop() {
        return mDrawableTop;
    }

    public void setDrawableTop(Drawable mDrawableTop, boolean needLayout) {
        if (this.mDrawableTop == mDrawableTop) {
            return;
        }
        if (this.mDrawableTop != null) {
            this.mDrawableTop.setCallback(null);
        }
        this.mDrawableTop = mDrawableTop;
        if (this.mDrawableTop != null) {
            this.mDrawableTop.setBounds(0, 0,
                    this.mDrawableTop.getIntrinsicWidth(),
                    this.mDrawableTop.getIntrinsicHeight());
            this.mDrawableTop.setCallback(this);
            this.mDrawableTop.setState(getDrawableState());
        }
        if (needLayout) {
            requestLayout();
        }
    }

    public Drawable getDrawableBottom() {
        return mDrawableBottom;
    }

    public void setDrawableBottom(Drawable mDrawableBottom, boolean needLayout) {
        if (this.mDrawableBottom == mDrawableBottom) {
            return;
        }
        if (this.mDrawableBottom != null) {
            this.mDrawableBottom.setCallback(null);
        }
        this.mDrawableBottom = mDrawableBottom;
        if (this.mDrawableBottom != null) {
            this.mDrawableBottom.setBounds(0, 0,
                    this.mDrawableBottom.getIntrinsicWidth(),
                    this.mDrawableBottom.getIntrinsicHeight());
            this.mDrawableBottom.setCallback(this);
            this.mDrawableBottom.setState(getDrawableState());
        }
        if (needLayout) {
            requestLayout();
        }
    }

    public String getText() {
        return mText;
    }

    public void setText(String text, boolean needLayout) {
        if (TextUtils.equals(text, mText)) {
            return;
        }
        mText = text;
        // Drawable padding and square sizing depend on this flag, so it must change together with
        // the text.
        mTxtIsEmpty = (mText == null || mText.length() == 0);
        if (needLayout) {
            requestLayout();
        }
    }

    public int getGravity() {
        return mGravity;
    }

    public void setGravity(int gravity, boolean needLayout) {
        // Gravity is applied only in onLayout, so a change shows after the next layout pass.
        if (gravity == mGravity) {
            return;
        }
        mGravity = gravity;
        if (needLayout) {
            requestLayout();
        }
    }

    public int getDrawablePadding() {
        return mDrawablePadding;
    }

    public void setDrawablePadding(int padding, boolean needLayout) {
        if (padding == mDrawablePadding) {
            return;
        }
        mDrawablePadding = padding;
        if (needLayout) {
            requestLayout();
        }
    }

    public ColorStateList getTextColor() {
        return mTextColor;
    }

    /**
     * Compared by reference; only the default color is copied into the paint, and a null list
     * keeps the previous paint color.
     */
    public void setTextColor(ColorStateList textColor, boolean needInvalidate) {
        if (textColor == mTextColor) {
            return;
        }
        mTextColor = textColor;
        if (mTextColor != null) {
            mPaint.setColor(mTextColor.getDefaultColor());
        }
        if (needInvalidate) {
            invalidate();
        }
    }

    public int getTextSize() {
        return mTextSize;
    }

    public void setTextSize(int textSize, boolean needLayout) {
        if (mTextSize == textSize) {
            return;
        }
        mTextSize = textSize;
        mPaint.setTextSize(mTextSize);
        // Font metrics and the ellipsis width depend on the text size, so both are refreshed
        // before the next measure uses them.
        mPaintFontMetricsInt = mPaint.getFontMetricsInt();
        mTxtPaintEllipsisLength = UIUtils.floatToIntBig(mPaint.measureText(String.valueOf('\u2026')));
        if (needLayout) {
            requestLayout();
        }
    }

    /**
     * Changes stroke weight only; it requests neither layout nor redraw.
     */
    public void setTextBold(boolean bold) {
        if (mPaint != null) {
            mPaint.setFakeBoldText(bold);
        }
    }

    public int getMinWidth() {
        return mMinWidth;
    }

    /**
     * Applied as a floor after resolveSize in onMeasure.
     */
    public void setMinWidth(int minWidth, boolean needLayout) {
        if (minWidth == this.mMinWidth) {
            return;
        }
        this.mMinWidth = minWidth;
        if (needLayout) {
            requestLayout();
        }
    }

    public int getMinHeight() {
        return mMinHeight;
    }

    /**
     * Raises the height floor; for empty text the square rule in onMeasure copies it to the width
     * as well.
     */
    public void setMinHeight(int minHeight, boolean needLayout) {
        if (minHeight == this.mMinHeight) {
            return;
        }
        this.mMinHeight = minHeight;
        if (needLayout) {
            requestLayout();
        }
    }
}
