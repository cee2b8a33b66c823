// Stands in for the Flutter engine's io.flutter.view.AndroidImageLoader.
package io.flutter.view;

/**
 * The image loader that the engine asks for images decoded on the Android side.
 */
public final class AndroidImageLoader {

    private AndroidImageLoader() {
    }

    public interface RealImageLoader {
        /** Loads fileName at the given size; reports the codec (or failure) for key to callback. */
        void load(String fileName, int width, int height, float density, NativeLoadCallback callback, String key);

        /** Decodes the next frame of codec (from NativeCodec.codec) for key. */
        void getNextFrame(int byteCount, Object codec, NativeLoadCallback callback, String key);

        void release(String key);
    }

    public abstract static class ImageLoader implements RealImageLoader {
    }
}
