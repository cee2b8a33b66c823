package com.ss.android.medialib;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a 2D texture on the current GL surface as a quad: inset by the margins (pixels of the
 * viewport from the left, top, right and bottom edge), scaled by the factors given to create,
 * rotated and flipped about the centre, and blended with the alpha. Needs a current GL context.
 */
public class WaterMarkTextureDrawer {
    private static final String VERTEX_SHADER = "attribute vec2 aPos;attribute vec2 aTex;uniform mat4 uMat;"
            + "varying vec2 vTex;void main(){gl_Position=uMat*vec4(aPos,0.0,1.0);vTex=aTex;}";
    private static final String FRAGMENT_SHADER = "precision mediump float;uniform sampler2D uTex;"
            + "uniform float uAlpha;varying vec2 vTex;"
            + "void main(){vec4 c=texture2D(uTex,vTex);gl_FragColor=vec4(c.rgb,c.a*uAlpha);}";
    private static final float[] TEXTURE_COORDS = {0, 0, 1, 0, 0, 1, 1, 1};

    private final float mScaleX, mScaleY;
    private float mRotation, mFlipX = 1, mFlipY = 1, mAlpha = 1;
    private float mLeft, mTop, mRight, mBottom;
    private int mProgram;

    private WaterMarkTextureDrawer(float scaleX, float scaleY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
    }

    public static WaterMarkTextureDrawer create(float scaleX, float scaleY) {
        return new WaterMarkTextureDrawer(scaleX, scaleY);
    }

    public void setRotation(float degrees) {
        mRotation = degrees;
    }

    public void setFlipScale(float x, float y) {
        mFlipX = x;
        mFlipY = y;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public void setMargin(float left, float top, float right, float bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    /** colorFormat is the encoder's; the texture is sampled as RGBA either way. */
    public void drawTexture(int textureId, int colorFormat) {
        if (mProgram == 0) {
            mProgram = GLES20.glCreateProgram();
            int vertexShader = shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
            int fragmentShader = shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
            GLES20.glAttachShader(mProgram, vertexShader);
            GLES20.glAttachShader(mProgram, fragmentShader);
            GLES20.glLinkProgram(mProgram);
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
        }
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        float left = -1 + 2 * mLeft / viewport[2], right = 1 - 2 * mRight / viewport[2];
        float bottom = -1 + 2 * mBottom / viewport[3], top = 1 - 2 * mTop / viewport[3];
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.rotateM(matrix, 0, mRotation, 0, 0, 1);
        Matrix.scaleM(matrix, 0, mScaleX * mFlipX, mScaleY * mFlipY, 1);

        GLES20.glUseProgram(mProgram);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uTex"), 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "uAlpha"), mAlpha);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMat"), 1, false, matrix, 0);
        int pos = attribute("aPos", new float[]{left, bottom, right, bottom, left, top, right, top});
        int tex = attribute("aTex", TEXTURE_COORDS);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(pos);
        GLES20.glDisableVertexAttribArray(tex);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void release() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private int attribute(String name, float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        int location = GLES20.glGetAttribLocation(mProgram, name);
        GLES20.glEnableVertexAttribArray(location);
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, buffer);
        return location;
    }
}
