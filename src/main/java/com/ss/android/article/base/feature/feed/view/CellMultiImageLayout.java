/*
 * Shows up to three feed thumbnails side by side and binds image data to them. After inflation,
 * the three child image views are looked up once. They are kept both as fields and, in the same
 * order, in image_list, which the sizing and binding loops index from 0 to 2. Binding from
 * ImageInfo lists goes through tryLoadImage. It stores each bound info as a view tag and reads it
 * back through getInfo, so slots whose info has not changed are skipped. A null or empty list
 * hides the whole layout instead.
 */
package com.ss.android.article.base.feature.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.bytedance.article.common.ui.DrawableButton;
import com.bytedance.article.common.utils.ImageTimerControllerListener;
import com.bytedance.article.common.utils.ImageTimerUtils;
import com.bytedance.article.common.utils.ViewBaseUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.Image;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.night.NightModeManager;
import com.ss.android.uiview.R;

import java.util.List;

public class CellMultiImageLayout extends LinearLayoutCompat {
    public AsyncImageView image0;
    public AsyncImageView image1;
    public AsyncImageView image2;
    /**
     * Holds one timer listener per image slot. Each is created lazily in tryLoadImage, only while
     * image statistics timing is on, and then reused for every later bind of that slot.
     */
    private ImageTimerControllerListener[] controllerListeners;
    public AsyncImageView[] image_list;

    public DrawableButton AudioIcon;

    private boolean mIsNightMode = NightModeManager.isNightMode();

    public CellMultiImageLayout(Context context) {
        super(context);
        controllerListeners = new ImageTimerControllerListener[3];
    }

