/*
 * A custom view that draws up to four drawables around one line of text, shortening the text with
 * an ellipsis so it fits the width. onMeasure adds up padding, side drawable widths and the
 * shortened text width across, and top and bottom drawable heights plus the taller of text and
 * side drawables down, and caches these band sizes in fields. onLayout turns the gravity into a
 * content origin and top and left offsets. onDraw moves the canvas to that origin and places each
 * piece inside the cached bands, so it depends on both earlier passes having run after any change.
 * With no text, drawable padding is dropped and the view is made square.
 */
package com.bytedance.article.common.ui;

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
import com.ss.android.uiview.R;

public class DrawableButton extends View {

    /**
     * Read only in onLayout, so a new value shows after the next layout pass.
     */
    private int mGravity = Gravity.CENTER;

    private Drawable mDrawableLeft;
    private Drawable mDrawableRight;
    private Drawable mDrawableTop;
    private Drawable mDrawableBottom;
    private String mText;

    /**
     * Gap between a drawable and the text; it is added only when the text is non-empty.
     */
    private int mDrawablePadding;

    private Paint mPaint;

    private Paint.FontMetricsInt mPaintFontMetricsInt;
    private boolean isBold = false;

    /* 文案长度 */
    private int mTxtLength;

    /**
     * Pixel width of a single ellipsis character in mPaint, passed to the ellipsis helper; it
     * depends on text size, so init and setTextSize both compute it.
     */
    private int mTxtPaintEllipsisLength;

    private ColorStateList mTextColor;
    private int mTextSize;

    private int mMinWidth;
    private int mMinHeight;

    /**
     * Text as returned by the ellipsis helper for the width left after padding and side drawables;
     * onDraw paints this, not mText.
     */
    private String mEllipedText;
    /**
     * Width of the middle column: the widest of text, top drawable and bottom drawable; the top
     * drawable, bottom drawable and text are centred in it.
     */
    private int mWidthOfVertical;
    /**
     * Height of the middle row: the tallest of text line, left drawable and right drawable; the
     * left drawable, right drawable and text are centred in it.
     */
    private int mHeightOfHorizon;
    /**
     * 内容宽度, 不包括四周padding
     */
    private int mConentWidth;
    /**
     * 内容高度, 不包括四周padding
     */
    private int mContentHeight;

    /**
     * Ascent-to-descent line height, or 0 when there is no text.
     */
    private int mTxtHeight;

    /**
     * Content origin inside the view, set in onLayout and applied as the first translate in
     * onDraw.
     */
    private int mBaseLeft;
    private int mBaseTop;
    /**
     * Offset from the origin to the middle row or column: the top or left drawable's size, plus
     * drawable padding when there is text, or 0 with no such drawable.
     */
    private int mTopHeightWithPadding;
    private int mLeftWidthWithPadding;

    /**
     * True for null or empty text; recomputed wherever mText is assigned.
     */
    private boolean mTxtIsEmpty = true;

    private Context mContext;

