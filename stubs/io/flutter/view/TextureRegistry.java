// Stands in for the Flutter engine's io.flutter.view.TextureRegistry.
package io.flutter.view;

import android.graphics.SurfaceTexture;

/**
 * Hands out SurfaceTextures that the Flutter UI shows by id.
 */
public interface TextureRegistry {

    SurfaceTextureEntry createSurfaceTexture();

    interface SurfaceTextureEntry {
        SurfaceTexture surfaceTexture();

        long id();

        void release();
    }
}
