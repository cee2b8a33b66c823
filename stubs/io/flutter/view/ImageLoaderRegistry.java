// Stands in for the Flutter engine's io.flutter.view.ImageLoaderRegistry.
package io.flutter.view;

/**
 * Keeps the image loader that the engine asks for images; a later registration replaces it.
 */
public class ImageLoaderRegistry {
    private volatile AndroidImageLoader.RealImageLoader imageLoader;

    public void registerImageLoader(AndroidImageLoader.RealImageLoader loader) {
        imageLoader = loader;
    }

    public AndroidImageLoader.RealImageLoader getImageLoader() {
        return imageLoader;
    }
}
