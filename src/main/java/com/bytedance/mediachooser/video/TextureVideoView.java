/*
 * Plays a MediaPlayer into this view's SurfaceTexture. openVideo is called both from setVideoURI
 * and from onSurfaceTextureAvailable, and it goes on only once both the URI and the surface are
 * there, so either may come first. prepareAsync's callback sets mPrepared, which gates start,
 * seekTo, isPlaying and getCurrentPosition. release drops the player and clears that flag. When
 * the surface is destroyed the player is released, and a later surface opens the same URI again.
 */
package com.bytedance.mediachooser.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays a video into a TextureView. The player is opened once both the video and the surface are
 * there; until it is prepared, start, pause and seekTo do nothing.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    public interface OnStartedListener {
        void onStarted(MediaPlayer player);
    }

    public interface OnVideoChangeListener {
        void onVideoViewSizeChange(int width, int height);
    }

    /**
     * The last URI set; it is kept so a new surface can reopen it.
     */
    private Uri mUri;
    private Surface mSurface;
    private MediaPlayer mPlayer;
    /**
     * True from onPrepared until release, so calls a player would reject before it is prepared are
     * skipped.
     */
    private boolean mPrepared;
    private OnStartedListener mOnStartedListener;
    private OnVideoChangeListener mOnVideoChangeListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view listens to its own surface events to open and release the player.
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        openVideo();
    }

    public void setOnStartedListener(OnStartedListener listener) {
        mOnStartedListener = listener;
    }

    public void setOnVideoChangeListener(OnVideoChangeListener listener) {
        mOnVideoChangeListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /**
     * The completion and error listeners are copied onto the player when openVideo runs, so
     * setting them later does not reach the current player; the prepared listener is read at
     * callback time.
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    private void openVideo() {
        if (mUri == null || mSurface == null) {
            return;
        }
        // Releases any earlier player, so only one player exists per view.
        release();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The flag is set before the caller's listener runs, so that listener can call
                // start.
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
        mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (mOnVideoChangeListener != null) {
                    mOnVideoChangeListener.onVideoViewSizeChange(width, height);
                }
            }
        });
        mPlayer.setOnCompletionListener(mOnCompletionListener);
        mPlayer.setOnErrorListener(mOnErrorListener);
        try {
            mPlayer.setDataSource(getContext(), mUri);
            mPlayer.setSurface(mSurface);
            // Preparation is asynchronous, so calls to start made before onPrepared are ignored.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // A failure in setup is reported as MEDIA_ERROR_UNKNOWN with extra 0; the player stays
            // unprepared until the next open or release.
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mPrepared = false;
        }
    }

    public boolean isSurfaceValid() {
        return mSurface != null && mSurface.isValid();
    }

    public boolean isPlaying() {
        // The prepared check comes first, so a null player is never touched.
        return mPrepared && mPlayer.isPlaying();
    }

    public void start() {
        if (mPrepared) {
            mPlayer.start();
            // onStarted runs only when the player was actually started.
            if (mOnStartedListener != null) {
                mOnStartedListener.onStarted(mPlayer);
            }
        }
    }

    public void pause() {
        if (isPlaying()) {
            mPlayer.pause();
        }
    }

    public void seekTo(int msec) {
        if (mPrepared) {
            mPlayer.seekTo(msec);
        }
    }

    public int getCurrentPosition() {
        // Zero until the player is prepared.
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public void setVideoVolume(float left, float right) {
        // Needs only a player, not a prepared one.
        if (mPlayer != null) {
            mPlayer.setVolume(left, right);
        }
    }

    /** The frame on screen, or null while there is no surface. */
    public Bitmap getCurrentBitmap() {
        return getBitmap();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The texture is wrapped in a Surface for the player, and the video opens if a URI is
        // already set.
        mSurface = new Surface(texture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player is released before the surface it draws into; returning true lets the
        // TextureView release the SurfaceTexture itself.
        release();
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
