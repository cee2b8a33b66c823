// Stands in for the RTC engine's ExtVideoFrame: one video frame pushed from outside the engine.
package com.ss.video.rtc.engine.utils;

import android.opengl.EGLContext;

public class ExtVideoFrame {
    public int format;
    public int textureID;
    public int stride;
    public int height;
    public float[] transform;
    public EGLContext eglContext14;
    public long timeStamp;
}
