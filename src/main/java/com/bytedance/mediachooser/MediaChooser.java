/*
 * Builds and launches an Intent for one of three screens: the chooser, image preview or video
 * preview, chosen by the route string given to from. Each with* call writes an extra onto the
 * Intent, or for the image list and page index into a separate Bundle, and returns this for
 * chaining. forResult merges the Bundle and starts the Intent from the fragment if it is still
 * held, otherwise from the activity. An unknown route or a missing activity leaves the Intent
 * null, so every with* call except withLoadImagePref, and forResult, then does nothing.
 */
package com.bytedance.mediachooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.mediachooser.common.ImageChooserConfig;
import com.bytedance.mediachooser.common.ImageChooserConstants;
import com.bytedance.mediachooser.image.ImageListDelegate;
import com.bytedance.mediachooser.image.ImagePreviewActivity;
import com.bytedance.mediachooser.video.VideoPreviewActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MediaChooser {

    /**
     * Stays null until buildIntent matches one of the three routes.
     */
    private Intent intent;
    /**
     * Weak references keep a pending builder from holding the screen in memory.
     */
    private WeakReference<Activity> mActivityRef;
    private WeakReference<Fragment> mFragmentRef;
    /**
     * Holds extras until forResult, which merges them after the Intent's own extras, so its keys
     * win on a clash.
     */
    private Bundle bundle;

    private MediaChooser(Activity activity) {
        this(activity, null);
    }

    private MediaChooser(Fragment fragment) {
        // A detached fragment gives a null activity, and then no Intent is built.
        this(fragment.getActivity(), fragment);
    }

    private MediaChooser(Activity mActivity, Fragment mFragment) {
        this.mActivityRef = new WeakReference<>(mActivity);
        this.mFragmentRef = new WeakReference<>(mFragment);
    }

    /**
     * An unknown route leaves the intent null but still creates the bundle; a missing activity
     * leaves both null.
     */
    private void buildIntent(String url) {
        if (mActivityRef == null || mActivityRef.get() == null) {
            return;
        }

        Activity activity = mActivityRef.get();

        if (StringUtils.equal(url, "//mediachooser/chooser")) {
            intent = new Intent(activity, MediaChooserActivity.class);
        } else if (StringUtils.equal(url, "//mediachooser/imagepreview")) {
            intent = new Intent(activity, ImagePreviewActivity.class);
        } else if (StringUtils.equal(url, "//mediachooser/videopreview")) {
            intent = new Intent(activity, VideoPreviewActivity.class);
        }
        bundle = new Bundle();
    }

    protected static MediaChooser from(Fragment fragment, String url) {
        MediaChooser mediaChooser = new MediaChooser(fragment);
        mediaChooser.buildIntent(url);
        return mediaChooser;
    }

    protected static MediaChooser from(Activity activity, String url) {
        MediaChooser mediaChooser = new MediaChooser(activity);
        mediaChooser.buildIntent(url);
        return mediaChooser;
    }


    /**
     * 状态栏类型: 默认、隐藏、全透
     */
    public static enum StateBarType {DEFAULT, HIDE, TRANSPARENT}

    /**
     * Stores DEFAULT as 0, HIDE as 1 and TRANSPARENT as 2 under status_bar_type.
     */
    public MediaChooser widthStatueBarType(StateBarType barType) {
        int type = 0;
        switch (barType) {
            case DEFAULT:
                type = 0;
                break;
            case HIDE:
                type = 1;
                break;
            case TRANSPARENT:
                type = 2;
                break;
        }
        if (intent != null) {
            intent.putExtra("status_bar_type", type);
        }
        return this;
    }

    /**
     * 过渡动画参数
     *
     * @param animCode
     */
    public MediaChooser withAnimType(int animCode) {

        // Negative codes are dropped, so the extra stays unset.
        if (intent != null && animCode >= 0) {
            intent.putExtra("activity_trans_type", animCode);
        }
        return this;
    }

    @Deprecated
    public MediaChooser withMediaChooserConfig(ImageChooserConfig config) {
        if (intent != null) {
            intent.putExtra("media_chooser_config", config);
        }
        return this;
    }

    /**
     * 设置上一个页面来源的埋点EventName
     *
     * @param eventName
     */
    public MediaChooser withEventName(String eventName) {
        if (intent != null) {
            intent.putExtra("event_name", eventName);
        }
        return this;
    }

    /**
     * 设置已经选中的图片
     *
     * @param selectedImages
     */
    public MediaChooser withSelectedImages(ArrayList<String> selectedImages) {
        if (intent != null) {
            intent.putStringArrayListExtra("selected_images", selectedImages);
        }
        return this;
    }

    /**
     * 设置最大可选择图片的数量
     *
     * @param maxImageCount
     */
    public MediaChooser withMaxImageCount(int maxImageCount) {
        // max_image_count is always stored, but a config holding only the image limit is created
        // only when none is present yet, so a config set earlier keeps its own limit.
        if (intent != null) {
            intent.putExtra("max_image_count", maxImageCount);
            if (intent.getParcelableExtra("media_chooser_config") == null) {
                ImageChooserConfig config = ImageChooserConfig.ImageChooserConfigBuilder.createBuilder().setMaxImageSelectCount(maxImageCount).build();
                intent.putExtra("media_chooser_config", config);
            }

        }
        return this;
    }

    public MediaChooser withMaxMixMediaCount(int maxMixMediaCount, int videoMinDuration, int videoMaxDuration) {
        if (intent != null) {
            // When a config is already present, this call stores nothing, so all three arguments
            // are ignored.
            if (intent.getParcelableExtra("media_chooser_config") == null) {
                ImageChooserConfig config = ImageChooserConfig.ImageChooserConfigBuilder.createBuilder()
                        .setMediaChooserMode(ImageChooserConstants.CHOOSER_MODE_ALL)
                        .setMixCountMode(true)
                        .setMaxMixMediaSelectCount(maxMixMediaCount)
                        .setVideoMinDuration(videoMinDuration)
                        .setVideoMaxDuration(videoMaxDuration)
                        .build();
                intent.putExtra("media_chooser_config", config);
            }
        }
        return this;
    }


    /**
     * 当图片集合不少于500张时通过图片委托类进行传输
     *
     * @param images
     */
    public MediaChooser withImages(List<String> images) {
        if (images != null && intent != null) {
            // For example, 499 paths are copied into the bundle, while 500 are handed to the
            // ImageListDelegate singleton and only a flag is stored, which keeps large lists out
            // of the Intent extras.
            if (images.size() < 500) {
                bundle.putStringArrayList("images_list", new ArrayList<>(images));
            } else {
                ImageListDelegate.inst().addImageList(images);
                bundle.putBoolean("images_in_delegate", true);
            }
        }
        return this;
    }

    public MediaChooser withPageIndex(int index) {
        if (intent != null) {
            // Goes into the bundle, so it reaches the Intent only at forResult.
            bundle.putInt("extra_index", index);
        }
        return this;
    }

    public MediaChooser withPreviewFrom(int previewFrom) {
        if (intent != null) {
            intent.putExtra("preview_from", previewFrom);
        }
        return this;
    }

    public MediaChooser withExtJson(String extJsonStr) {
        if (intent != null) {
            intent.putExtra("gd_ext_json", extJsonStr);
        }
        return this;
    }

    public MediaChooser withBundle(Bundle bundle) {
        if (intent != null) {
            // Merged right away, so later with* calls that write to the Intent override these
            // keys, and bundle entries applied at forResult override them too.
            intent.putExtras(bundle);
        }

        return this;
    }

    public MediaChooser withMultiSelect(boolean isMultiSelect) {
        if (intent != null) {
            intent.putExtra("media_multi_select", isMultiSelect);
        }
        return this;
    }

    public MediaChooser withLoadImagePref(int loadImagePref) {
        // Writes to the process-wide MediaSettings at once, even when no Intent was built, so the
        // setting also affects later launches.
        MediaSettings.inst().setLoadImagePref(loadImagePref);
        return this;
    }

    public void forResult(int requestCode) {
        if (intent == null) {
            return;
        }
        if (bundle != null && intent != null) {
            intent.putExtras(bundle);
        }
        // Starting from the fragment makes the result arrive in that fragment's onActivityResult;
        // the activity is used only when the fragment reference is empty or cleared.
        if (mFragmentRef != null && mFragmentRef.get() != null) {
            mFragmentRef.get().startActivityForResult(intent, requestCode);
        } else if (mActivityRef != null && mActivityRef.get() != null) {
            mActivityRef.get().startActivityForResult(intent, requestCode);
        }
    }


}
