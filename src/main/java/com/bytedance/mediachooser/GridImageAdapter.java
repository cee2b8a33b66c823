/*
 * Fills a grid of album thumbnails, using an image or a video cell for each item, and keeps each
 * cell's checkbox, selection badge and dimming overlay in step with the shared selection in
 * MediaInfoManager and the limits in ImageChooserConfig. onCreateViewHolder inflates a layout by
 * view type, and onBindViewHolder passes the item to that holder's onBindData. onBindData loads
 * the thumbnail through displayImage, routes taps to the listener and decides the overlay and
 * checkbox state. A caller marks a just-selected position with setAnimationPos before that cell is
 * rebound; binding it plays showCheckboxAnimation once and resets the marker to -1. Each bind also
 * tells the listener whether to cover the take-photo entry.
 */
package com.bytedance.mediachooser;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.mediachooser.album.AlbumHelper;
import com.bytedance.mediachooser.baseui.DrawableButton;
import com.bytedance.mediachooser.common.ImageChooserConfig;
import com.bytedance.mediachooser.helper.MediaInfoManager;
import com.bytedance.mediachooser.utils.FileUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.article.base.ui.NightModeImageView;
import com.ss.android.article.base.ui.NightModeTextView;
import com.ss.android.common.adapter.BaseListAdapter;
import com.ss.android.common.adapter.ViewHolder;
import com.ss.android.common.app.AbsApplication;

import java.io.File;

public class GridImageAdapter extends BaseListAdapter<AlbumHelper.MediaInfo> {

    /**
     * View-type codes returned by getItemViewType; only the video code changes which layout and
     * holder onCreateViewHolder builds.
     */
    private static final int ITEM_VIEW_TYPE_IMAGE = 1;
    private static final int ITEM_VIEW_TYPE_VIDEO = 2;
    private final OnItemSelectedListener mListener;
    // 列表宽
    private int mItemWidth;
    // 动画pos
    private int mAnimationPos = -1;
    /**
     * Both durations are in milliseconds and are read only by showCheckboxAnimation.
     */
    private int mAnimDuration1 = 160; // checkbox动画持续1
    private int mAnimDuration2 = 94; // checkbox动画持续2
    /**
     * May be null; then both max-count checks report false, the duration check reports true, and
     * binding always asks the listener to hide the take-photo overlay.
     */
    private ImageChooserConfig mMediaChooserConfig;
    private boolean mIsQrCodeStyle;

    /**
     * Marks the position whose next bind plays the check animation; binding that position consumes
     * the mark.
     */
    public void setAnimationPos(int mAnimationPos) {
        this.mAnimationPos = mAnimationPos;
    }

    /**
     * Thumbnail decode size: the screen width minus five 4dp gaps, split across six columns. For
     * example, at density 3 on a 1080px screen 4dp is 12px, so (1080 - 60) / 6 = 170px.
     */
    public GridImageAdapter(OnItemSelectedListener listener, ImageChooserConfig mediaChooserConfig) {
        mListener = listener;
        Context context = AbsApplication.getAppContext();
        mItemWidth = (UIUtils.getScreenWidth(context) - (int) UIUtils.dip2Px(context, 4f) * 5) / 6;

        mMediaChooserConfig = mediaChooserConfig;
    }

    /**
     * Sizes cells the same way as the two-argument constructor; with isQrCodeStyle true, image
     * cells hide the checkbox and the whole thumbnail selects the item instead.
     */
    public GridImageAdapter(OnItemSelectedListener listener, ImageChooserConfig mediaChooserConfig, boolean isQrCodeStyle) {
        mListener = listener;
        Context context = AbsApplication.getAppContext();
        mItemWidth = (UIUtils.getScreenWidth(context) - (int) UIUtils.dip2Px(context, 4f) * 5) / 6;

        mMediaChooserConfig = mediaChooserConfig;
        mIsQrCodeStyle = isQrCodeStyle;
    }

    /**
     * Items that are neither ImageInfo nor VideoInfo fall back to the base adapter's type, and
     * onCreateViewHolder then builds an image cell for them.
     */
    @Override
    public int getItemViewType(int position) {
        final AlbumHelper.MediaInfo item = getItem(position);

        if (item instanceof AlbumHelper.ImageInfo) {
            return ITEM_VIEW_TYPE_IMAGE;
        }

        if (item instanceof AlbumHelper.VideoInfo) {
            return ITEM_VIEW_TYPE_VIDEO;
        }

        return super.getItemViewType(position);
    }

