/*
 * Renders frames of a Fresco animated image into one reusable ARGB_8888 bitmap. intCodec must
 * succeed before getFrame returns anything: it records the intrinsic size, builds an
 * AnimatedDrawable2 through Fresco's animated drawable factory and keeps that drawable's animation
 * backend, which getFrame then draws into the shared bitmap. close releases the backend, the image
 * and the bitmap together.
 */
package com.bytedance.flutter.defaultimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.fresco.animation.backend.AnimationBackend;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;

public class AnimatedImageCodec extends ImageCodec {

    /**
     * Allocated on the first getFrame and reused by every later call, so each returned Bitmap is
     * overwritten by the next frame drawn.
     */
    private Bitmap mLastBitmap;
    private CloseableAnimatedImage mAnimatedImage;
    private AnimationBackend mAnimationBackend;

    private int mWidth;
    private int mHeight;

    private boolean isInit;

    private int mRenderWidth;
    private int mRenderHeight;

    AnimatedImageCodec(CloseableAnimatedImage closeableAnimatedImage, int renderWidth, int renderHeight) {
        mAnimatedImage = closeableAnimatedImage;
        mRenderWidth = renderWidth;
        mRenderHeight = renderHeight;
    }

    @Override
    boolean intCodec(Context context) {
        // Repeat calls after a success return early, so the backend is built only once.
        if (isInit) {
            return true;
        }

        if (mAnimatedImage == null || mAnimatedImage.getWidth() <= 0 || mAnimatedImage.getHeight() <= 0) {
            return false;
        }

        mWidth = mAnimatedImage.getWidth();
        mHeight = mAnimatedImage.getHeight();

        AnimatedDrawable2 animatedDrawable2 = (AnimatedDrawable2) Fresco.getImagePipelineFactory().getAnimatedDrawableFactory(context).createDrawable(mAnimatedImage);

        if (animatedDrawable2 == null) {
            return false;
        }

        mAnimationBackend = animatedDrawable2.getAnimationBackend();
        if (mAnimationBackend == null || mAnimationBackend.getFrameCount() <= 0) {
            return false;
        }

        // When the image can render at any scale, the backend draws at the requested render size;
        // otherwise frames stay at the intrinsic size. getFrame sizes the bitmap by the same
        // check.
        if (mAnimatedImage.getImageResult().getImage().doesRenderSupportScaling()) {
            mAnimationBackend.setBounds(new Rect(0 ,0, mRenderWidth, mRenderHeight));
        }

        isInit = true;
        return true;
    }

    @Override
    Bitmap getFrame(int frame) {
        if (!isInit || mAnimationBackend == null || mWidth <= 0 || mHeight <= 0) {
            return null;
        }

        if (mLastBitmap == null) {
            if (mAnimatedImage.getImageResult().getImage().doesRenderSupportScaling()) {
                mLastBitmap = Bitmap.createBitmap(mRenderWidth, mRenderHeight, Bitmap.Config.ARGB_8888);
            } else {
                mLastBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            }
        }

        Canvas canvas = new Canvas(mLastBitmap);
        // Clears the previous frame to transparent with SRC mode, so its pixels cannot show
        // through transparent areas of the new frame.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
        mAnimationBackend.drawFrame(null, canvas, frame);
        return mLastBitmap;
    }

    /**
     * The frame bitmap is recycled here, so getFrame must not be called after close.
     */
    void close() {
        if (mAnimationBackend != null) {
            mAnimationBackend.clear();
        }
        if (mAnimatedImage != null) {
            mAnimatedImage.close();
        }

        if (mLastBitmap != null) {
            mLastBitmap.recycle();
        }
    }

    boolean isClosed() {
        return mAnimatedImage.isClosed();
    }
}
