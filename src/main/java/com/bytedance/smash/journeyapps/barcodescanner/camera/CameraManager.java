package com.bytedance.smash.journeyapps.barcodescanner.camera;

/**
 * Judges the scene's light from the luminance of preview frames.
 */
public class CameraManager {
    /**
     * Mean luminance (0..255) below which the scene counts as dark.
     */
    private static final int DARK_LUMINANCE = 60;

    public interface LightListener {
        void onBrightChange(boolean isLight);
    }

    /**
     * Samples the first width * height bytes (the Y plane) of a frame.
     */
    static boolean isBright(byte[] data, int width, int height) {
        int length = Math.min(data.length, width * height);
        if (length <= 0) {
            return true;
        }
        long sum = 0;
        int count = 0;
        for (int i = 0; i < length; i += 16) {
            sum += data[i] & 0xFF;
            count++;
        }
        return sum / count >= DARK_LUMINANCE;
    }
}