    public DrawableButton(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public DrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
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

    /**
     * Must run after parseAttr, because it copies mTextSize and mTextColor into the paint; with
     * the one-argument constructor mTextSize stays 0 until setTextSize is called.
     */
    private void init() {
        // 自绘内容, 需要onDraw被调用
        setWillNotDraw(false);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(mTextSize);
        if (mTextColor != null) {
            mPaint.setColor(mTextColor.getDefaultColor());
        }
        // Cached metrics match the paint's current size, so they must be refreshed whenever the
        // size changes.
        mPaintFontMetricsInt = mPaint.getFontMetricsInt();

        mTxtPaintEllipsisLength = UIUtils.floatToIntBig(mPaint.measureText(String.valueOf
                ('\u2026')));
    }

    /**
     * Loops only over attributes present in the XML. Each drawable gets bounds of its intrinsic
     * size at the origin, because onDraw positions it by moving the canvas. Each also gets this
     * view as callback, which verifyDrawable accepts.
     */
    private void parseAttr(AttributeSet attrs) {
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.DrawableButton, 0, 0);

        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.DrawableButton_drawableLeft) {
                mDrawableLeft = a.getDrawable(attr);
                if (mDrawableLeft != null) {
                    mDrawableLeft.setBounds(0, 0, mDrawableLeft.getIntrinsicWidth(), mDrawableLeft
                            .getIntrinsicHeight());
                    mDrawableLeft.setCallback(this);
                }

            } else if (attr == R.styleable.DrawableButton_drawableRight) {
                mDrawableRight = a.getDrawable(attr);
                if (mDrawableRight != null) {
                    mDrawableRight.setBounds(0, 0, mDrawableRight.getIntrinsicWidth(),
                            mDrawableRight.getIntrinsicHeight());
                    mDrawableRight.setCallback(this);
                }

            } else if (attr == R.styleable.DrawableButton_drawableTop) {
                mDrawableTop = a.getDrawable(attr);
                if (mDrawableTop != null) {
                    mDrawableTop.setBounds(0, 0, mDrawableTop.getIntrinsicWidth(),
                            mDrawableTop.getIntrinsicHeight());
                    mDrawableTop.setCallback(this);
                }

            } else if (attr == R.styleable.DrawableButton_drawableBottom) {
                mDrawableBottom = a.getDrawable(attr);
                if (mDrawableBottom != null) {
                    mDrawableBottom.setBounds(0, 0, mDrawableBottom.getIntrinsicWidth(),
                            mDrawableBottom.getIntrinsicHeight());
                    mDrawableBottom.setCallback(this);
                }

            } else if (attr == R.styleable.DrawableButton_text) {
                mText = a.getString(attr);
                mTxtIsEmpty = mText == null || mText.length() == 0;

            } else if (attr == R.styleable.DrawableButton_drawablePadding) {
                mDrawablePadding = a.getDimensionPixelSize(attr, 0);

            } else if (attr == R.styleable.DrawableButton_textColor) {
                mTextColor = a.getColorStateList(attr);

            } else if (attr == R.styleable.DrawableButton_txtSize) {
                mTextSize = a.getDimensionPixelSize(attr, 24);

            } else if (attr == R.styleable.DrawableButton_minWidth) {
                mMinWidth = a.getDimensionPixelSize(attr, 0);

            } else if (attr == R.styleable.DrawableButton_minHeight) {
                mMinHeight = a.getDimensionPixelSize(attr, 0);
            }
        }

        // The typed array goes back to a shared pool here and must not be read afterwards.
        a.recycle();
    }

    /**
     * Example with 10 px padding on each side, a 20 px left drawable, 4 px drawable padding, text
     * and a 200 px width: width starts at 20 + 4 + 20 = 44, so 156 px remain for the text. If the
     * text then measures 60 px and there are no top or bottom drawables, the width is 104 and the
     * content width is 84.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthmeasureSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // The size in an UNSPECIFIED spec sets no limit, so the text gets an unbounded width
        // instead of being cut to that number.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            widthmeasureSize = Integer.MAX_VALUE;
        }

        int width = getPaddingLeft() + getPaddingRight();

        if (mDrawableLeft != null) {
            if (!mTxtIsEmpty) {
                width += mDrawablePadding;
            }
            width += mDrawableLeft.getIntrinsicWidth();
        }
        if (mDrawableRight != null) {
            if (!mTxtIsEmpty) {
                width += mDrawablePadding;
            }
            width += mDrawableRight.getIntrinsicWidth();
        }

        /* 剩余给输入框宽度 */
        int residueTotal = widthmeasureSize - width;

        /* 省略号文案 */
        UIUtils.ellipseSingleLineStr(mText, residueTotal, mPaint, mTxtPaintEllipsisLength,
                UIUtils.sTempEllipsisResult);
        // Both results are read from a static object on UIUtils right after the call; another
        // ellipsis call before this read would replace them.
        mEllipedText = UIUtils.sTempEllipsisResult.ellipsisStr;
        mTxtLength = UIUtils.sTempEllipsisResult.length;


        /* 上下的宽度 */
        int widthVertical = mTxtLength;
        if (mDrawableTop != null) {
            widthVertical = Math.max(widthVertical, mDrawableTop.getIntrinsicWidth());
        }
        if (mDrawableBottom != null) {
            widthVertical = Math.max(widthVertical, mDrawableBottom.getIntrinsicWidth());
        }
        width += widthVertical;
        mWidthOfVertical = widthVertical;

        // Content width without padding; onLayout and the right drawable's position in onDraw rely
        // on it.
        mConentWidth = width - getPaddingLeft() - getPaddingRight();

        int height = getPaddingTop() + getPaddingBottom();

        if (mDrawableTop != null) {
            if (!mTxtIsEmpty) {
                height += mDrawablePadding;
            }
            height += mDrawableTop.getIntrinsicHeight();
        }
        if (mDrawableBottom != null) {
            if (!mTxtIsEmpty) {
                height += mDrawablePadding;
            }
            height += mDrawableBottom.getIntrinsicHeight();
        }

        /* 设置输入框高度 */
        mTxtHeight = mTxtIsEmpty ? 0 : mPaintFontMetricsInt.descent - mPaintFontMetricsInt.ascent;
        // 左右两个drawable高度要一致
        int txtHeight = mTxtHeight;
        // Example: ascent -22 and descent 6 give a 28 px line; a 32 px left icon makes the middle
        // row 32 px, and the text is later centred 2 px lower inside it.
        if (mDrawableLeft != null) {
            txtHeight = Math.max(txtHeight, mDrawableLeft.getIntrinsicHeight());
        }
        if (mDrawableRight != null) {
            txtHeight = Math.max(txtHeight, mDrawableRight.getIntrinsicHeight());
        }
        height += txtHeight;
        mHeightOfHorizon = txtHeight;

        mContentHeight = height - getPaddingBottom() - getPaddingTop();

        // Minimums are applied after resolveSize, so they can exceed an EXACTLY or AT_MOST spec.
        // The cached content sizes stay as measured, and gravity places them inside the larger
        // box.
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        width = Math.max(mMinWidth, width);
        height = Math.max(mMinHeight, height);
        // Example: an icon-only content of 40 by 30 ends up 40 by 40.
        if (mTxtIsEmpty) {//纯图button强制使得视图宽高一致
            width = Math.max(width, height);
            height = width;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Gravity is tested as bit masks. LEFT (3) and RIGHT (5) both contain the CENTER_HORIZONTAL
     * bit (1), so they are checked first. For the default CENTER (17), 17 & 3 is 1 and 17 & 5 is
     * 1, so neither matches, and 17 & 1 is 1, which gives centring. The vertical checks match
     * CENTER_VERTICAL (16) in the same way.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int availableWidth = right - left;
        int availableHeight = bottom - top;

        /* 计算内容区域位置 */
        if ((mGravity & Gravity.LEFT) == Gravity.LEFT) {
            mBaseLeft = getPaddingLeft();
        } else if ((mGravity & Gravity.RIGHT) == Gravity.RIGHT) {
            // The right edge of the content sits against the right padding.
            mBaseLeft = availableWidth - mConentWidth - getPaddingRight();
        } else if ((mGravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
            // Centring uses the full width and ignores padding, so uneven padding does not shift
            // the content.
            mBaseLeft = (availableWidth - mConentWidth) / 2;
        } else {
            mBaseLeft = getPaddingLeft();
        }
        if ((mGravity & Gravity.TOP) == Gravity.TOP) {
            mBaseTop = getPaddingTop();
        } else if ((mGravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            mBaseTop = availableHeight - mContentHeight - getPaddingBottom();
        } else if ((mGravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
            mBaseTop = (availableHeight - mContentHeight) / 2;
        } else {
            mBaseTop = getPaddingTop();
        }

        // Recomputed on every layout, because drawables and text can change between passes.
        mTopHeightWithPadding = 0;
        if (mDrawableTop != null) {
            mTopHeightWithPadding += mDrawableTop.getIntrinsicHeight();
            if (!mTxtIsEmpty) {
                mTopHeightWithPadding += mDrawablePadding;
            }
        }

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

        // 设置背景
        Drawable background = getBackground();
        // The background is stretched to the new full size of the view.
        if (background != null) {
            background.setBounds(0, 0, w, h);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Only stateful drawables receive the view's state; the text paint keeps the default
        // colour of its list.
        int[] state = getDrawableState();
        if (state == null) {
            return;
        }
        if (mDrawableLeft != null && mDrawableLeft.isStateful()) {
            mDrawableLeft.setState(state);
        }
        if (mDrawableRight != null && mDrawableRight.isStateful()) {
            mDrawableRight.setState(state);
        }
        if (mDrawableTop != null && mDrawableTop.isStateful()) {
            mDrawableTop.setState(state);
        }
        if (mDrawableBottom != null && mDrawableBottom.isStateful()) {
            mDrawableBottom.setState(state);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Claiming the four drawables lets their invalidation and scheduling callbacks reach this
        // view.
        if (who == mDrawableLeft || who == mDrawableRight || who == mDrawableTop ||
                who == mDrawableBottom) {
            return true;
        }
        return super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The outer save and restore hold the content origin; each drawable nests its own pair, so
        // every translate is measured from that origin.
        canvas.save();
        canvas.translate(mBaseLeft, mBaseTop);
        /* 左侧drawable */
        if (mDrawableLeft != null) {
            canvas.save();
            // Centred in the middle row below the top band; for example a 24 px icon in a 32 px
            // row with a 30 px top band is drawn at y 34.
            canvas.translate(0, mTopHeightWithPadding + (mHeightOfHorizon - mDrawableLeft
                    .getIntrinsicHeight()) / 2);
            mDrawableLeft.draw(canvas);
            canvas.restore();
        }

        /* 右侧drawable */
        if (mDrawableRight != null) {
            canvas.save();
            // Flush with the right edge of the content, at the same vertical centring as the left
            // drawable.
            canvas.translate(mConentWidth - mDrawableRight.getIntrinsicWidth(),
                    mTopHeightWithPadding + (mHeightOfHorizon - mDrawableRight.getIntrinsicHeight()) / 2);
            mDrawableRight.draw(canvas);
            canvas.restore();
        }

        /* 上方drawable */
        if (mDrawableTop != null) {
            canvas.save();
            // Centred in the middle column to the right of the left band, at the top of the
            // content.
            canvas.translate(mLeftWidthWithPadding + (mWidthOfVertical - mDrawableTop
                            .getIntrinsicWidth()) / 2,
                    0);
            mDrawableTop.draw(canvas);
            canvas.restore();
        }

        /* 下方drawable */
        if (mDrawableBottom != null) {
            canvas.save();
            // Flush with the bottom of the content.
            canvas.translate(mLeftWidthWithPadding + (mWidthOfVertical - mDrawableBottom
                            .getIntrinsicWidth()) / 2,
                    mContentHeight - mDrawableBottom.getIntrinsicHeight());
            mDrawableBottom.draw(canvas);
            canvas.restore();
        }

        /* 文案 */
        if (!TextUtils.isEmpty(mEllipedText)) {
            // drawText takes a baseline, so subtracting the negative ascent moves the text down
            // from the row's top. With a 32 px row, a 28 px line and ascent -22, the baseline is 2
            // + 22 = 24 px below the top band.
            canvas.drawText(mEllipedText,
                    mLeftWidthWithPadding + (mWidthOfVertical - mTxtLength) / 2,
                    mTopHeightWithPadding + (mHeightOfHorizon - mTxtHeight) / 2
                            - mPaintFontMetricsInt.ascent,
                    mPaint);
        }

        canvas.restore();
    }

    public Drawable getDrawableLeft() {
        return mDrawableLeft;
    }

    /**
     * Returns early for the same instance. The old drawable loses its callback, so it no longer
     * invalidates this view. The new one gets intrinsic bounds, the callback and the current
     * state. Without requestLayout, the cached band sizes keep describing the old drawable until
     * the next layout pass.
     */
    public void setmDrawableLeft(Drawable drawableLeft, boolean requestLayout) {
        if (drawableLeft == mDrawableLeft) {
            return;
        }
        if (mDrawableLeft != null) {
            mDrawableLeft.setCallback(null);
        }
        mDrawableLeft = drawableLeft;
        if (mDrawableLeft != null) {
            mDrawableLeft.setBounds(0, 0, mDrawableLeft.getIntrinsicWidth(), mDrawableLeft
                    .getIntrinsicHeight());
            mDrawableLeft.setCallback(this);
            mDrawableLeft.setState(getDrawableState());
        }
        if (requestLayout) {
            requestLayout();
        }
    }

    public Drawable getDrawableRight() {
        return mDrawableRight;
    }

    /**
     * Follows the same steps as setmDrawableLeft for the right side.
     */
    public void setDrawableRight(Drawable drawableRight, boolean requestLayout) {
        if (drawableRight == mDrawableRight) {
            return;
        }
        if (mDrawableRight != null) {
            mDrawableRight.setCallback(null);
        }
        mDrawableRight = drawableRight;
        if (mDrawableRight != null) {
            mDrawableRight.setBounds(0, 0, mDrawableRight.getIntrinsicWidth(), mDrawableRight
                    .getIntrinsicHeight());
            mDrawableRight.setCallback(this);
            mDrawableRight.setState(getDrawableState());
        }
        if (requestLayout) {
            requestLayout();
        }
    }

    public Drawable getDrawableTop() {
        return mDrawableTop;
    }

    /**
     * Follows the same steps as setmDrawableLeft for the top.
     */
    public void setDrawableTop(Drawable drawableTop, boolean requestLayout) {
        if (mDrawableTop == drawableTop) {
            return;
        }
        if (mDrawableTop != null) {
            mDrawableTop.setCallback(null);
        }
        mDrawableTop = drawableTop;
        if (mDrawableTop != null) {
            mDrawableTop.setBounds(0, 0, mDrawableTop.getIntrinsicWidth(), mDrawableTop
                    .getIntrinsicHeight());
            mDrawableTop.setCallback(this);
            mDrawableTop.setState(getDrawableState());
        }
        if (requestLayout) {
            requestLayout();
        }
    }

    public Drawable getDrawableBottom() {
        return mDrawableBottom;
    }

    /**
     * Follows the same steps as setmDrawableLeft for the bottom.
     */
    public void setDrawableBottom(Drawable drawableBottom, boolean requestLayout) {
        if (mDrawableBottom == drawableBottom) {
            return;
        }
        if (mDrawableBottom != null) {
            mDrawableBottom.setCallback(null);
        }
        mDrawableBottom = drawableBottom;
        if (mDrawableBottom != null) {
            mDrawableBottom.setBounds(0, 0, mDrawableBottom.getIntrinsicWidth(), mDrawableBottom
                    .getIntrinsicHeight());
            mDrawableBottom.setCallback(this);
            mDrawableBottom.setState(getDrawableState());
        }
        if (requestLayout) {
            requestLayout();
        }
    }

    public String getText() {
        return mText;
    }

    /**
     * The shortened text is rebuilt only in onMeasure, so with requestLayout false the previous
     * text is still drawn until the next measure.
     */
    public void setText(String text, boolean requestLayout) {
        if (TextUtils.equals(text, mText)) {
            return;
        }
        mText = text;
        mTxtIsEmpty = mText == null || mText.length() == 0;
        if (requestLayout) {
            requestLayout();
        }
    }

    public int getGravity() {
        return mGravity;
    }

    public void setGravity(int gravity, boolean requestLayout) {
        if (gravity == mGravity) {
            return;
        }
        mGravity = gravity;
        if (requestLayout) {
            requestLayout();
        }
    }

    public int getDrawablePadding() {
        return mDrawablePadding;
    }

    public void setDrawablePadding(int drawablePadding, boolean requestLayout) {
        if (drawablePadding == mDrawablePadding) {
            return;
        }
        mDrawablePadding = drawablePadding;
        if (requestLayout) {
            requestLayout();
        }
    }

    public ColorStateList getTextColor() {
        return mTextColor;
    }

    /**
     * Compared by reference. The paint takes only the list's default colour; colour does not
     * affect size, so an invalidate is enough.
     */
    public void setTextColor(ColorStateList textColor, boolean invalidate) {
        if (textColor == mTextColor) {
            return;
        }
        mTextColor = textColor;
        if (mTextColor != null) {
            mPaint.setColor(mTextColor.getDefaultColor());
        }
        if (invalidate) {
            invalidate();
        }
    }

    public int getTextSize() {
        return mTextSize;
    }

    /**
     * Metrics and ellipsis width are refreshed because onMeasure uses both.
     */
    public void setTextSize(int textSize, boolean requestLayout) {
        if (mTextSize == textSize) {
            return;
        }
        mTextSize = textSize;
        mPaint.setTextSize(mTextSize);
        mPaintFontMetricsInt = mPaint.getFontMetricsInt();
        mTxtPaintEllipsisLength = UIUtils.floatToIntBig(mPaint.measureText(String.valueOf
                ('\u2026')));

        if (requestLayout) {
            requestLayout();
        }
    }

    /**
     * Only the paint flag changes; the new weight shows on the next draw, and measured widths
     * follow on the next measure.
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
     * Applied in onMeasure after resolveSize, so it can enlarge the view past the parent's spec.
     */
    public void setMinWidth(int minWidth, boolean requestLayout) {
        if (minWidth == mMinWidth) {
            return;
        }
        mMinWidth = minWidth;
        if (requestLayout) {
            requestLayout();
        }
    }

    public int getMinHeight() {
        return mMinHeight;
    }

    /**
     * Same as setMinWidth, for height; for icon-only content it also widens the view, which is
     * kept square.
     */
    public void setMinHeight(int minHeight, boolean requestLayout) {
        if (minHeight == mMinHeight) {
            return;
        }
        mMinHeight = minHeight;
        if (requestLayout) {
            requestLayout();
        }
    }

}
