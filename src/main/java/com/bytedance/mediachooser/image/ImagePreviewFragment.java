/*
 * Shows a swipeable preview of image paths in a ViewPager and returns a chosen list to the hosting
 * ImagePreviewActivity as the "extra_images" Intent extra. The user can toggle selection of the
 * current image, up to a maximum or one at a time, or, in preview mode 3, delete images and see a
 * position counter. Views are bound in onCreateView, then onViewCreated loads the arguments and
 * builds the pager adapter from mImages. mImages, mSelectedImages and mPageIndex are shared by
 * every click handler, and the page-change listener keeps mPageIndex in step with the pager.
 * Leaving goes through onBackClick or onFinishClick, which build the result list and call
 * finishWithAnimation.
 */
package com.bytedance.mediachooser.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.mediachooser.LogExtraGetter;
import com.bytedance.mediachooser.R;
import com.bytedance.mediachooser.common.ImageChooserConstants;
import com.ss.android.common.callback.CallbackCenter;
import com.ss.android.common.callback.SSCallback;
import com.ss.android.common.lib.MobClickCombiner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The mPreviewFrom mode drives most branches. Mode 1 hides the checkbox and counter and returns
 * every image on finish. Mode 3 hides the bottom bar and shows an "n/total" counter and a delete
 * button, and closing reports RESULT_OK. Mode 0 adds the current image to an empty result on
 * finish.
 */
public class ImagePreviewFragment extends Fragment implements ImageChooserConstants {
    private ViewPager mViewPager;
    private TextView mBackBtn;
    private TextView mShowCount;
    private TextView mFinishBtn;
    private TextView mCheckbox;
    private ImageView mAnimImg;
    private TextView mAnimTv;
    private ImageView mCloseImg;
    /**
     * Set true when the first page is not 0, so the onPageSelected fired by the initial
     * setCurrentItem is not logged as a user flip; every page selection resets it.
     */
    private boolean isAutoSlip = false;
    private ImagePagerAdapter imagePagerAdapter;
    //选中图片的位置
    private int mPageIndex = 0;
    //最多选择几个图片
    private int mMaxSelectCount = 9;
    //预览图片的场景
    private int mPreviewFrom = 0;

    /**
     * The paths the pager shows; mPageIndex indexes into this list.
     */
    private final ArrayList<String> mImages = new ArrayList<>();
    //已选择图片列表
    private final ArrayList<String> mSelectedImages = new ArrayList<>();

    /**
     * Extra JSON attached to logged events; replaced by the host activity's getExtJson() when that
     * activity implements LogExtraGetter.
     */
    private JSONObject mExtJsonObj = new JSONObject();

    /**
     * Event category for every analytics call, read from the "event_name" argument; stays null
     * when the argument is absent.
     */
    private String mEventName;

    //是否是多选
    private boolean mMultiSelect = true;

    private TextView mSelectCountTv;

    private ImageView mDeleteImg;

    private ViewGroup mTopLayout;

    private ViewGroup mBottomLayout;
    /**
     * Key under which onCreateView registers mChangeBackgroundCallback with CallbackCenter; the
     * registered handler does nothing and returns null.
     */
    public static final CallbackCenter.TYPE CHANGE_IMAGE_PREVIEW_BACKGROUND = new CallbackCenter.TYPE(
            "change_image_preview_background");