    public CellMultiImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        controllerListeners = new ImageTimerControllerListener[3];
    }

    public CellMultiImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        controllerListeners = new ImageTimerControllerListener[3];
    }

    /**
     * The children exist only after inflation, so every method that indexes image_list needs this
     * to have run first. Each slot starts with the list-page placeholder for the current night
     * mode.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image0 = (AsyncImageView) findViewById(R.id.item_image_0);
        image1 = (AsyncImageView) findViewById(R.id.item_image_1);
        image2 = (AsyncImageView) findViewById(R.id.item_image_2);
        AudioIcon = findViewById(R.id.right_video_time);

        image_list = new AsyncImageView[3];
        image_list[0] = image0;
        image_list[1] = image1;
        image_list[2] = image2;

        ViewBaseUtils.setImageDefaultPlaceHolder(image0, R.drawable.simple_image_holder_listpage, NightModeManager.isNightMode());
        ViewBaseUtils.setImageDefaultPlaceHolder(image1, R.drawable.simple_image_holder_listpage, NightModeManager.isNightMode());
        ViewBaseUtils.setImageDefaultPlaceHolder(image2, R.drawable.simple_image_holder_listpage, NightModeManager.isNightMode());
    }

    public void bindImageInfos(List<ImageInfo> imageGroup) {
        bindImageInfosInner(imageGroup);
    }

    /**
     * Images are taken in order and reading stops at the first null. image1 is read only when
     * image0 is non-null and the list has at least two entries, and image2 only when image1 is
     * set. Example: [a, null, c] binds only slot 0. Slots that get no image keep whatever they
     * showed before, while the layout itself is made visible.
     */
    public void bindImages(List<Image> images) {
        Image image0 = null;
        Image image1 = null;
        Image image2 = null;
        if (images != null && !images.isEmpty()) {
            UIUtils.setViewVisibility(this, View.VISIBLE);
            int size = images.size();
            image0 = images.get(0);
            if (image0 != null && size > 1) {
                image1 = images.get(1);
            }
            if (image1 != null && size > 2) {
                image2 = images.get(2);
            }

            // set images
            if (image0 != null) {
                this.image0.setImage(image0);
            }
            if (image1 != null) {
                this.image1.setImage(image1);
            }
            if (image2 != null) {
                this.image2.setImage(image2);
            }
        } else {
            UIUtils.setViewVisibility(this, View.GONE);
        }
    }

    /**
     * Sizes all three views before loading, so images are requested against the new bounds.
     */
    public void bindImageInfos(List<ImageInfo> imageGroup, int width, int height) {
        setImageLayoutParams(width, height);
        bindImageInfosInner(imageGroup);
    }

    /**
     * Visibility is set before tryLoadImage because that method does nothing while the layout is
     * not visible.
     */
    private void bindImageInfosInner(List<ImageInfo> imageGroup) {
        if (imageGroup != null && !imageGroup.isEmpty()) {
            UIUtils.setViewVisibility(this, View.VISIBLE);
            tryLoadImage(imageGroup);
        } else {
            UIUtils.setViewVisibility(this, View.GONE);
        }
    }

    /**
     * 设置ImageView的LayoutParams
     * @param width
     * @param height
     */
    public void setImageLayoutParams(final int width, final int height) {
        // Layout params are written back only when the width or height differs, so repeated binds
        // at the same size do not request extra layouts.
        for (AsyncImageView image : image_list) {
            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();

            if (layoutParams.width != width || layoutParams.height != height) {
                layoutParams.width = width;
                layoutParams.height = height;
                image.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 加载图片，绑定到ImageView上
     * @param imageGroup
     */
    public void tryLoadImage(List<ImageInfo> imageGroup) {
        // For each slot, the info tagged on the view is compared by reference with the new list
        // entry, and only changed slots are rebound. Example: a two-item list gives slot 2 a null
        // entry. If that view was showing an info, it is bound to null and hidden. If it was
        // already hidden, getInfo also returns null, so the slot is skipped.
        if (getVisibility() == View.VISIBLE && image_list != null) {
            for (int i = 0; i < 3; i++) {
                ImageInfo oldInfo = getInfo(image_list[i]);
                // 当前需要展示的imageinfo
                ImageInfo currentInfo = imageGroup != null && imageGroup.size() > i ? imageGroup.get(i) : null;
                if (oldInfo != currentInfo) {
                    if (ImageTimerUtils.isStatisticTimer() && controllerListeners[i] == null) {
                        Context context = image_list[i].getContext();
                        controllerListeners[i] = new ImageTimerControllerListener(context, 1);
                    }
                    ImageTimerUtils.bindImage(image_list[i], currentInfo, controllerListeners[i]);
                    bindImageTag(image_list[i], currentInfo);
                }
            }
        }
    }

    /**
     * Only click handling is cleared; the images and their tags stay in place.
     */
    public void recycleImage() {
        if (getVisibility() == View.VISIBLE && image_list != null) {
            for (int i = 0; i < 3; i++) {
                image_list[i].setOnClickListener(null);
                image_list[i].setClickable(false);
            }
        }
    }

    /**
     * Each image view must be a NightModeAsyncImageView, or the casts below throw. The mode is
     * read again here and cached in mIsNightMode.
     */
    public void refreshTheme() {
        ViewBaseUtils.refreshImageDefaultPlaceHolder(image0, R.drawable.simple_image_holder_listpage, NightModeManager.isNightMode());
        ViewBaseUtils.refreshImageDefaultPlaceHolder(image1, R.drawable.simple_image_holder_listpage, NightModeManager.isNightMode());
        ViewBaseUtils.refreshImageDefaultPlaceHolder(image2, R.drawable.simple_image_holder_listpage, NightModeManager.isNightMode());

        mIsNightMode = NightModeManager.isNightMode();

        ((NightModeAsyncImageView) image0).onNightModeChanged(mIsNightMode);
        ((NightModeAsyncImageView) image1).onNightModeChanged(mIsNightMode);
        ((NightModeAsyncImageView) image2).onNightModeChanged(mIsNightMode);
    }

    /**
     * A hidden view reports no info even if a tag is still attached, which makes tryLoadImage
     * rebind it.
     */
    public static ImageInfo getInfo(ImageView image) {
        if ( image != null && image.getVisibility() == View.VISIBLE ) {
            Object tag = image.getTag(R.id.tag_image_info);
            if ( tag instanceof ImageInfo ) {
                return (ImageInfo) tag;
            }
        }
        return null;
    }

    /**
     * An info without a key counts as empty. A valid info makes the view visible and enabled and
     * is stored under tag_image_info for getInfo. Otherwise the view becomes INVISIBLE, which
     * keeps its space so the other thumbnails do not shift.
     */
    public static void bindImageTag(final ImageView image, ImageInfo info) {
        final boolean bValid = info != null && info.mKey != null;
        if (bValid) {
            UIUtils.setViewVisibility(image, View.VISIBLE);
            image.setEnabled(true);
            image.setTag(R.id.tag_image_info, info);
        } else {
            image.setTag(null);
            UIUtils.setViewVisibility(image, View.INVISIBLE);
        }
    }
}
