package com.bytedance.components.picturepreview;

import android.content.Context;
import android.widget.ImageView;

import com.ss.android.image.Image;

import java.util.ArrayList;
import java.util.List;

public class ThumbPreviewDemo {

    /**
     * Static, and replaced with fresh lists on each startDemo call, so only the demo image is
     * passed along.
     */
    private static List<Image> mThumbImages = new ArrayList<>();
    private static List<Image> mLargeImages = new ArrayList<>();

    public static void startDemo(ImageView thumbView) {
        initImages();
        BaseThumbPreviewer.startBaseActivity(thumbView, mThumbImages, mLargeImages, 0);
    }

    public static void startDemo(Context context) {
        initImages();
        BaseThumbPreviewer.startBaseActivity(context, mLargeImages, 0);
    }

    /**
     * Each call fills fresh lists with one 400x400 thumb and one 960x540 large image. The selected
     * index 0 is that image.
     */
    private static void initImages() {
        mThumbImages = new ArrayList<>();
        mLargeImages = new ArrayList<>();
        Image image = new Image();
        image.height = 400;
        image.width = 400;
        image.url = "http://images.example/img/sample~400x400_c5.jpeg";
        image.type = 1;

        mThumbImages.add(image);

        Image image_l = new Image();
        image_l.height = 540;
        image_l.width = 960;
        image_l.url = "http://images.example/img/sample~960x540_noop.jpeg";
        image_l.type = 1;

        mLargeImages.add(image_l);
    }
}