    private SSCallback mChangeBackgroundCallback = new SSCallback() {
        @Override
        public Object onCallback(Object... objects) {
            return null;
        }
    };


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.new_media_image_preview_fragment,container,false);
        mViewPager = (ViewPager) view.findViewById(R.id.image_vp);
        mBackBtn = (TextView) view.findViewById(R.id.back_btn);
        mShowCount = (TextView) view.findViewById(R.id.show_select_count);
        mFinishBtn = (TextView) view.findViewById(R.id.finish_btn);
        mCheckbox = (TextView) view.findViewById(R.id.image_checkbox);
        mAnimImg = (ImageView) view.findViewById(R.id.checkbox_anim_img);
        mAnimTv = (TextView) view.findViewById(R.id.checkbox_anim_bg);
        mCloseImg = (ImageView) view.findViewById(R.id.cancel_img);
        mCloseImg.setImageDrawable(getResources().getDrawable(R.drawable.mediachooser_close_svg_white));
        mTopLayout = (ViewGroup) view.findViewById(R.id.top_tools_layout);
        mBottomLayout = (ViewGroup) view.findViewById(R.id.bottom_tools_layout);
        mSelectCountTv = (TextView) view.findViewById(R.id.select_image_count);
        mDeleteImg = (ImageView) view.findViewById(R.id.delete_image);
        mDeleteImg.setImageDrawable(getResources().getDrawable(R.drawable.mediachooser_ic_delete_release_ic_ma));
        // Registers the handler so that anything fired under CHANGE_IMAGE_PREVIEW_BACKGROUND
        // reaches this fragment.
        CallbackCenter.addCallback(CHANGE_IMAGE_PREVIEW_BACKGROUND, mChangeBackgroundCallback);
        // Listeners are attached before the arguments are read, which works because each handler
        // reads the fields only when it runs.
        setWidgetListener();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Must run before the adapter is created, since the adapter is built from mImages.
        initArgumentsData();
        imagePagerAdapter = new ImagePagerAdapter(mImages);
        // Page caching is on by default and turned off in mode 3, the only mode where pages can be
        // deleted.
        imagePagerAdapter.shouldCachePage(true);
        if (mPreviewFrom == 3) {
            imagePagerAdapter.shouldCachePage(false);
        }
        // Tapping an image toggles the toolbars: if they count as visible they are hidden,
        // otherwise shown. The bottom bar is never shown again in mode 3.
        imagePagerAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isInAnimationState = isTopAndBottomLayoutVisible();
                UIUtils.setViewVisibility(mTopLayout, isInAnimationState ? View.GONE : View.VISIBLE);
                if (mPreviewFrom != 3) {
                    UIUtils.setViewVisibility(mBottomLayout, isInAnimationState ? View.GONE : View.VISIBLE);
                }
            }
        });
        mViewPager.setAdapter(imagePagerAdapter);
        // Only a non-zero start index makes setCurrentItem fire a page selection, so only then is
        // the flag raised.
        if (mPageIndex > 0) {
            isAutoSlip = true;
        }
        mViewPager.setCurrentItem(mPageIndex);
        // Sets the initial checkbox state without animation; mPageIndex must be below
        // mImages.size(), or get throws IndexOutOfBoundsException.
        showOrHideImageSelectImg(false, mSelectedImages.contains(mImages.get
                (mPageIndex)));
        if (mMultiSelect) {
            mShowCount.setText(String.valueOf(mSelectedImages.size()));
        } else {
            //单选
            UIUtils.setViewVisibility(mShowCount, View.GONE);
        }

        // Mode 1 needs no per-image selection, so the checkbox, its check mark and the counter are
        // all hidden.
        if (mPreviewFrom == 1) {
            /**
             * 预览所有图片
             */
            UIUtils.setViewVisibility(mCheckbox, View.GONE);
            showOrHideImageSelectImg(false, false);
            UIUtils.setViewVisibility(mShowCount, View.GONE);
        }
        refreshButtonStatus();
        // An empty selection hides the counter even if the multi-select branch above set its text.
        if (mSelectedImages.size() == 0) {
            UIUtils.setViewVisibility(mShowCount, View.GONE);
        }
        // In mode 3 the counter's denominator is the selected count; for example, index 0 with 4
        // selected images shows "1/4".
        if (mPreviewFrom == 3) {
            UIUtils.setViewVisibility(mBottomLayout, View.GONE);
            UIUtils.setViewVisibility(mCheckbox, View.GONE);
            UIUtils.setViewVisibility(mAnimImg, View.GONE);
            UIUtils.setViewVisibility(mAnimTv, View.GONE);
            UIUtils.setViewVisibility(mFinishBtn, View.GONE);
            UIUtils.setViewVisibility(mShowCount, View.GONE);
            mSelectCountTv.setText((mPageIndex + 1) + "/" + mSelectedImages.size());
        } else {
            UIUtils.setViewVisibility(mSelectCountTv, View.GONE);
            UIUtils.setViewVisibility(mDeleteImg, View.GONE);
        }
    }

    @SuppressWarnings("unchecked")
    private void initArgumentsData() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        if (getActivity() instanceof LogExtraGetter) {
            mExtJsonObj = ((LogExtraGetter) getActivity()).getExtJson();
        }
        mPreviewFrom = args.getInt("preview_from");
        mPageIndex = args.getInt("extra_index", 0);
        // Negative indexes are clamped, so -2 becomes 0.
        mPageIndex = mPageIndex < 0 ? 0 : mPageIndex;
        mMaxSelectCount = args.getInt("max_image_count", 9);
        mEventName = args.getString("event_name");
        mMultiSelect = args.getBoolean("media_multi_select", true);
        ArrayList<String> selectedImages = args.getStringArrayList("selected_images");
        // The selection is replaced only by a non-empty list; a null or empty argument leaves
        // mSelectedImages empty.
        if (!CollectionUtils.isEmpty(selectedImages)) {
            mSelectedImages.clear();
            mSelectedImages.addAll(selectedImages);
        }
        List<String> images = args.getStringArrayList("images_list");
        /**
         * 是否需要从ImageListDelegate中读取图片列表
         */
        boolean imagesInDelegate = args.getBoolean("images_in_delegate", false);
        // When the flag is set, the list held by ImageListDelegate overrides "images_list" and is
        // copied into a new list.
        if (imagesInDelegate) {
            images = new ArrayList<>();
            images.addAll(ImageListDelegate.inst().getImageList());
        }
        mImages.clear();
        // With no image list, the pager falls back to showing only the selected images.
        if (!CollectionUtils.isEmpty(images)) {
            mImages.addAll(images);
        } else {
            mImages.addAll(selectedImages);
        }
    }

    private void setWidgetListener() {
        mCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mode 3 closing commits the remaining selection through onFinishClick; other
                // modes go back through onBackClick.
                if (mPreviewFrom == 3) {
                    onFinishClick(mCloseImg.getId());
                } else {
                    onBackClick();
                }
            }
        });

        mDeleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position keeps the index from before the removal. Both lists are removed at the
                // same index, so they must hold the same paths in the same order. With 3 images,
                // deleting index 2 moves the pager to 1, while deleting index 1 stays at 1, which
                // now shows the former third image.
                int position = mPageIndex;
                MobClickCombiner.onEvent(getActivity(), mEventName, "post_photo_preview_delete",
                        0, 0, mExtJsonObj);
                // Deleting the only remaining image clears the selection and finishes with an
                // empty result.
                if ((mPageIndex == 0) && (mSelectedImages.size() == 1)) {
                    mSelectedImages.clear();
                    onFinishClick(mDeleteImg.getId());
                    return;
                } else if (mPageIndex == mSelectedImages.size() - 1) {
                    //mPageIndex为图片大小- 1
                    mSelectedImages.remove(mPageIndex);
                    mImages.remove(mPageIndex);
                    imagePagerAdapter.notifyDataSetChanged();
                    mViewPager.setCurrentItem(position - 1);

                } else if ((mPageIndex >= 0) && (mPageIndex < mSelectedImages.size() - 1)) {
                    mSelectedImages.remove(mPageIndex);
                    mImages.remove(mPageIndex);
                    imagePagerAdapter.notifyDataSetChanged();
                    mViewPager.setCurrentItem(position);
                }
                // onPageSelected also rewrites this counter whenever the pager actually changes
                // page.
                mSelectCountTv.setText((mPageIndex + 1) + "/" + mSelectedImages.size());
            }
        });
        mCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the current image is selected, tapping deselects it. If not, multi-select
                // adds it unless the maximum is reached, and single-select replaces any previous
                // choice, so at most one path stays selected.
                final String mCurrentImage = mImages.get(mPageIndex);
                if (mSelectedImages.contains(mCurrentImage)) {
                    mSelectedImages.remove(mCurrentImage);
                    showOrHideImageSelectImg(false, false);
                    showOrHideSelectCountTvAnim(mSelectedImages.size() == 0 ? false : true);
                } else {
                    if (mMultiSelect) {
                        // The check is for equality with the maximum; with a maximum of 9, tapping
                        // an unselected image when 9 are selected only shows the toast.
                        if (mSelectedImages.size() == mMaxSelectCount) {
                            Toast.makeText(getActivity(), String.format(getString(R.string
                                            .most_select),
                                    mMaxSelectCount), Toast.LENGTH_SHORT).show();
                            mCheckbox.setSelected(false);
                            showOrHideImageSelectImg(false, false);
                        } else {
                            showOrHideImageSelectImg(true, true);
                            showOrHideSelectCountTvAnim(true);
                            mSelectedImages.add(mCurrentImage);
                        }
                    } else {
                        //单选，删除之前选中的图片
                        mSelectedImages.clear();
                        showOrHideImageSelectImg(true, true);
                        showOrHideSelectCountTvAnim(true);
                        mSelectedImages.add(mCurrentImage);
                    }
                }
                refreshButtonStatus();
                // Shows the count, or "1" when the selection is empty; in that case the shrink
                // animation, which also writes "1", is hiding the counter.
                mShowCount.setText(String.valueOf(mSelectedImages.size() > 0 ? (mSelectedImages.size()) : 1));
            }
        });
        mFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the finish event before building and returning the result.
                MobClickCombiner.onEvent(getActivity(), mEventName, "preview_photo_finish",
                        0, 0, mExtJsonObj);
                onFinishClick(mFinishBtn.getId());
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int
                    positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only a user swipe is logged as a flip, with extra JSON fetched again from the
                // activity. It also updates mPageIndex, the "n/total" counter and, outside mode 3,
                // the checkbox. For the skipped automatic selection, mPageIndex already equals the
                // target index from the arguments.
                if (!isAutoSlip) {
                    JSONObject extJson = null;
                    if (getActivity() instanceof LogExtraGetter) {
                        extJson = ((LogExtraGetter) getActivity()).getExtJson();
                    }
                    MobClickCombiner.onEvent(getActivity(), mEventName, "flip",
                            0, 0, extJson);
                    mPageIndex = position;
                    UIUtils.setText(mSelectCountTv, (mPageIndex + 1) + "/" + mSelectedImages.size());
                    if (mPreviewFrom != 3) {
                        showOrHideImageSelectImg(false, mSelectedImages.contains(mImages.get
                                (mPageIndex)));
                    }
                }
                // Runs on every selection, programmatic or not, and the flag is reset so that only
                // the first programmatic selection is skipped.
                imagePagerAdapter.clearCacheView();
                isAutoSlip = false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Mode 1 returns an empty list and other modes return the current selection. Mode 3 reports
     * RESULT_OK so that deletions take effect, while the other modes report RESULT_CANCELED. A
     * host that is not ImagePreviewActivity gets nothing.
     */
    public void onBackClick() {
        ArrayList<String> images = new ArrayList<String>();
        if (mPreviewFrom != 1) {
            //返回时传回选中的图片列表
            images.addAll(mSelectedImages);
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("extra_images", images);
        if (getActivity() instanceof ImagePreviewActivity) {
            if (mPreviewFrom == 3) {
                ((ImagePreviewActivity) getActivity()).finishWithAnimation(Activity.RESULT_OK, intent);
            } else {
                ((ImagePreviewActivity) getActivity()).finishWithAnimation(Activity.RESULT_CANCELED, intent);
            }
        }
    }

    /**
     * When nothing is selected and the finish button was pressed, the visible image is added if
     * mMaxSelectCount is positive. For example, with no selection and page 2 showing c, the result
     * is [c].
     */
    public void onFinishClick(int id) {
        final String mCurrentImage = mImages.get(mPageIndex);
        if ((mSelectedImages.size() == 0) && (id == mFinishBtn.getId())) {
            if (mMaxSelectCount > 0) {
                mSelectedImages.add(mCurrentImage);
            }
        }
        if (mSelectedImages != null) {
            ArrayList<String> images = new ArrayList();
            // The result is the selected images followed by every other image, so no image
            // appears twice. For example, selected [a] and images [a, b] give [a, b].
            if (mPreviewFrom == 1) {
                //预览所有图片，返回时将所有图片列表作为结果返回
                images.addAll(mSelectedImages);
                for (String image : mImages) {
                    if (!mSelectedImages.contains(image)) {
                        images.add(image);
                    }
                }
            } else {
                images.addAll(mSelectedImages);
                // In mode 0 an empty result still gets the current image, which covers finish
                // calls made with other view ids.
                if (mPreviewFrom == 0) {
                    if ((images.size() <= 0) && mMaxSelectCount > 0) {
                        images.add(mImages.get(mPageIndex));
                    }
                }
            }
            Intent intent = new Intent();
            intent.putStringArrayListExtra("extra_images", images);
            // A host that is not ImagePreviewActivity reaches the plain finish() below without
            // receiving a result.
            if (getActivity() instanceof ImagePreviewActivity) {
                ((ImagePreviewActivity) getActivity()).finishWithAnimation
                        (Activity.RESULT_OK, intent);
                return;
            }
        }
        getActivity().finish();
    }

    /**
     * In mode 3 only the top bar counts, because the bottom bar stays hidden there; elsewhere both
     * bars must be visible.
     */
    public boolean isTopAndBottomLayoutVisible() {
        if (mPreviewFrom == 3) {
            return (mTopLayout != null && mTopLayout.getVisibility() == View.VISIBLE);
        }
        return (mTopLayout != null && mBottomLayout != null && mTopLayout.getVisibility() == View.VISIBLE
                && mBottomLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * With animate and selected both true, it plays the check animation. Any other combination
     * clears running animations and sets the checkbox state and the two overlay views directly.
     */
    private void showOrHideImageSelectImg(boolean animate, boolean selected) {
        if (animate && selected) {
            UIUtils.clearAnimation(mAnimTv);
            UIUtils.clearAnimation(mAnimImg);
            UIUtils.setViewVisibility(mAnimTv, View.VISIBLE);
            UIUtils.setViewVisibility(mAnimImg, View.VISIBLE);

            // The background grows from 0 to full size around its center over 160 ms; fill-after
            // keeps the final frame.
            ScaleAnimation scaleTv = new ScaleAnimation(0f, 1f, 0f, 1f, Animation
                    .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleTv.setDuration(160);
            scaleTv.setFillAfter(true);
            scaleTv.setInterpolator(new DecelerateInterpolator());
            mAnimTv.startAnimation(scaleTv);

            // The check mark scales up and rotates from 260 to 360 degrees over 94 ms, starting 66
            // ms later, so both views finish together at 160 ms.
            AnimationSet set = new AnimationSet(true);
            ScaleAnimation scale = new ScaleAnimation(0f, 1f, 0f, 1f, Animation
                    .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            RotateAnimation rotate = new RotateAnimation(260f, 360f, Animation
                    .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            set.addAnimation(scale);
            set.addAnimation(rotate);
            set.setFillAfter(true);
            set.setDuration(94);
            set.setInterpolator(new DecelerateInterpolator());
            set.setStartOffset(66);
            mAnimImg.startAnimation(set);
        } else {
            UIUtils.clearAnimation(mAnimImg);
            UIUtils.clearAnimation(mAnimTv);
            mCheckbox.setSelected(selected);
            UIUtils.setViewVisibility(mAnimImg, selected ? View.VISIBLE : View.GONE);
            UIUtils.setViewVisibility(mAnimTv, selected ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The finish button stays enabled even with an empty selection, because onFinishClick supplies
     * a default image in that case.
     */
    private void refreshButtonStatus() {
        mFinishBtn.setEnabled(true);
    }

    /**
     * Does nothing in single-select mode, where the counter is hidden.
     */
    private void showOrHideSelectCountTvAnim(boolean show) {
        if (!mMultiSelect) {
            return;
        }

        UIUtils.clearAnimation(mShowCount);
        BaseInterpolator interpolator;
        // PathInterpolator needs API 21, so the cubic curve is used only above LOLLIPOP and a
        // decelerate curve is used otherwise.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            interpolator = new PathInterpolator(0.14f, 1.0f, 0.34f, 1.0f);
        } else {
            interpolator = new DecelerateInterpolator();
        }

        if (show) {
            UIUtils.setViewVisibility(mShowCount, View.VISIBLE);
            // Pop effect: the counter scales from 0 to 1.3 over 100 ms, and the listener then
            // plays 1.3 to 1.0 over another 100 ms, 200 ms in all.
            ScaleAnimation scale = new ScaleAnimation(0f, 1.3f, 0f, 1.3f, Animation
                    .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setInterpolator(interpolator);
            scale.setDuration(100);
            mShowCount.startAnimation(scale);

            final Animation showAnim = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f, Animation
                    .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            showAnim.setInterpolator(interpolator);
            showAnim.setDuration(100);
            showAnim.setFillAfter(true);

            scale.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mShowCount.startAnimation(showAnim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            // The text is reset before the counter shrinks from 1.0 to 0 over 160 ms, and the
            // listener marks it GONE when the shrink ends.
            UIUtils.setText(mShowCount, "1");
            ScaleAnimation scale = new ScaleAnimation(1.0f, 0f, 1.0f, 0f, Animation
                    .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setInterpolator(interpolator);
            scale.setDuration(160);
            scale.setFillAfter(true);
            UIUtils.clearAnimation(mShowCount);
            mShowCount.startAnimation(scale);

            scale.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    UIUtils.setViewVisibility(mShowCount, View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }
}
