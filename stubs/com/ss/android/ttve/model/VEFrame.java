// Stands in for the VE SDK's VEFrame: one camera frame handed to a frame listener.
package com.ss.android.ttve.model;

import android.opengl.EGLContext;

public class VEFrame {
    final int mWidth;
    final int mHeight;
    final Object mFrame;

    public VEFrame(int width, int height, Object frame) {
        mWidth = width;
        mHeight = height;
        mFrame = frame;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public Object getFrame() {
        return mFrame;
    }

    public static class TextureFrame {
        public EGLContext context;
        public int texID;
    }
}
