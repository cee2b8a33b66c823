/*
 * Receives surface lifecycle events from whichever rendering view is in use, plus full-screen flag
 * changes reported by setFullScreen.
 */
package com.alvabex.common.videocore.core.mediaview.videoview;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

public interface IVideoViewCallback {
    void surfaceCreated(SurfaceHolder holder);

    void surfaceDestroyed(SurfaceHolder holder);

    void textureViewCreated(SurfaceTexture surface);

    void textureViewDestroyed(SurfaceTexture surface);

    void onSetFullScreen(boolean fullScreen);
}
