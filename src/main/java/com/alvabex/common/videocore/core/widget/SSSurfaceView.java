package com.alvabex.common.videocore.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The SurfaceView that a media view can show the video on instead of a TextureVideoView.
 */
public class SSSurfaceView extends SurfaceView {

    public SSSurfaceView(Context context) {
        super(context);
    }

    public SSSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
