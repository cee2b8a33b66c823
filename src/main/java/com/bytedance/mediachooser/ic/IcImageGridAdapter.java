/*
 * Binds a grid of remote thumbnails, four to a row, where each cell shows its image, a selected
 * state, and a cover when no more images may be picked. Selection is read from two places: the
 * item's own mIsSelect and the manager-wide selection list, matched by small_img URL. Taps on the
 * image and the checkbox are passed by position to the OnItemSelectedListener, which must be set
 * before any tap. setAnimationPos marks one position whose next bind plays the check animation
 * instead of showing the selected state at once.
 */
package com.bytedance.mediachooser.ic;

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
import com.bytedance.mediachooser.R;
import com.bytedance.mediachooser.baseui.NightModeAsyncImageView;
import com.bytedance.mediachooser.common.ImageChooserConfig;
import com.bytedance.mediachooser.helper.MediaInfoManager;
import com.bytedance.mediachooser.model.IcImageAttachment;
import com.bytedance.mediachooser.model.ImageAttachment;
import com.ss.android.article.base.ui.NightModeImageView;
import com.ss.android.article.base.ui.NightModeTextView;
import com.ss.android.common.adapter.BaseListAdapter;
import com.ss.android.common.adapter.ViewHolder;

public class IcImageGridAdapter extends BaseListAdapter<IcImageAttachment> {

    public IcImageGridAdapter(ImageChooserConfig mediaChooserConfig) {
        mMediaChooserConfig = mediaChooserConfig;
    }

    private ImageChooserConfig mMediaChooserConfig;
    /**
     * Position whose next bind animates the checkbox; -1 means none, and onBindViewHolder resets
     * it after that bind so the animation plays once.
     */
    private int mAnimationPos = -1;

    public void setAnimationPos(int animationPos) {
        this.mAnimationPos = animationPos;
    }

