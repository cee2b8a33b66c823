/*
 * Feeds a horizontal RecyclerView with GIF thumbnails from gifInfos, followed by at most one
 * footer row that shows either a progress bar or a retry button. Positions below the thumbnail
 * count become GifGalleryItemViewHolder rows, and the position after them is the footer, a
 * GifGalleryLoadMoreViewHolder. Callers append pages with addGifInfos and switch the footer with
 * checkToLoading, checkToRetry and removeLoadMoreItem. Each of these updates mBottomCount or
 * mCurrentLoadStatus before notifying, so the next bind reads the new state. Clicks from either
 * holder go to one gallery listener, with the GIF item for a thumbnail and null for the footer.
 */
package com.bytedance.mediachooser.gif;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.mediachooser.R;
import com.bytedance.mediachooser.gif.model.GifImageData;

import java.util.ArrayList;
import java.util.List;

public class GifGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int HOT_GIF = 0;
    public static final int SEARCH_GIF = 1;

    /**
     * Lets ints annotated with it, such as gifFlag, be checked against the two GIF source
     * constants above.
     */
    @IntDef(value = {
            HOT_GIF,
            SEARCH_GIF,
    })
    public @interface GIF_TYPE{}

    private @GIF_TYPE int gifFlag;

    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;


    /**
     * Only ever 0, so getItemViewType never reports a header and every row before the footer is
     * content.
     */
    private int mHeaderCount = 0;//头部View个数
    /**
     * Only ever set to 1 or 0; getItemCount adds it after the content, so the footer sits at
     * position getOffset().
     */
    private int mBottomCount = 1;//底部View个数

    private LayoutInflater mInflater;
    private Context mContext;

    private GifGalleryWrapper.OnGalleryItemClickListener onGifItemClickListener;

    public GifDataProvider mGifDataProvider;

    private List<GifImageData> gifInfos = new ArrayList<>();
    /**
     * The footer reads this on each bind, so a change only shows once the footer position has been
     * notified.
     */
    private int mCurrentLoadStatus = GifGalleryLoadMoreViewHolder.STATUS_LOADING;

    public GifGalleryAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every other type, including the header type, gets a thumbnail holder.
        if (viewType == ITEM_TYPE_BOTTOM) {
            View view = mInflater.inflate(R.layout.comment_item_gif_loadmore, parent, false);
            return new GifGalleryLoadMoreViewHolder(view);
        }
        View view = mInflater.inflate(R.layout.comment_item_gif_gallery, parent, false);
        return new GifGalleryItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips a thumbnail holder whose position has no item, so the get calls below stay in
        // range.
        if (holder == null || (position >= gifInfos.size() && holder instanceof GifGalleryItemViewHolder)) {
            return;
        }
        if (holder instanceof GifGalleryItemViewHolder) {
            GifGalleryItemViewHolder itemHolder = (GifGalleryItemViewHolder)holder;
            itemHolder.setGifItemClickListener(new OnGifItemClickListener() {
                @Override
                public void onItemClick(View view, int position, boolean isLoadMore) {
                    // Checks the index again at click time, because resetGifInfos may have emptied
                    // the list since this holder was bound.
                    if (onGifItemClickListener != null && (position < gifInfos.size()))
                        onGifItemClickListener.onGifItemClick(view, position,
                                gifInfos.get(position),
                                isLoadMore);
                }
            });
            if (gifInfos.size() > 0) {
                // Row height is fixed at 90dp and the width follows the thumbnail's aspect ratio.
                itemHolder.resizeView(adjustWidth(gifInfos.get(position)),
                        (int) UIUtils.dip2Px(mContext, 90));
            }
            itemHolder.bindData(gifInfos.get(position), position);
        } else if (holder instanceof GifGalleryLoadMoreViewHolder) {
            GifGalleryLoadMoreViewHolder loadMoreHolder = (GifGalleryLoadMoreViewHolder) holder;
            loadMoreHolder.setStatus(mCurrentLoadStatus);
            loadMoreHolder.setGifItemClickListener(new OnGifItemClickListener() {
                @Override
                public void onItemClick(View view, int position, boolean isLoadMore) {
                    if (null != onGifItemClickListener)
                        onGifItemClickListener.onGifItemClick(view, position, null, isLoadMore);
                }
            });
        }

    }

    /**
     * Scales the thumbnail width by the ratio of the 90dp row height to the thumbnail height. For
     * example, a 200 by 100 thumbnail with 90dp at 180px gives 100 / 180 ≈ 0.556, and 200 / 0.556
     * is about 360px. Returns 0 when the item or its thumbnail is null, or when the calculation
     * throws.
     */
    private int adjustWidth(GifImageData gifImageData) {
        int width = 0;
        try {
            if (gifImageData != null && gifImageData.thumb_image != null) {
                width = (int) (gifImageData.thumb_image.width /
                        (gifImageData.thumb_image.height / UIUtils.dip2Px(mContext, 90)));
            }
        } catch (Exception e) {

        }

        return width;
    }

    /**
     * Treats the argument as the whole list so far and appends only the entries past those already
     * held. With 20 held and 30 passed in, items 20 to 29 are added and announced as 10 insertions
     * at position 20, ahead of the footer. A list no longer than the held count adds nothing.
     */
    public void addGifInfos(List<GifImageData> gifImageDatas) {
        if (gifImageDatas == null || gifImageDatas.size() == 0) {
            return;
        }

        if (getOffset() < gifImageDatas.size()) {
            List gifList = gifImageDatas.subList(getOffset(), gifImageDatas.size());
            int offset = getOffset();
            this.gifInfos.addAll(gifList);
            // The footer moves down by the number of added items.
            notifyItemRangeInserted(offset, gifList.size());

        }
    }


    public void resetGifInfos() {
        this.gifInfos.clear();
        // The footer row stays, because mBottomCount is left as it is.
        notifyDataSetChanged();
    }

    /**
     * Equals the number of thumbnails held, which is also the adapter position of the footer.
     */
    public int getOffset() {
        if (gifInfos == null || gifInfos.isEmpty()) {
            return 0;
        } else {
            return gifInfos.size();
        }
    }

    @Override
    public int getItemCount() {
        return getContentItemCount() + mBottomCount;
    }

    @Override
    public int getItemViewType(int position) {
        int itemCount = getContentItemCount();
        if (mHeaderCount != 0 && position < mHeaderCount) {
            return ITEM_TYPE_HEADER;
        } else if (mBottomCount != 0 && position >= (mHeaderCount + itemCount)) {
            return ITEM_TYPE_BOTTOM;
        }
        return ITEM_TYPE_CONTENT;
    }


    /**
     * Removes the previous footer count at the footer position, so a second call removes zero
     * rows.
     */
    public void removeLoadMoreItem() {
        int removed = mBottomCount;
        mBottomCount = 0;
        notifyItemRangeRemoved(getOffset(), removed);
    }


    /**
     * Works whether or not the footer was shown. With shown = 1 it changes one row and inserts
     * none; with shown = 0 it changes none and inserts one.
     */
    public void checkToLoading() {
        int shown = mBottomCount;
        mBottomCount = 1;
        mCurrentLoadStatus = GifGalleryLoadMoreViewHolder.STATUS_LOADING;
        // Refreshes the footer position so the new status is rebound, or inserts the removed footer.
        notifyItemRangeChanged(getOffset(), shown);
        notifyItemRangeInserted(getOffset(), mBottomCount - shown);
    }

    /**
     * Same steps as checkToLoading, but the rebound footer shows the retry button.
     */
    public void checkToRetry() {
        int shown = mBottomCount;
        mBottomCount = 1;
        mCurrentLoadStatus = GifGalleryLoadMoreViewHolder.STATUS_RETRY;
        notifyItemRangeChanged(getOffset(), shown);
        notifyItemRangeInserted(getOffset(), mBottomCount - shown);
    }

    public int getContentItemCount() {
        return this.gifInfos.size();
    }

    /**
     * Holder-level click callback; the adapter wraps each one to add the GIF item before calling
     * the gallery listener.
     */
    public interface OnGifItemClickListener {
        void onItemClick(View view, int position, boolean isLoadMore);
    }
    public void setOnGifItemClickListener(GifGalleryWrapper.OnGalleryItemClickListener onGifItemClickListener) {
        this.onGifItemClickListener = onGifItemClickListener;
    }
}
