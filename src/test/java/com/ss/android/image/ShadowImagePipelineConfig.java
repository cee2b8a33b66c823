package com.ss.android.image;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineExperiments;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco keeps encoded images in native memory chunks by default, which need its libimagepipeline.so:
 * no Android native library loads under Robolectric. Here the pipeline uses Fresco's own Java
 * buffer chunks instead. Use with instrumentedPackages "com.facebook.imagepipeline.core".
 */
@Implements(ImagePipelineConfig.class)
public class ShadowImagePipelineConfig {
    @Implementation
    protected static int getMemoryChunkType(ImagePipelineConfig.Builder builder, ImagePipelineExperiments experiments) {
        return MemoryChunkType.BUFFER_MEMORY;
    }
}
