package com.ss.android.medialib;

/**
 * The receiver of AVCEncoderMark's output: the chosen color format, the GL buffer swap that hands
 * a drawn frame to the encoder, the codec config, and each encoded frame.
 */
public interface AVCEncoderMarkInterface {
    void setColorFormatMark(int colorFormat);

    void onMarkSwapGlBuffers();

    void onMarkSetCodecConfig(byte[] config);

    void onMarkWriteFile(byte[] data, int pts, int dts, int isKeyFrame);
}
