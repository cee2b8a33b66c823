package com.alvabex.common.videocore.core.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * A TextureView that hands out one Surface over its texture. While that Surface is in use the
 * texture outlives the window, so a video keeps playing when the view moves to another parent.
 */
public class TextureVideoView extends TextureView {
    private Surface mSurface;
    private SurfaceTexture mSurfaceTexture;

    public TextureVideoView(Context context) {
        super(context);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mSurfaceTexture != null && getSurfaceTexture() != mSurfaceTexture) {
            setSurfaceTexture(mSurfaceTexture);
        }
    }

    /**
     * The Surface over the current texture, made once per texture; null until a texture exists.
     */
    public Surface getSurface() {
        SurfaceTexture texture = getSurfaceTexture();
        if (texture == null) {
            return null;
        }
        if (mSurface == null || mSurfaceTexture != texture) {
            mSurfaceTexture = texture;
            mSurface = new Surface(texture);
        }
        return mSurface;
    }

    /**
     * Releases the Surface handed out, and a texture kept after the view lost it. Unless force, a
     * Surface over the texture the view still shows is kept for the next video.
     */
    public void releaseSurface(boolean force) {
        SurfaceTexture shown = getSurfaceTexture();
        if (mSurface != null && (force || mSurfaceTexture != shown)) {
            mSurface.release();
            if (mSurfaceTexture != shown) {
                mSurfaceTexture.release();
            }
            mSurface = null;
            mSurfaceTexture = null;
        }
    }

    /**
     * Whether the texture must be kept when the view leaves its window.
     */
    public boolean needKeepSurface() {
        return mSurface != null;
    }
}
