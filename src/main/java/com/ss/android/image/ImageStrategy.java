package com.ss.android.image;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Orders the candidate requests of one image: those already in the disk cache go first, the
 * others keep their order.
 */
public class ImageStrategy {
    private static final ImageStrategy sInstance = new ImageStrategy();

    public static ImageStrategy getInstance() {
        return sInstance;
    }

    public void sortImageRequests(ImageRequest[] requests) {
        if (requests == null || requests.length < 2) {
            return;
        }
        Arrays.sort(requests, new Comparator<ImageRequest>() {
            @Override
            public int compare(ImageRequest a, ImageRequest b) {
                return Boolean.compare(!isCached(a), !isCached(b));
            }
        });
    }

    private static boolean isCached(ImageRequest request) {
        return request != null && Fresco.getImagePipeline().isInDiskCacheSync(request);
    }
}
