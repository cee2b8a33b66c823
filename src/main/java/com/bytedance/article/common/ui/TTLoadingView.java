/*
 * Draws a centered 160×80 dp slot holding one ImageView in two layers. The first layer is the
 * children rendered into an offscreen bitmap and shown at partial alpha. While animating, a second
 * offscreen copy of the children is cut through a slanted gradient mask and drawn at full opacity,
 * so a bright band sweeps across a dimmed image. A repeating ValueAnimator moves the mask's x
 * offset and invalidates each frame, and dispatchDraw rebuilds both layers. Bitmaps are created
 * lazily on draw and recycled when the animation stops; mEnablePlayAnim gates every start and stop
 * path.
 */
package com.bytedance.article.common.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.article.common.utils.ViewBaseUtils;
import com.ss.android.uiview.R;

public class TTLoadingView extends FrameLayout {

    private Resources mRes;
    private int[] colors = { 0x00000000, 0xFFFFFFFF, 0x00000000 };

    /**
     * With CLAMP, the gradient line stays transparent before 0.4 and after 0.8, so the lit band
     * lies between 40% and 80% of the line and is brightest at 60%.
     */
    private float[] positions = { 0.4F, 0.6F, 0.8F };

    private Paint mAlphaPaint;

    private Bitmap mMaskBitmap;
    private Bitmap mRenderMaskBitmap;
    private Bitmap mRenderUnmaskBitmap;

    /**
     * Horizontal position of the mask in the render-mask canvas, written only by handOffSetValue;
     * yOffSet keeps its initial 0 everywhere in this class.
     */
    private float xOffSet=0;
    private float yOffSet=0;

    private Paint mMaskPaint;
    /**
     * DST_IN keeps the already drawn child pixels only where the mask is opaque, scaled by the
     * mask's alpha.
     */
    private static final PorterDuffXfermode DST_IN = new PorterDuffXfermode(
            PorterDuff.Mode.DST_IN);

    private int maskWidth = -1;
    private int maskHeight = -1;

    private int mWidth;
    private int mHeight;

    private static final int DURATION = 1200;

    private ValueAnimator mAnimator;

    /**
     * Stays true across detach, so onAttachedToWindow can resume the animator;
     * dispatchDrawUsingBitmap draws the shining layer only while it is set.
     */
    boolean mIsAnimating = false;

    private boolean mEnablePlayAnim = true;

    private ImageView mImageView;

    public TTLoadingView(Context context) {
        super(context);
        init();
    }

    public TTLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TTLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init(){
        mRes = getResources();
        mAlphaPaint = new Paint();
        // 130 of 255 draws the base layer at about 51% opacity beneath the band.
        mAlphaPaint.setAlpha(130);

        mMaskPaint = new Paint();
        mMaskPaint.setAntiAlias(true);
        mMaskPaint.setDither(true);
        mMaskPaint.setFilterBitmap(true);
        mMaskPaint.setXfermode(DST_IN);
        addImageView();
    }

    /**
     * 是否播放动画
     */
    public void enablePlayAnim(boolean isEnable){
        // Stops before storing the flag, because stopAnimation returns at once when
        // mEnablePlayAnim is false; swapping the steps would leave the animator running.
        if (!isEnable && mIsAnimating) {
            stopAnimation();
        }
        mEnablePlayAnim = isEnable;
    }