    @Override
    protected ViewHolder onCreateViewHolder(int position, ViewGroup viewGroup) {

        ViewHolder holder;
        // Every type except video, including the fallback type, gets the image layout and holder.
        if (getItemViewType(position) != ITEM_VIEW_TYPE_VIDEO) {
            View imageView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_item_image_album_gridview, null);
            holder = new ImageViewHolder(viewGroup, imageView);
        } else {
            View videoView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_item_video_album_gridview, null);
            holder = new VideoViewHolder(viewGroup, videoView);
        }

        return holder;
    }

    @Override
    protected void onBindViewHolder(int position, ViewHolder viewHolder) {
        final AlbumHelper.MediaInfo mediaInfo = getItem(position);
        // Dispatch goes by holder class, so the item at this position must be of the matching
        // subtype for the cast to succeed.
        if (viewHolder instanceof ImageViewHolder) {
            ((ImageViewHolder) viewHolder).onBindData((AlbumHelper.ImageInfo) mediaInfo, position);
        } else if (viewHolder instanceof VideoViewHolder) {
            ((VideoViewHolder) viewHolder).onBindData((AlbumHelper.VideoInfo) mediaInfo, position);
        }
    }


    /**
     * New params are set only when the view has none or its size differs from the request, which
     * avoids extra layout requests; both callers pass equal width and height.
     */
    private static void updateViewLayoutParams(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null || lp.height != width || lp.width != height) {
            view.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        }
    }

    /**
     * Image cell: thumbnail, checkbox, two views that together form the selected badge, a GIF
     * label, and an overlay that dims the cell when it cannot be selected.
     */
    class ImageViewHolder extends ViewHolder {

        public SimpleDraweeView mImageView;
        public ImageView mCheckbox;
        public NightModeImageView mAnimImg;
        public NightModeTextView mAnimTv;
        public DrawableButton mGifIcon;

        public View mForgroundView;

        ImageViewHolder(ViewGroup parent, View itemView) {
            super(itemView);
            initViews(parent, itemView);
        }

        /**
         * Starts with the GIF label and overlay hidden and clears the take-photo overlay until a
         * bind sets the real state. With a parent, the thumbnail is a square a quarter of the
         * parent's width, e.g. 270px in a 1080px parent.
         */
        private void initViews(ViewGroup parent, View itemView) {

            mImageView = (SimpleDraweeView) itemView.findViewById(R.id.image_view);
            mCheckbox = (ImageView) itemView.findViewById(R.id.image_checkbox);
            mForgroundView = itemView.findViewById(R.id.forground_view);
            mAnimImg = (NightModeImageView) itemView.findViewById(R.id.checkbox_anim_img);
            mAnimTv = (NightModeTextView) itemView.findViewById(R.id.checkbox_anim_bg);
            mGifIcon = (DrawableButton) itemView.findViewById(R.id.gif_icon);
            UIUtils.setViewVisibility(mGifIcon, View.GONE);
            UIUtils.setViewVisibility(mForgroundView, View.GONE);
            mListener.showOrHideTakePhotoForeground(false);
            if (parent != null) {
                int imageWidth = parent.getWidth() / 4;
                updateViewLayoutParams(mImageView, imageWidth, imageWidth);
            }

        }

        /**
         * Uses the thumbnail file when it exists and otherwise the full path. The URI string is
         * kept as the view tag, so rebinding a recycled cell to the same item starts no new Fresco
         * request.
         */
        public void onBindData(final AlbumHelper.ImageInfo imageInfo, final int position) {
            Uri fileUri = Uri.fromFile(new File(imageInfo.getShowImagePath()));
            if (FileUtils.isFileExist(imageInfo.getThumbImagePath())) {
                fileUri = Uri.fromFile(new File(imageInfo.getThumbImagePath()));
            }
            if (!StringUtils.equal(fileUri.toString(), (String) mImageView.getTag())) {
                displayImage(mImageView, fileUri.toString(), mItemWidth, mItemWidth);
                mImageView.setTag(fileUri.toString());
            }
            // gif支持
            if (com.bytedance.common.utility.io.FileUtils.isGif(new File(imageInfo.getShowImagePath()))) {
                // The GIF test above reads the show path, even when the thumbnail file was the one
                // loaded.
                mGifIcon.setText(mGifIcon.getContext().getResources().getString(R.string.gif_text), true);
                mGifIcon.setmDrawableLeft(null, true);
                UIUtils.setViewVisibility(mGifIcon, View.VISIBLE);
            } else {
                UIUtils.setViewVisibility(mGifIcon, View.GONE);
            }
            // The listener is replaced on every bind so the captured position matches the item now
            // shown in this recycled cell.
            mCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemSelected(position);
                }
            });
            // In QR-code style the checkbox keeps its layout space but is invisible, and a tap on
            // the thumbnail reports the selection.
            if (mIsQrCodeStyle) {
                mCheckbox.setVisibility(View.INVISIBLE);
                mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onItemSelected(position);
                        }
                    }
                });
            }
            // Selected cells never show the overlay. Only the position marked by setAnimationPos
            // animates; other selected cells go straight to the final badge state.
            if (imageInfo.isSelect()) {
                //选中状态，需要动画
                if (mAnimationPos == position) {
                    showCheckboxAnimation(mAnimTv, mAnimImg, mCheckbox);
                } else {
                    // 无需播放动画
                    mCheckbox.setSelected(true);
                    UIUtils.setViewVisibility(mAnimImg, View.VISIBLE);
                    UIUtils.setViewVisibility(mAnimTv, View.VISIBLE);
                }
                UIUtils.setViewVisibility(mForgroundView, View.GONE);
            } else {
                //判断该方图片能否点击、能否选中,如果超出最大限制，点击屏蔽
                if (!imageInfo.isSelect() && isImageTouchMaxCount()) {
                    UIUtils.setViewVisibility(mForgroundView, View.VISIBLE);
                } else {
                    UIUtils.setViewVisibility(mForgroundView, View.GONE);
                }
                //取消选中状态，需清除动画，状态
                mImageView.setColorFilter(null);
                // Resets everything a selected state or an earlier fill-after animation may have
                // left on this recycled cell.
                mCheckbox.setSelected(false);
                UIUtils.clearAnimation(mAnimTv);
                UIUtils.clearAnimation(mAnimImg);
                UIUtils.setViewVisibility(mAnimTv, View.GONE);
                UIUtils.setViewVisibility(mAnimImg, View.GONE);
            }
            // The take-photo entry is covered when the selected image count equals the image
            // limit, even in mix-count mode. Every bound cell reports this, so the most recently
            // bound cell decides.
            if (mMediaChooserConfig != null && mMediaChooserConfig.getMaxImageSelectCount() == MediaInfoManager.getInstance().getSelectedMediaAttachmentList().getImageAttachmentList().size()) {
                mListener.showOrHideTakePhotoForeground(true);
            } else {
                mListener.showOrHideTakePhotoForeground(false);
            }

            // Clearing the mark after this bind means scrolling back to this cell shows the static
            // badge instead of replaying the animation.
            if (mAnimationPos == position) {
                //播放过动画后需清除pos
                mAnimationPos = -1;
            }
        }


    }


    /**
     * Video cell: like the image cell, plus a duration label and a disabled background for invalid
     * videos, but with no GIF label and no QR-code handling.
     */
    class VideoViewHolder extends ViewHolder {

        public SimpleDraweeView mImageView;
        public ImageView mCheckbox;
        public DrawableButton mVideoDuration;
        public ImageView mVideoDisable;

        public View mForgroundView;

        public NightModeImageView mAnimImg;
        public NightModeTextView mAnimTv;


        public VideoViewHolder(ViewGroup parent, View itemView) {
            super(itemView);
            initViews(parent, itemView);
        }

        /**
         * Unlike the image cell, this cell does not touch the take-photo overlay at creation, and
         * its thumbnail is a third of the parent's width, e.g. 360px in a 1080px parent.
         */
        private void initViews(ViewGroup parent, View itemView) {

            mImageView = (SimpleDraweeView) itemView.findViewById(R.id.video_album_grideview_item_pic);
            mCheckbox = (ImageView) itemView.findViewById(R.id.video_album_check_box);
            mVideoDuration = (DrawableButton) itemView.findViewById(R.id.video_album_gridview_item_duration);
            mVideoDisable = (ImageView) itemView.findViewById(R.id.video_album_grideview_item_disable_bg);
            mForgroundView = itemView.findViewById(R.id.video_forground_view);
            mAnimImg = (NightModeImageView) itemView.findViewById(R.id.video_checkbox_anim_img);
            mAnimTv = (NightModeTextView) itemView.findViewById(R.id.video_checkbox_anim_bg);
            UIUtils.setViewVisibility(mForgroundView, View.GONE);


            if (parent != null) {
                int imageWidth = parent.getWidth() / 3;
                updateViewLayoutParams(mImageView, imageWidth, imageWidth);
            }
        }

        public void onBindData(final AlbumHelper.VideoInfo videoInfo, final int position) {
            Uri fileUri = Uri.fromFile(new File(videoInfo.getShowImagePath()));
            if (FileUtils.isFileExist(videoInfo.getThumbImagePath())) {
                fileUri = Uri.fromFile(new File(videoInfo.getThumbImagePath()));
            }
            // Uses the same tag caching as the image cell, except that a null tag is tested
            // explicitly before the comparison.
            if (mImageView.getTag() == null || !StringUtils.equal(fileUri.toString(), (String) mImageView.getTag())) {
                displayImage(mImageView, fileUri.toString(), mItemWidth, mItemWidth);
                mImageView.setTag(fileUri.toString());
            }

            mCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemSelected(position);
                }
            });

            String durationText = AlbumHelper.getFormatedDuration(videoInfo.getDuration());
            mVideoDuration.setText(durationText, true);
            // Clearing the left drawable leaves the label as text only.
            mVideoDuration.setmDrawableLeft(null, true);

            // The disabled background depends only on isValid and is separate from the selection
            // overlay.
            if (videoInfo.isValid()) {
                UIUtils.setViewVisibility(mVideoDisable, View.GONE);
            } else {
                UIUtils.setViewVisibility(mVideoDisable, View.VISIBLE);
            }

            if (videoInfo.isSelect()) {
                //选中状态，需要动画
                if (mAnimationPos == position) {
                    showCheckboxAnimation(mAnimTv, mAnimImg, mCheckbox);
                } else {
                    // 无需播放动画
                    mCheckbox.setSelected(true);
                    UIUtils.setViewVisibility(mAnimImg, View.VISIBLE);
                    UIUtils.setViewVisibility(mAnimTv, View.VISIBLE);
                }
                UIUtils.setViewVisibility(mForgroundView, View.GONE);
            } else {
                //判断该方视频能否点击、能否选中,如果超出最大限制或视频时长超限，点击屏蔽
                if (!videoInfo.isSelect() && (isVideoTouchMaxCount() || !isVideoDurationMatch(videoInfo.getDuration()))) {
                    UIUtils.setViewVisibility(mForgroundView, View.VISIBLE);
                } else {
                    UIUtils.setViewVisibility(mForgroundView, View.GONE);
                }

                //取消选中状态，需清除动画，状态
                mImageView.setColorFilter(null);
                mCheckbox.setSelected(false);
                UIUtils.clearAnimation(mAnimTv);
                UIUtils.clearAnimation(mAnimImg);
                UIUtils.setViewVisibility(mAnimTv, View.GONE);
                UIUtils.setViewVisibility(mAnimImg, View.GONE);
            }
            // Same take-photo rule as the image cell, but it compares the video count with the
            // video limit.
            if (mMediaChooserConfig != null && mMediaChooserConfig.getMaxVideoSelectCount() == MediaInfoManager.getInstance().getSelectedMediaAttachmentList().getVideoAttachmentList().size()) {
                mListener.showOrHideTakePhotoForeground(true);
            } else {
                mListener.showOrHideTakePhotoForeground(false);
            }

            if (mAnimationPos == position) {
                //播放过动画后需清除pos
                mAnimationPos = -1;
            }
        }
    }

    /**
     * 播放checkbox动画
     *
     * @param bg checkbox背景view
     * @param cb checkbox图片view
     */
    public void showCheckboxAnimation(final TextView bg, ImageView cb, final ImageView checkBox) {
        // Later than Lollipop, a cubic-bezier curve with control points (0.14, 1) and (0.34, 1) is
        // used, which rises quickly and then settles; otherwise a plain deceleration is used.
        BaseInterpolator interpolator = null;
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            interpolator = new PathInterpolator(0.14f, 1f, 0.34f, 1f);
        } else {
            interpolator = new DecelerateInterpolator();
        }

        // 先清除动画和相关状态
        UIUtils.clearAnimation(bg);
        // Clearing any running or filled animation first means a repeat run starts again from
        // scale 0.
        UIUtils.clearAnimation(cb);
        UIUtils.setViewVisibility(bg, View.VISIBLE); // 可见后再播放动画
        UIUtils.setViewVisibility(cb, View.VISIBLE);


        // 动画1，先播放背景动画再播放文字图片
        ScaleAnimation scaleAnimation1 = new ScaleAnimation(
                0, 1, 0, 1,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        // The background grows from nothing to full size around its centre, and fill-after keeps
        // it at full size when the animation ends.
        scaleAnimation1.setDuration(mAnimDuration1);
        scaleAnimation1.setFillAfter(true);
        scaleAnimation1.setInterpolator(interpolator);
        bg.startAnimation(scaleAnimation1);

        // 动画2
        AnimationSet animationSet2 = new AnimationSet(true);
        ScaleAnimation scaleAnimation2 = new ScaleAnimation(
                0, 1, 0, 1,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        // The check mark scales up with the background shape while turning from 260 to 360
        // degrees, a 100-degree turn around its centre.
        RotateAnimation rotateAnimation2 = new RotateAnimation(260, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animationSet2.addAnimation(scaleAnimation2);
        animationSet2.addAnimation(rotateAnimation2);
        animationSet2.setFillAfter(true);
        animationSet2.setDuration(mAnimDuration2);
        animationSet2.setInterpolator(interpolator);
        // It starts 66 ms late and runs for 94 ms, so it ends at 160 ms, at the same moment as the
        // 160 ms background scale.
        animationSet2.setStartOffset(66);
        cb.startAnimation(animationSet2);

        // The checkbox itself becomes selected only when the background scale ends, so its
        // selected look appears after 160 ms.
        scaleAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                checkBox.setSelected(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }


    /**
     * 图片选择数达到最大值
     */
    private boolean isImageTouchMaxCount() {
        // In mix-count mode, images plus videos are compared with the mix limit; otherwise only
        // images are compared with the image limit. Reaching the limit means exact equality.
        if (mMediaChooserConfig == null) return false;
        int imageCount = MediaInfoManager.getInstance().getSelectedMediaAttachmentList()
                .getImageAttachmentList().size();
        int videoCount = MediaInfoManager.getInstance().getSelectedMediaAttachmentList()
                .getVideoAttachmentList().size();
        if (mMediaChooserConfig.isMixCountMode()) {
            return mMediaChooserConfig.getMaxMixMediaSelectCount() == (imageCount + videoCount);
        } else {
            return mMediaChooserConfig.getMaxImageSelectCount() == imageCount;
        }
    }


    /**
     * 视频选择数达到最大值
     */
    private boolean isVideoTouchMaxCount() {
        // Mirrors isImageTouchMaxCount, except that outside mix-count mode only the video count is
        // compared with the video limit.
        if (mMediaChooserConfig == null) return false;
        int imageCount = MediaInfoManager.getInstance().getSelectedMediaAttachmentList()
                .getImageAttachmentList().size();
        int videoCount = MediaInfoManager.getInstance().getSelectedMediaAttachmentList()
                .getVideoAttachmentList().size();
        if (mMediaChooserConfig.isMixCountMode()) {
            return mMediaChooserConfig.getMaxMixMediaSelectCount() == (imageCount + videoCount);
        } else {
            return mMediaChooserConfig.getMaxVideoSelectCount() == videoCount;
        }
    }

    /**
     * 视频时长符合要求
     */
    private boolean isVideoDurationMatch(long duration) {
        // Both bounds are inclusive and use the units of VideoInfo.getDuration; with a minimum of
        // 3000 and a maximum of 60000, both 3000 and 60000 pass and 60001 fails.
        if (mMediaChooserConfig == null) return true;
        return duration >= mMediaChooserConfig.getVideoMinDuration() && duration <= mMediaChooserConfig.getVideoMaxDuration();
    }


    /**
     * onItemSelected receives the adapter position of a tapped checkbox, or of a tapped thumbnail
     * in QR-code style; showOrHideTakePhotoForeground is called on every bind and when an image
     * cell is created.
     */
    interface OnItemSelectedListener {
        void onItemSelected(int position);

        void showOrHideTakePhotoForeground(boolean show);
    }

    /**
     * Does nothing for a null view, an empty path or a non-positive size. Otherwise it decodes the
     * local file resized to w by h, auto-rotates it, allows local thumbnail previews, and passes
     * the view's current controller to the builder as the old one.
     */
    public static void displayImage(SimpleDraweeView simpleDraweeView, String path, int w, int h) {
        if (simpleDraweeView == null || StringUtils.isEmpty(path) || w <= 0 || h <= 0) {
            return;
        }
        ImageRequestBuilder build = ImageRequestBuilder.newBuilderWithSource(Uri.parse(path)).setAutoRotateEnabled(true)
                .setLocalThumbnailPreviewsEnabled(true).setResizeOptions(new ResizeOptions(w, h));
        DraweeController draweeController = Fresco.newDraweeControllerBuilder().setImageRequest(build.build())
                .setOldController(simpleDraweeView.getController())
                .build();
        simpleDraweeView.setController(draweeController);
    }
}
