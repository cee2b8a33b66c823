/*
 * Static view helpers. Author badges are appended as image views to a PriorityLinearLayout by
 * bindAuthorBadges, and later removed from a starting child index by recycleAuthorBadges, which
 * returns the image views to a CardViewPools. ImageInfo is stored in an ImageView's tag and read
 * back from it. The deprecated members only forward to ViewBaseUtils. The one shared state is a
 * class-level Context, taken from ServiceManager when the class loads, which the int overload of
 * getDisplayCount uses.
 */
package com.bytedance.article.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.bytedance.article.common.ui.CardViewPools;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.services.app.common.context.api.AppCommonContext;
import com.ss.android.article.base.ui.PriorityLinearLayout;
import com.ss.android.common.util.UiUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.loader.ImageLoader;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.night.NightModeManager;
import com.ss.android.uiview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * View相关的一些方法，一些方法逐步迁移到ViewBaseUtils中。
 */
public final class ViewUtils {

    /**
     * Pool type keys for CardViewPools. Within this class only the image-view key is used, in
     * recycleAuthorBadges.
     */
    public static final int VIEW_POLL_TYPE_IMAGEVIEW = 1;
    public static final int VIEW_POOL_TYPE_TEXTVIEW = 0;
    public static final int VIEW_POOL_TYPE_EMOJI_TEXT_VIEW = 2;
    public static final int VIEW_POOL_TYPE_COMMENT_REPLY_VIEW_GROUP = 3;

    /**
     * Resolved once, at class initialization, from the AppCommonContext service.
     * getDisplayCount(int) uses it because that overload takes no Context.
     */
    private static Context mContext =
        ServiceManager.getService(AppCommonContext.class).getContext();

    /**
     * @deprecated use {@link ViewBaseUtils#setBackgroundAlpha(View, int)} instead
     */
    @Deprecated
    public static void setBackgroundAlpha(View view, int alpha) {
        ViewBaseUtils.setBackgroundAlpha(view, alpha);
    }

