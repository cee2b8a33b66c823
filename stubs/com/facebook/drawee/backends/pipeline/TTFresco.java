// Stands in for the image library fork's TTFresco, its own Fresco entry point: hands on to Fresco.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

public final class TTFresco {
    private TTFresco() {
    }

    public static void initialize(Context context, ImagePipelineConfig config) {
        Fresco.initialize(context, config);
    }

    public static PipelineDraweeControllerBuilderSupplier getDraweeControllerBuilderSupplier() {
        return Fresco.getDraweeControllerBuilderSupplier();
    }
}
