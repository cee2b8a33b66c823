/*
 * Gives every ICustomThumbPreview callback an empty body, so a subclass can override just the
 * hooks it needs; any event it does not override is ignored.
 */
package com.bytedance.components.picturepreview;

import android.animation.Animator;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.imagepipeline.image.ImageInfo;

public class CustomThumbPreviewAdapter implements ICustomThumbPreview {

    @Override
    public void addCustomView(ViewGroup customContainer) {

    }

    @Override
    public void onImageClickClose(View container) {

    }

    @Override
    public void onImageLongClick(View container) {

    }

    @Override
    public void onLoadImageFailed(int position) {

    }

    @Override
    public void onLoadImageSuccess(int position) {

    }

    /**
     * Empty, so GIF animation control and image quality info go unused unless overridden.
     */
    @Override
    public void onFinalImageSetWithGif(String imageId, ImageInfo imageInfo, Animatable anim) {

    }

    @Override
    public void doOnSwipeBackMove(int netProgress, float maxDis) {

    }

    @Override
    public void onSwipeCloseAnimationEnd(Animator animator) {

    }
}