    /**
     * Returns with nothing added when context, imageLoader, infos or container is null, infos is
     * empty, or imageHeight is not positive. Null entries and entries with a non-positive width or
     * height are skipped without using up an index.
     */
    public static void bindAuthorBadges(final Context context, ImageLoader imageLoader,
                                        List<ImageInfo> infos, int imageHeight, PriorityLinearLayout container, CardViewPools<View> pools,
                                        int margin, final OnClickListener listener) {
        if ((context == null) || (imageLoader == null) || (infos == null) || (infos.size() == 0) || (container == null)
                || (imageHeight <= 0)) {
            return;
        }
        // Indices start at the container's current child count, so new badges follow the children
        // already in it. Callers can pass this count to recycleAuthorBadges as startIndex.
        int startIndex = container.getChildCount();
        int index = startIndex;
        for (final ImageInfo info : infos) {
            if (info == null) {
                continue;
            }
            if ((info.mWidth <= 0) || (info.mHeight <= 0)) {
                continue;
            }
            // This sets the flag on the caller's ImageInfo object itself, so it stays set after
            // the call.
            info.mNeedAlpha = true;
            // Badges shrink to fit imageHeight and are never enlarged, keeping the aspect ratio
            // with integer division. Example: imageHeight 20 and a 60x30 image give height 20 and
            // width 60*20/30 = 40; a 30x10 image stays 30x10.
            int displayHeight = Math.min(imageHeight, info.mHeight);
            int displayWidth = info.mWidth * displayHeight / info.mHeight;
            PriorityLinearLayout.LayoutParams params = new PriorityLinearLayout.LayoutParams(displayWidth, displayHeight);
            // Priority and layout order both take the running index, which grows only for badges
            // that are actually added.
            params.measurePriority = index;
            params.layoutOrder = index;
            params.leftMargin = margin;
            AsyncImageView view = null;

            view = new AsyncImageView(context);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setImageResource(R.drawable.simple_image_holder_listpage);
            // Night mode is read once, at bind time; a later theme switch is not applied by this
            // method.
            view.setColorFilter(NightModeManager.isNightMode()
                ? UiUtils.getNightColorFilter() : null);

            // The click listener is set only when there is an open URL; otherwise any listener is
            // cleared. The caller's listener may be null, so it is checked at click time.
            if (!StringUtils.isEmpty(info.mOpenUrl))
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(context, info.mOpenUrl);
                        }
                    }
                });
            else {
                view.setOnClickListener(null);
            }

            // The view is added before its image is set. When mImage is null the placeholder
            // stays.
            container.addView(view, params);
            if (info.mImage != null) {
                view.setImage(info.mImage);
            }
            index++;
        }
        // Runs once, after all badges are added, and not once per badge.
        container.sortChildren();
    }

    /**
     * Removes every child from startIndex to the end. It returns early for a null container or
     * when no child sits at or after startIndex.
     */
    public static void recycleAuthorBadges(PriorityLinearLayout container, int startIndex, ImageLoader imageLoader,
                                           CardViewPools<View> pools) {
        if((container == null) ||
                container.getChildCount() <= startIndex)
            return;
        int count = container.getChildCount();
        View child = null;
        // The children are copied first because removeViews shifts the indices, and the removed
        // views are still needed for cleanup.
        ArrayList<View> childList = new ArrayList<View> ();
        for (int index = startIndex; index < count; ++index) {
            child = container.getChildAt(index);
            childList.add(child);
        }
        container.removeViews(startIndex, count - startIndex);
        for (View view : childList) {
            // Only ImageView children are cleaned and pooled; any other removed child is simply
            // dropped.
            if (view instanceof ImageView) {
                ImageView img = (ImageView) view;
                if (imageLoader != null) {
                    // Drawable, bitmap and click listener are all cleared, so a pooled view
                    // carries no old image or open URL into its next use.
                    imageLoader.recycleDrawable(img);
                }
                img.setImageBitmap(null);
                img.setOnClickListener(null);
                if (pools != null) {
                    pools.release(VIEW_POLL_TYPE_IMAGEVIEW,view);
                }
            }
        }
        container.sortChildren();
    }

    /**
     * @deprecated use {@link ViewBaseUtils#isPad(Context)} instead
     */
    @Deprecated
    public static boolean isPad(@NonNull Context context) {
        return ViewBaseUtils.isPad(context);
    }

    /**
     * Stores the info under the tag_image_info key; passing null clears that tag.
     */
    public static void setImageInfo(ImageView imageView, ImageInfo imageInfo) {
        if (imageView == null) {
            return;
        }
        imageView.setTag(R.id.tag_image_info, imageInfo);
    }

    /**
     * Returns null for a null view, or when the tag holds something other than an ImageInfo.
     */
    public static ImageInfo getImageInfo(ImageView view) {
        if (view == null) {
            return null;
        }
        Object object = view.getTag(R.id.tag_image_info);
        return (object instanceof ImageInfo) ? (ImageInfo) object : null;
    }

    /**
     * @deprecated use {@link ViewBaseUtils#getDisplayCount(String, Context)} instead
     */
    @Deprecated
    public static final String getDisplayCount(int count) {
        // Converts the count to a string and uses the class-level context, not a caller's.
        return ViewBaseUtils.getDisplayCount(String.valueOf(count), mContext);
    }

    /**
     * @deprecated use {@link ViewBaseUtils#getDisplayCount(String, Context)} instead
     */
    @Deprecated
    public static String getDisplayCount(String count, @NonNull Context context) {
        return ViewBaseUtils.getDisplayCount(count, context);
    }

    /**
     * @deprecated use {@link ViewBaseUtils#getDiggText(int)} instead
     */
    @Deprecated
    public static final String getDiggText(int diggCount) {
        return ViewBaseUtils.getDiggText(diggCount);
    }

    /**
     * @deprecated use {@link ViewBaseUtils#refreshImageDefaultPlaceHolder(AsyncImageView,int, boolean)} instead
     */
    @Deprecated
    public static void refreshImageDefaultPlaceHolder(AsyncImageView asyncImageView) {
        // Uses the list-page placeholder and the current night mode state.
        ViewBaseUtils.refreshImageDefaultPlaceHolder(asyncImageView, R.drawable.simple_image_holder_listpage, NightModeManager.isNightMode());
    }

    /**
     * @deprecated use {@link ViewBaseUtils#setImageDefaultPlaceHolder(ImageView, int, boolean)} instead
     */
    @Deprecated
    public static void setImageDefaultPlaceHolder(ImageView image) {
        ViewBaseUtils.setImageDefaultPlaceHolder(image, R.drawable.simple_image_holder_listpage, NightModeManager.isNightMode());
    }

    /**
     * @deprecated use {@link ViewBaseUtils#stopAndClearAnimation(View)} instead
     */
    @Deprecated
    public static void stopAndClearAnimation(View view) {
        ViewBaseUtils.stopAndClearAnimation(view);
    }

    /**
     * @deprecated use {@link ViewBaseUtils#refreshCommonSpaceDividerTheme(boolean, ImageView)} instead
     */
    @Deprecated
    public static void refreshCommonSpaceDividerTheme(boolean isNight, ImageView view) {
        ViewBaseUtils.refreshCommonSpaceDividerTheme(isNight, view);
    }

    /**
     * @deprecated use {@link ViewBaseUtils#ellipseTextView(TextView, int)} instead
     */
    @Deprecated
    public static void ellipseTextView(TextView textView, int endTextLength) {
        ViewBaseUtils.ellipseTextView(textView, endTextLength);
    }

    /**
     * @deprecated use {@link ViewBaseUtils#getActivity(View)} instead
     */
    @Deprecated
    public static Activity getActivity(View view) {
        return ViewBaseUtils.getActivity(view);
    }

    /**
     * @deprecated use {@link ViewBaseUtils#getActivity(Context)} instead
     */
    @Deprecated
    public static Activity getActivity(Context context) {
        return ViewBaseUtils.getActivity(context);
    }

    /**
     * @deprecated use {@link ViewBaseUtils#isInListViewTop(AdapterView)} instead
     */
    @Deprecated
    public static boolean isInListViewTop(AdapterView listView) {
        return ViewBaseUtils.isInListViewTop(listView);
    }

    /**
     * @deprecated use {@link ViewBaseUtils#getDrawable(Resources, int)} instead
     */
    @Deprecated
    public static Drawable getDrawable(Resources res, @DrawableRes int id) {
        return ViewBaseUtils.getDrawable(res, id);
    }

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private ViewUtils() {
        super();
    }

    /**
     * @deprecated use {@link ViewBaseUtils#checkUIThread()} instead
     */
    @Deprecated
    public static void checkUIThread() {
        ViewBaseUtils.checkUIThread();
    }

    /**
     * @deprecated use {@link ViewBaseUtils#getHeightVisiblePercent(View)} instead
     */
    @Deprecated
    public static int getHeightVisiblePercent(View view) {
        return ViewBaseUtils.getHeightVisiblePercent(view);
    }

    /**
     * Badge click callback. It receives the bind context and the badge's non-empty open URL.
     */
    public interface OnClickListener {

        void onClick(Context context, String openUrl);
    }
}