    public void setLoadingImageRes(int imageRes){
        if (mImageView != null) {
            try {
                mImageView.setImageDrawable(ViewBaseUtils.getDrawable(mRes, imageRes));
                // Both render bitmaps are dropped so the next draw recreates them; the gradient
                // mask is kept because it does not depend on the image. Exceptions from loading
                // the drawable are printed and swallowed.
                if (mRenderMaskBitmap != null) {
                    if (!mRenderMaskBitmap.isRecycled()) {
                        mRenderMaskBitmap.recycle();
                    }
                    mRenderMaskBitmap = null;
                }
                if (mRenderUnmaskBitmap != null) {
                    if (!mRenderUnmaskBitmap.isRecycled()) {
                        mRenderUnmaskBitmap.recycle();
                    }
                    mRenderUnmaskBitmap = null;
                }
                invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void addImageView(){
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(mRes.getDrawable(R.drawable.details_slogan));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        DisplayMetrics metrics =  mRes.getDisplayMetrics();
        // At density 2.0 this gives 320×160 px. The render bitmaps use this size, so children
        // drawn outside it are cut off.
        mWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160.0F, metrics);
        mHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80.0F, metrics);
        LayoutParams params = new LayoutParams(mWidth, mHeight);

        addView(imageView, params);
        mImageView = imageView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detach cancels the animator but leaves mIsAnimating true, so reattaching restarts it
        // here.
        if (mIsAnimating && mAnimator != null && !mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only for XML inflation; the other start paths are setVisibility(VISIBLE),
        // ensureAnimation and startAnimation.
        startAnimation();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Centers the slot: a 1080×1920 px view with a 320×160 px slot is shifted by (380, 880);
        // integer division drops half pixels, and a view smaller than the slot gets a negative
        // shift.
        canvas.translate((getMeasuredWidth() - mWidth)/2, (getMeasuredHeight() - mHeight)/2);
        dispatchDrawUsingBitmap(canvas);
        canvas.restore();
    }

    private void dispatchDrawUsingBitmap(Canvas canvas) {
        // Both layers are re-rendered from the children on every draw. A null bitmap (allocation
        // failed) or a recycled one just skips that layer, and the mask layer is skipped whenever
        // no animation runs.
        Bitmap unmaskBitmap = getRenderUnmaskBitmap();
        Bitmap maskBitmap = getRenderMaskBitmap();
        if (unmaskBitmap != null && !unmaskBitmap.isRecycled()) {
            drawUnmaskBitmap(new Canvas(unmaskBitmap));
            canvas.drawBitmap(unmaskBitmap, 0,0, mAlphaPaint);
        }

        if (maskBitmap != null && !maskBitmap.isRecycled() && mIsAnimating) {
            drawMaskBitmap(new Canvas(maskBitmap));
            canvas.drawBitmap(maskBitmap, 0, 0, null);
        }
    }

    private void drawMaskBitmap(Canvas canvas) {
        Bitmap mask = getMaskBitmap();
        if (mask == null) {
            return;
        }
        // Clears the previous frame, draws the children, then applies the mask, so only the band's
        // area of the children survives in this bitmap.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        super.dispatchDraw(canvas);
        canvas.drawBitmap(mask,xOffSet,yOffSet,mMaskPaint);
    }

    private void drawUnmaskBitmap(Canvas canvas) {
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        super.dispatchDraw(canvas);
    }

    private Bitmap getRenderMaskBitmap() {
        if (mRenderMaskBitmap == null || mRenderMaskBitmap.isRecycled()) {
            mRenderMaskBitmap = createBitmap(mWidth, mHeight);
        }
        return mRenderMaskBitmap;
    }

    private Bitmap getRenderUnmaskBitmap() {
        if (mRenderUnmaskBitmap == null || mRenderUnmaskBitmap.isRecycled()) {
            mRenderUnmaskBitmap = createBitmap(mWidth, mHeight);
        }
        return mRenderUnmaskBitmap;
    }

    private Bitmap getMaskBitmap() {
        if (mMaskBitmap == null || mMaskBitmap.isRecycled()) {
            setMaskSize();
            try {
                Shader shader = createShader();
                mMaskBitmap = createBitmap(maskWidth,maskHeight);
                if (mMaskBitmap != null) {
                    Canvas mMaskCanvas = new Canvas(mMaskBitmap);
                    Paint paint = new Paint();
                    paint.setShader(shader);
                    mMaskCanvas.drawRect(0, 0, maskWidth, maskHeight, paint);
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return mMaskBitmap;
    }

    private void setMaskSize() {
        // At 2.5 slot widths, sliding the mask from x = -1.5·mWidth to 0 keeps the slot covered
        // throughout; a 320 px slot gives an 800×160 mask.
        maskWidth = (int)(mWidth * 2.5f);
        maskHeight = mHeight;
    }

    private Shader createShader(){
        // The line runs from (0.35·maskWidth, bottom) to (0.65·maskWidth, top), which slants the
        // bands; for an 800×160 mask it goes from (280, 160) to (520, 0).
        Shader shader = new LinearGradient(
                maskWidth * 0.35f, maskHeight * 1.0f,
                maskWidth * 0.65f, maskHeight * 0.0f, colors, positions,
                Shader.TileMode.CLAMP);
        return shader;
    }

    private Bitmap createBitmap(int width, int height) {
        Bitmap bitmap = null;
        try {
            // Any Throwable, such as OutOfMemoryError, triggers one GC request and a single retry;
            // a second failure returns null, and every caller checks for that.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            System.gc();
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (Throwable e2) {
                e2.printStackTrace();
                bitmap = null;
            }
        }
        return bitmap;
    }

    private Animator getShiningAnimator() {
        // startNewAnimation clears this cache first, so each start builds a new animator.
        if (null != mAnimator) {
            return mAnimator;
        }
        mAnimator = ValueAnimator.ofFloat(0f,1.5f);

        mAnimator.setDuration(DURATION);
        mAnimator.setFloatValues();
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float)animation.getAnimatedValue();
                handOffSetValue(value);
                invalidate();
            }
        });
        return mAnimator;
    }

    private void handOffSetValue(float value){
        // Value 0 gives -1.5·mWidth, 0.75 gives -0.75·mWidth and 1.5 gives 0, so the mask slides
        // right by one slot width per 1.0 of value.
        xOffSet = mWidth * (value-1.5f);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Reads the visibility back, so INVISIBLE and GONE both stop the animation and free the
        // bitmaps, while VISIBLE restarts it from the beginning even if it is already running.
        if (getVisibility() != VISIBLE) {
            stopAnimation();
        } else {
            startAnimation();
        }
    }

    public void stopAnimation() {
        if(!mEnablePlayAnim) {
            return;
        }
        // Only a running animation is cancelled and its bitmaps recycled; invalidate still runs,
        // so the view redraws without the band.
        if (mIsAnimating == true) {
            getShiningAnimator().cancel();
            mIsAnimating = false;
            recycleBitmaps();
        }
        invalidate();
    }

    /**
     * 如果没有播放动画，则开始播放
     */
    public void ensureAnimation() {
        if(!mEnablePlayAnim) {
            return;
        }
        // Unlike startAnimation, a running sweep is left alone, so repeated calls keep its
        // position.
        if (!mIsAnimating) {
            startNewAnimation();
        }
    }

    @Deprecated
    public void startAnimation() {
        startNewAnimation();
    }

    private void startNewAnimation() {
        if (!mEnablePlayAnim) {
            return;
        }
        mIsAnimating = true;
        // The old animator is cancelled and dropped so its update listener does not run alongside
        // the new one.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        getShiningAnimator();
        mAnimator.start();
    }

    private void recycleBitmaps() {
        if (mMaskBitmap != null) {
            mMaskBitmap.recycle();
            mMaskBitmap = null;
        }
        if (mRenderMaskBitmap != null) {
            mRenderMaskBitmap.recycle();
            mRenderMaskBitmap = null;
        }
        if (mRenderUnmaskBitmap != null) {
            mRenderUnmaskBitmap.recycle();
            mRenderUnmaskBitmap = null;
        }
    }
}