    @Override
    protected ViewHolder onCreateViewHolder(int viewType, final ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_ic_image_item, parent, false);
        return new IcImageViewHolder(parent, convertView);
    }

    @Override
    protected void onBindViewHolder(final int position, ViewHolder viewHolder) {
        if (viewHolder instanceof IcImageViewHolder) {
            IcImageViewHolder holder = (IcImageViewHolder) viewHolder;

            // The tag holds the URL last loaded into this recycled view, so an unchanged URL is
            // not loaded again.
            if (!StringUtils.equal((String) holder.mImageView.getTag(), mList.get(position).small_img)) {
                holder.mImageView.setUrl(mList.get(position).small_img);
                holder.mImageView.setTag(mList.get(position).small_img);
            }

            // The cover appears only when the selection has reached the configured maximum and
            // this item is not selected; with a limit of 9 and 9 picked, every unpicked cell is
            // covered while picked ones stay clear.
            if (mMediaChooserConfig != null && MediaInfoManager.getInstance().getSelectedMediaAttachmentList().getImageAttachmentList().size() == mMediaChooserConfig.getMaxImageSelectCount()) {
                if (!mList.get(position).mIsSelect && !selectImagesContainImage(position)) {
                    holder.mForgroundView.setVisibility(View.VISIBLE);
                } else {
                    holder.mForgroundView.setVisibility(View.GONE);
                }
            } else {
                holder.mForgroundView.setVisibility(View.GONE);
            }

            // Unselected cells drop any running animation and hide the check overlays, since a
            // recycled view may still carry them from an earlier item.
            if (!mList.get(position).mIsSelect && !selectImagesContainImage(position)) {
                holder.mCheckbox.setSelected(false);
                UIUtils.clearAnimation(holder.mAnimTv);
                UIUtils.clearAnimation(holder.mAnimImg);
                UIUtils.setViewVisibility(holder.mAnimTv, View.GONE);
                UIUtils.setViewVisibility(holder.mAnimImg, View.GONE);
            } else {
                // On the animated path the checkbox turns selected only when the background scale
                // ends.
                if (mAnimationPos == position) {
                    showCheckboxAnimation(holder.mAnimTv, holder.mAnimImg, holder.mCheckbox);
                } else {
                    holder.mCheckbox.setSelected(true);
                    UIUtils.setViewVisibility(holder.mAnimImg, View.VISIBLE);
                    UIUtils.setViewVisibility(holder.mAnimTv, View.VISIBLE);
                }
            }

            // Listeners capture the bound position and are replaced on every bind.
            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemSelectedListener.onItemSelected(position);
                }
            });
            holder.mCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemSelectedListener.onCheckBoxSelected(position);
                }
            });

            if (mAnimationPos == position) {
                mAnimationPos = -1;
            }
        }
    }

    /**
     * Also sets mIsSelect to true on a match, so later binds of that item count it as selected
     * without searching the list again; only IcImageAttachment entries are compared, by small_img.
     */
    private boolean selectImagesContainImage(int position) {
        for (ImageAttachment imageAttachment : MediaInfoManager.getInstance().getSelectedMediaAttachmentList().getImageAttachmentList().getImageAttachments()) {
            if (imageAttachment instanceof IcImageAttachment && StringUtils.equal(((IcImageAttachment) imageAttachment).small_img, mList.get(position).small_img)) {
                mList.get(position).mIsSelect = true;
                return true;
            }
        }
        return false;
    }

    private OnItemSelectedListener mOnItemSelectedListener;

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    interface OnItemSelectedListener {
        void onItemSelected(int position);

        void onCheckBoxSelected(int position);
    }

    /**
     * Installs new RelativeLayout params of w by h when the view has none or its current size does
     * not match.
     */
    private static void updateViewLayoutParams(View view, int w, int h) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null || lp.height != w || lp.width != h) {
            lp = new RelativeLayout.LayoutParams(w, h);
            view.setLayoutParams(lp);
        }
    }

    /**
     * Holds the child views of one grid cell, looked up once per inflated view.
     */
    static class IcImageViewHolder extends ViewHolder {

        public NightModeAsyncImageView mImageView;
        public ImageView mCheckbox;
        public View mForgroundView;
        public NightModeImageView mAnimImg;
        public NightModeTextView mAnimTv;

        public IcImageViewHolder(ViewGroup parent, View view) {
            super(view);
            initViews(parent);
        }

        private void initViews(ViewGroup parent) {
            mImageView = (NightModeAsyncImageView) mItemView.findViewById(R.id.image_view);
            mCheckbox = (ImageView) mItemView.findViewById(R.id.image_checkbox);
            mForgroundView = mItemView.findViewById(R.id.forground_view);
            mAnimImg = (NightModeImageView) mItemView.findViewById(R.id.checkbox_anim_img);
            mAnimTv = (NightModeTextView) mItemView.findViewById(R.id.checkbox_anim_bg);
            if (null != parent) {
                // four square cells per row
                final int width = parent.getWidth() / 4;
                // A parent 1080 pixels wide gives each image view 270 by 270; integer division
                // drops any remainder.
                updateViewLayoutParams(mImageView, width, width);
            }
        }
    }

    public void showCheckboxAnimation(final TextView animTv,
                                      final ImageView animImg, final ImageView mCheckbox) {
        BaseInterpolator interpolator = null;
        // PathInterpolator exists from Lollipop on; this check picks it only above Lollipop and
        // falls back to a decelerating curve otherwise.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            interpolator = new PathInterpolator(0.14f, 1.f, 0.34f, 1.f);
        } else {
            interpolator = new DecelerateInterpolator();
        }
        UIUtils.clearAnimation(animTv);
        UIUtils.clearAnimation(animImg);
        UIUtils.setViewVisibility(animTv, View.VISIBLE);
        UIUtils.setViewVisibility(animImg, View.VISIBLE);
        // The background grows from nothing to full size about its center over 160 ms and keeps
        // its end state.
        Animation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(160);
        animation.setFillAfter(true);
        animation.setInterpolator(interpolator);

        animTv.startAnimation(animation);

        // The check image scales up while turning from 260 to 360 degrees, a 100-degree spin; it
        // waits 66 ms and runs 94 ms, so it ends at 160 ms together with the background.
        AnimationSet animationSet = new AnimationSet(true);
        Animation imgAn = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation rotAn = new RotateAnimation(LOGO_START_DEGRESS, LOGO_END_DEGRESS, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        animationSet.addAnimation(imgAn);
        animationSet.addAnimation(rotAn);
        animationSet.setFillAfter(true);
        animationSet.setDuration(ANIMATION_DURATION_RESTORE);
        animationSet.setInterpolator(interpolator);
        animationSet.setStartOffset(ANIMATION_STARTOFFSET_LOGO_RESTORE);
        animImg.startAnimation(animationSet);


        // Tied to the background animation, so the checkbox turns selected when that 160 ms scale
        // finishes.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mCheckbox.setSelected(true);
            }
        });
    }

    /**
     * 155 + 105 = 260 and 180 + 180 = 360, so the spin ends at a full turn.
     */
    public static final int LOGO_START_DEGRESS = 155 + 105;
    public static final int LOGO_END_DEGRESS = 180 + 180;
    public static final int ANIMATION_STARTOFFSET_LOGO_RESTORE = 66;
    public static final int ANIMATION_DURATION_RESTORE = 94;

}
