/*
 * Keeps one process-wide list of image paths behind a lazily created singleton; addImageList
 * replaces the whole contents, and getImageList returns that same list object, so callers see and
 * share later changes.
 */
package com.bytedance.mediachooser.image;

import java.util.ArrayList;
import java.util.List;

public class ImageListDelegate {
    private static ImageListDelegate delegate;
    private ArrayList<String> imageList = new ArrayList<>();

    private ImageListDelegate() {
    }

    public static ImageListDelegate inst() {
        if (delegate == null) {
            synchronized (ImageListDelegate.class) {
                if (delegate == null) {
                    delegate = new ImageListDelegate();
                }
            }
        }
        return delegate;
    }

    /**
     * Clears before copying, so each call replaces the stored paths rather than appending to them.
     */
    public void addImageList(List<String> list) {
        imageList.clear();
        imageList.addAll(list);
    }

    public ArrayList<String> getImageList() {
        return imageList;
    }

}
