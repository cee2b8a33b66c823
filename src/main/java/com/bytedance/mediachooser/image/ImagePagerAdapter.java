/*
 * Feeds a ViewPager with one zoomable image page per path or URL in the list given to the
 * constructor. instantiateItem inflates each page, wraps it in a ViewHolder, and starts a Fresco
 * request. The results arrive through a hand-written SettableDraweeHierarchy that drives the
 * progress bar, shows the image and reports success or failure to an OnLoadEndListener.
 * setPrimaryItem tracks the page in front and broadcasts a background-change callback, while
 * setImageViewTouchBackground repaints every holder still reachable through weak references. The
 * click listener must be set before pages are built, because each ViewHolder wires it only in its
 * constructor.
 */
package com.bytedance.mediachooser.image;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import androidx.viewpager.widget.PagerAdapter;

import com.bytedance.mediachooser.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.SettableDraweeHierarchy;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.common.callback.CallbackCenter;
import com.ss.android.common.view.CircularProgressBar;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.DraweeImageViewTouch;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    private ViewHolder currentViewHolder;
    private List<String> mDatas = new ArrayList<>();
    /**
     * Background resource id for new and existing pages; 0 means none has been set, so pages keep
     * their layout default.
     */
    private int currentBackground = 0;
    /**
     * Starts at -1, which no page position equals, so the first setPrimaryItem call is never
     * skipped as a repeat.
     */
    private int lastIndex = -1;
    /**
     * When false, getItemPosition reports every page as gone, so notifyDataSetChanged rebuilds all
     * of them.
     */
    private boolean shouldCache = true;

    /**
     * Weak references let destroyed pages be collected while live ones stay reachable for
     * background changes; entries are removed only by clearCacheView, so the list grows by one
     * with each instantiated page.
     */
    private ArrayList<WeakReference<ViewHolder>> viewHolderList = new ArrayList<>();

    /**
     * Stores the caller's list itself, so later changes to it show up in getCount and getItem.
     */
    public ImagePagerAdapter(ArrayList<String> datas) {
        this.mDatas = datas;
    }

    private View.OnClickListener mOnClickListener;

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View rootView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.new_media_image_preview_item, container, false);
        final ViewHolder holder = new ViewHolder(rootView);
        viewHolderList.add(new WeakReference<>(holder));
        holder.mImageViewTouch.setFitToWidth(true);
        // The image stays hidden, with the spinner at zero, until setImage receives a final
        // drawable.
        holder.mImageViewTouch.setVisibility(View.INVISIBLE);
        if (currentBackground != 0) {
            holder.mImageViewTouch.setBackgroundResource(currentBackground);
        }

        holder.mLoadingProgressBar.setVisibility(View.VISIBLE);
        holder.mLoadingProgressBar.setProgress(0);
        String uri = mDatas.get(position);
        DisplayMetrics dm = container.getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        Uri fileUri;
        if (!TextUtils.isEmpty(uri) && URLUtil.isNetworkUrl(uri)) {
            fileUri = Uri.parse(uri);
        } else {
            //的确会有这个uri.当作Local file uri
            if (!uri.startsWith("file://")) {
                fileUri = Uri.fromFile(new File(uri));
            } else {
                fileUri = Uri.parse(uri);
            }
        }
        // Resizing to the screen dimensions bounds the decoded bitmap by the display rather than
        // by the source resolution.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(fileUri)
                .setResizeOptions(new ResizeOptions(screenWidth, screenHeight))
                .build();
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setImageRequest(request)
                .setOldController(holder.mImageViewTouch.getController());

        holder.mImageViewTouch.setController(builder.build());
        // The controller calls these methods as the request progresses, and they update the
        // holder's own views in place of Fresco's default drawing.
        holder.mImageViewTouch.setHierarchy(new SettableDraweeHierarchy() {
            @Override
            public void reset() {
                holder.mImageViewTouch.setImageDrawable(null);
            }

            @Override
            public void setImage(Drawable drawable, float v, boolean b) {
                // A null drawable is handled exactly like a load failure.
                if (drawable == null) {
                    setFailure(null);
                    return;
                }
                // Progress below 1 marks an intermediate result, so only the spinner advances; at
                // 1 the drawable is final.
                if (v < 1) {
                    setProgress(v, b);
                } else {
                    // BitmapDrawables are unwrapped so the touch view receives the raw bitmap;
                    // other drawables, such as animated ones, are set directly.
                    if (drawable instanceof BitmapDrawable) {
                        holder.mImageViewTouch.setImageBitmap(((BitmapDrawable) drawable).getBitmap());
                    } else {
                        holder.mImageViewTouch.setImageDrawable(drawable);
                    }

                    holder.mImageViewTouch.setVisibility(View.VISIBLE);
                    holder.mThumbImageView.setVisibility(View.GONE);
                    holder.mLoadingProgressBar.setProgress(1f);
                    holder.mLoadingProgressBar.setVisibility(View.GONE);
                    if(mOnLoadEndListener != null) {
                        // Reports the position captured when this page was created.
                        mOnLoadEndListener.onLoadEnd(position, true);
                    }
                }
            }

            @Override
            public void setProgress(float v, boolean b) {
                holder.mLoadingProgressBar.setProgress(v);
            }

            @Override
            public void setFailure(Throwable throwable) {
                // On failure, the image stays hidden and the spinner is removed, leaving only the
                // page background; retry and overlay calls below do nothing.
                holder.mImageViewTouch.setVisibility(View.INVISIBLE);
                holder.mLoadingProgressBar.setVisibility(View.GONE);
                if(mOnLoadEndListener != null) {
                    mOnLoadEndListener.onLoadEnd(position, false);
                }
            }

            @Override
            public void setRetry(Throwable throwable) {

            }

            @Override
            public Drawable getTopLevelDrawable() {
                // Hands Fresco the placeholder colour resource rather than the view's current
                // drawable.
                return holder.mImageViewTouch.getResources().getDrawable(R.color.bg_place_holder);
            }

            @Override
            public void setControllerOverlay(Drawable drawable) {

            }
        });
        container.addView(holder.mItemView, -1, -1);
        return holder;
    }

    public Object getItem(int position) {
        // Returns null for positions at or past the end of the list.
        if (position < mDatas.size())
            return mDatas.get(position);
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the holder's weak reference stays in viewHolderList until it is
        // collected or cleared.
        container.removeView(((ViewHolder) object).mItemView);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((ViewHolder) object).mItemView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, final int position, Object object) {
        // ViewPager calls this repeatedly for the same page, so repeats are ignored and the
        // background callback fires once per page change.
        if (lastIndex == position || !(object instanceof ViewHolder)) {
            return;
        }
        lastIndex = position;
        currentViewHolder = (ViewHolder) object;
        // Notifies whatever CallbackCenter has registered under the fragment's key that the front
        // page changed.
        CallbackCenter.notifyCallback(ImagePreviewFragment.CHANGE_IMAGE_PREVIEW_BACKGROUND);
    }

    public ViewHolder getCurrentHolder() {
        return currentViewHolder == null ? null : currentViewHolder;
    }

    public void setOnLoadEndListener(OnLoadEndListener onLoadEndListener) {
        mOnLoadEndListener = onLoadEndListener;
    }

    private OnLoadEndListener mOnLoadEndListener;

    public interface OnLoadEndListener {
        void onLoadEnd(int position, boolean successful);
    }

    @Override
    public int getItemPosition(Object object) {
        // With caching on, the default POSITION_UNCHANGED keeps existing pages; POSITION_NONE
        // makes the pager destroy and re-create every page on notifyDataSetChanged.
        if (shouldCache) {
            return super.getItemPosition(object);
        }
        return POSITION_NONE;
    }

    public void shouldCachePage(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public void setImageViewTouchBackground(int color) {
        // Does nothing until some page has become primary. After that, it stores the resource for
        // pages built later and applies it to every holder whose reference is still live; the
        // argument is used as a resource id.
        if (getCurrentHolder() != null) {
            getCurrentHolder().mImageViewTouch.setBackgroundResource(color);
            currentBackground = color;
            for (int i = 0; i < viewHolderList.size(); i++){
                if (viewHolderList.get(i).get() != null){
                    viewHolderList.get(i).get().mImageViewTouch.setBackgroundResource(currentBackground);
                }
            }
        }
    }

    public void clearCacheView(){
        // Drops only the weak references; the pages stay attached, but later background changes no
        // longer reach pages already built.
        viewHolderList.clear();
    }

    /**
     * An inner class so it can read currentBackground and mOnClickListener at construction; one
     * listener goes to the image view, the thumbnail and the root, so a tap anywhere on the page
     * triggers it.
     */
    public class ViewHolder {
        View mItemView;
        CircularProgressBar mLoadingProgressBar;
        public DraweeImageViewTouch mImageViewTouch;
        AsyncImageView mThumbImageView;

        ViewHolder(View mItemView) {
            this.mItemView = mItemView;
            mImageViewTouch = mItemView.findViewById(R.id.image);
            if(currentBackground != 0) {
                mImageViewTouch.setBackgroundResource(currentBackground);
            }
            mThumbImageView = (AsyncImageView) mItemView.findViewById(R.id.thumb_image);
            mThumbImageView.setVisibility(View.GONE);
            mLoadingProgressBar = (CircularProgressBar) mItemView.findViewById(R.id.loading_progress);

            if (mOnClickListener != null) {
                mImageViewTouch.setMyOnClickListener(mOnClickListener);
                mThumbImageView.setOnClickListener(mOnClickListener);
                mItemView.setOnClickListener(mOnClickListener);
            }
        }
    }
}
