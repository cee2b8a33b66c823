// Stands in for the Flutter engine's io.flutter.view.NativeCodec.
package io.flutter.view;

/**
 * What an image loader reports of a loaded image: its size, frames and the loader's own codec
 * object, which later frame requests get back.
 */
public class NativeCodec {
    public int frameCount;
    public int width;
    public int height;
    public int repeatCount;
    public int[] frameDurations;
    public Object codec;
}
