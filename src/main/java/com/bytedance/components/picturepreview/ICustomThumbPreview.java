package com.bytedance.components.picturepreview;

import android.animation.Animator;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Hooks for customizing the thumb preview. CustomThumbPreviewAdapter implements each with an empty
 * body, so a method added here must also be added there.
 */
public interface ICustomThumbPreview {
    /**
     * @param customContainer 自定义模块的容器
     * */
    void addCustomView(ViewGroup customContainer);

    /**
     * 点击图片关闭的操作
     */
    void onImageClickClose(View container);

    /**
     * 长按大图
     */
    void onImageLongClick(View container);

    /**
     * @param position 关注position
     * */
    void onLoadImageFailed(int position);

    /**
     * @param position 关注position
     * */
    void onLoadImageSuccess(int position);

    /**
     * @param imageId 关注图片的id
     * @param imageInfo 此信息可通过cast变为QualityInfo，可以知道图片的清晰度
     * @param anim gif动图的动画控制对象
     * */
    void onFinalImageSetWithGif(String imageId, ImageInfo imageInfo, Animatable anim);

    /**
     * @param netProgress 关闭的进度
     * @param maxDis 移动的最大距离
     * */
    void doOnSwipeBackMove(int netProgress, float maxDis);

    /**
     * 收起动画结束
     */
    void onSwipeCloseAnimationEnd(Animator animator);
}
