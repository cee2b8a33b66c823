/*
 * Draws small overlay labels on top of an async image view. When the overlay flag bit is set, it
 * draws a rounded badge with short text in one corner. When the number flag bit is set, it draws a
 * translucent cover over the clip bounds with centred "+N" text. Callers set the bit mask through
 * setWatermarkFlag or addWatermarkFlag, and the text through setWatermarkText or setNumberMark;
 * onDraw paints the image first and the labels over it. The badge rectangle is built lazily in
 * ensure and cached, and rebuilt only when the size recorded by onSizeChanged differs from the
 * size at the last badge draw, or when setMode changed the corner. Both labels are skipped while
 * the playing flag is set, and only the badge text is skipped while the loading flag is set.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.uiview.R;

public class WatermarkImageView extends NightModeAsyncImageView {
    /**
     * Flag values are bits combined with OR: 0 means no label, 2 selects the corner badge, 4 the
     * number cover, and 6 both.
     */
    public static final int WATERMARK_FLAG_UNKNOW = 0;
    public static final String GIF_TAG = "GIF";
    public static final int WATERMARK_FLAG_OVERLAY = 2;
    public static final int WATERMARK_FLAG_NUMBER = 4;
    public static final int WATERMARK_BOTTOM_CORNER = 0;
    public static final int WATERMARK_TOP_CORNER = 1;
    private Paint mMarkPaint;
    private Paint mBgPaint;
    private float mTextWidth;
    /**
     * Corner used by ensure; any value other than WATERMARK_TOP_CORNER falls through to the
     * bottom-right layout.
     */
    private int mPostionMode = WATERMARK_BOTTOM_CORNER;
    /**
     * Set by setMode when the corner actually changes, which forces ensure to rebuild the badge
     * rectangle; it stays true until setMode is called again with the same mode.
     */
    private boolean mModeChange = false;
    private float mWidth;
    private float mHeight;
    private float mMargin;
    private float mRadius;
    private RectF mBgRect;
    private int mWatermarkFlag;
    private String mWatermarkText = GIF_TAG;
    private String numberMarkText;
    private Rect bounds = new Rect();
    private Paint boundsPaint;
    /**
     * Size from the latest onSizeChanged, compared with the size at which the badge was last
     * drawn; a mismatch makes ensure recompute the rectangle.
     */
    private int mCurrentW = 0;
    private int mCurrentH = 0;
    private int mLastDrawW = 0;
    private int mLastDrawH = 0;
    protected boolean isGifView = false;
    /**
     * Runs once per instance through the three-argument constructor that the other two chain into;
     * it sets the placeholder and background drawables and the default 5 dip badge margin.
     */
    private void init(){
        setPlaceHolderImage(getResources().getDrawable(R.drawable.simple_image_holder_listpage));
        getHierarchy().setBackgroundImage(getResources().getDrawable(R.drawable.simple_image_holder_listpage));
        mMargin = UIUtils.dip2Px(getContext(), 5f);
    }
    public WatermarkImageView(Context context) {
        this(context, null);
    }

    public WatermarkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setWatermarkFlag(int flag){
        this.mWatermarkFlag = flag;
    }
    public void setWatermarkText(String watermarkText) {
        this.mWatermarkText = watermarkText;
    }

    /**
     * Adds bits without clearing the others, unlike setWatermarkFlag, which replaces the whole
     * mask.
     */
    public void addWatermarkFlag(int flag){
        mWatermarkFlag = mWatermarkFlag | flag;
    }

    public int getmWatermarkFlag() {
        return mWatermarkFlag;
    }

    protected boolean isGif(){
        return (mWatermarkFlag & WATERMARK_FLAG_OVERLAY) != 0;
    }

    private boolean isNumberMark() {
        return (mWatermarkFlag & WATERMARK_FLAG_NUMBER) != 0;
    }

    /**
     * Only stores the text, e.g. 3 gives "+3"; the cover is drawn only while WATERMARK_FLAG_NUMBER
     * is in the mask.
     */
    public void setNumberMark(int count) {
        numberMarkText = "+" + count;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCurrentW = w;
        mCurrentH = h;
    }

    /**
     * 设置水印位置，默认右下角
     *
     * @param mode 水印位置
     */
    public void setMode(int mode) {
        // Records whether the corner actually changed, so ensure rebuilds the cached rectangle
        // only then.
        if (mPostionMode != mode) {
            mModeChange = true;
        } else {
            mModeChange = false;
        }
        mPostionMode = mode;
    }

    /**
     * 保证对象不为空并且有内容
     */
    private boolean ensure() {
        if (!isGif() || StringUtils.isEmpty(mWatermarkText)) {
            return false;
        }

        if (mMarkPaint == null) {
            mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mMarkPaint.setColor(getResources().getColor(R.color.ssxinzi12));
            mMarkPaint.setTextSize(UIUtils.sp2px(getContext(), 10f));
        }
        if (mBgPaint == null) {
            mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mBgPaint.setColor(getResources().getColor(R.color.ssxinmian15));
        }
        // The text size is reset on every call because the number cover in onDraw sets the shared
        // mMarkPaint to 17 sp.
        mMarkPaint.setTextSize(UIUtils.sp2px(getContext(), 10f));
        mTextWidth = mMarkPaint.measureText(mWatermarkText);
        boolean needChange = false;
        if (mLastDrawH != mCurrentH || mLastDrawW != mCurrentW) {
            needChange = true;
        }
        if (mBgRect == null || needChange || mModeChange) {
            mRadius = UIUtils.dip2Px(getContext(), 10f);
            if (mPostionMode == WATERMARK_TOP_CORNER) {
                // Top corner: the right edge is inset by the margin and the bottom sits 16 dip
                // plus the margin from the top. The box is 16 dip tall and the text width plus 12
                // dip wide. Example at density 1 with margin 5, width 200 and text width 20: rect
                // = (163, 5, 195, 21).
                mWidth = getWidth() - mMargin;
                mHeight = UIUtils.dip2Px(getContext(), 16) + mMargin;
                float x = mWidth - mTextWidth - UIUtils.dip2Px(getContext(), 12);
                float y = mHeight - UIUtils.dip2Px(getContext(), 16);
                if(mBgRect == null){
                    mBgRect = new RectF(x, y, mWidth, mHeight);
                }else{
                    mBgRect.set(x, y, mWidth, mHeight);
                }
            } else {
                // Bottom corner: the same box size, anchored one margin in from the bottom-right
                // corner. Example: a 200x100 view with margin 5 and text width 20 gives (163, 79,
                // 195, 95).
                mWidth = getWidth() - mMargin;
                mHeight = getHeight() - mMargin;
                float x = mWidth - mTextWidth - UIUtils.dip2Px(getContext(), 12);
                float y = mHeight - UIUtils.dip2Px(getContext(), 16);
                if(mBgRect == null){
                    mBgRect = new RectF(x, y, mWidth, mHeight);
                }else{
                    mBgRect.set(x, y, mWidth, mHeight);
                }
            }
        }
        return mBgRect.width() > 0 && mBgRect.height() > 0;
    }

    @Override
    public void onNightModeChanged(boolean mode) {
        super.onNightModeChanged(mode);
        if (mMarkPaint != null) {
            mMarkPaint.setColor(getResources().getColor(R.color.ssxinzi12));
        }
        if (mBgPaint != null) {
            mBgPaint.setColor(getResources().getColor(R.color.ssxinmian15));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While playing, only the image is drawn, with neither label.
        if (mIsPlaying) {
            return;
        }

        try {
            if (isNumberMark()) {
                // The cover fills the canvas clip bounds, not the view bounds.
                canvas.getClipBounds(bounds);

                if (boundsPaint == null) {
                    boundsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    boundsPaint.setColor(getResources().getColor(R.color.trans_30_percent));
                }

                if (mMarkPaint == null) {
                    mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mMarkPaint.setColor(getResources().getColor(R.color.ssxinzi12));
                }
                // Uses 17 sp here; ensure later resets the same paint to 10 sp for the badge.
                mMarkPaint.setTextSize(UIUtils.sp2px(getContext(), 17f));
                float textwidth = mMarkPaint.measureText(numberMarkText);
                canvas.drawRect(bounds, boundsPaint);
                // Centres the text: x halves the spare width, and y puts the midpoint of ascent
                // and descent at the vertical centre. Example: ascent -16, descent 4, height 100
                // and bottom 100 give y = 100 - 50 + 6 = 56.
                float x = bounds.left + (bounds.width() - textwidth) * 0.5f;
                float y = bounds.bottom - bounds.height() * 0.5f - (mMarkPaint.descent() + mMarkPaint.ascent()) * 0.5f;
                canvas.drawText(numberMarkText, x, y, mMarkPaint);
                canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.restore();
            }

            // Recording the drawn size here lets ensure skip rebuilding the rectangle on the next
            // frame at the same size.
            if (ensure()) {
                mLastDrawW = mCurrentW;
                mLastDrawH = mCurrentH;
                mMarkPaint.setTextSize(UIUtils.sp2px(getContext(), 10f));
                mTextWidth = mMarkPaint.measureText(mWatermarkText);
                // The corner radius is capped at half the shorter side, so a 16 dip tall badge
                // with a 10 dip radius gets radius 8, which rounds the ends fully.
                float radius = Math.min(mRadius, Math.min(mBgRect.width(), mBgRect.height()) * 0.5f);
                canvas.drawRoundRect(mBgRect, radius, radius, mBgPaint);
                float x = mBgRect.left + (mBgRect.width() - mTextWidth) * 0.5f;
                float y = mBgRect.bottom - mBgRect.height() * 0.5f - (mMarkPaint.descent() + mMarkPaint.ascent()) * 0.5f;
                // While loading, the background is still drawn but the text is left out.
                if(!mIsLoading){
                    canvas.drawText(mWatermarkText, x, y, mMarkPaint);
                }
                canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.restore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean mIsPlaying = false;
    protected boolean mIsLoading = false;

    public boolean isIsPlaying() {
        return mIsPlaying;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    /**
     * Both setters call invalidate, so the labels appear or disappear on the next draw.
     */
    public void setIsPlayingGif(boolean playing) {
        mIsPlaying = playing;
        invalidate();
    }

    public void setIsLoadingGif(boolean loading) {
        mIsLoading = loading;
        invalidate();
    }

    /**
     * Changes only the stored margin; the cached rectangle picks it up only after a size or mode
     * change.
     */
    public void setMarkMargin(int dpi) {
        mMargin = UIUtils.dip2Px(getContext(), dpi);
    }

}
