// Stands in for the image library's loader.ImageLoader: lets go of the image an ImageView shows.
package com.ss.android.image.loader;

import android.widget.ImageView;

public class ImageLoader {
    public void recycleDrawable(ImageView imageView) {
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }
}
