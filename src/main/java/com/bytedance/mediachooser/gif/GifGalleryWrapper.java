/*
 * Sets up a horizontal GIF gallery on a RecyclerView and then serves as the caller's handle to its
 * adapter. attachGifInfos must run first with a non-empty list, because it creates the adapter.
 * Until then every other method returns without effect, since gifGalleryAdapter is null. The click
 * listener must be set before attachGifInfos, because the adapter only receives it there.
 */
package com.bytedance.mediachooser.gif;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.mediachooser.gif.model.GifImageData;

import java.util.List;

public class GifGalleryWrapper {

    private GifGalleryAdapter gifGalleryAdapter;
    private Context mContext;
    private OnGalleryItemClickListener itemClickListener;
    private GifItemDecoration gifItemDecoration;

    public void attachGifInfos(RecyclerView recyclerView,
                                            List<GifImageData> gifImageDatas) {
        // Returning here attaches nothing and leaves any earlier adapter in the field.
        if (gifImageDatas == null || gifImageDatas.isEmpty() || recyclerView == null) {
            return;
        }

        mContext = recyclerView.getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // A new adapter is made on each call, so attaching again starts with only the given list
        // and a fresh footer.
        gifGalleryAdapter = new GifGalleryAdapter(mContext);
        recyclerView.setAdapter(gifGalleryAdapter);
        gifGalleryAdapter.addGifInfos(gifImageDatas);
        gifGalleryAdapter.setOnGifItemClickListener(itemClickListener);

        // The decoration is built only once. Adding 0.5 before truncating rounds each dp value to
        // the nearest pixel, so 3dp at density 1.5 (4.5px) becomes 5px.
        if (gifItemDecoration == null) {
            gifItemDecoration = new GifItemDecoration.Builder().
                    setMarginLeft((int)(UIUtils.dip2Px(mContext, 3) + 0.5)).
                    setFirstItemMarginLeft((int)(UIUtils.dip2Px(mContext, 15) + 0.5)).
                    setLastItemMarginRight((int)(UIUtils.dip2Px(mContext, 15) + 0.5)).
                    build();
        }

        // Removing it first stops repeated attaches to the same RecyclerView from applying the
        // same margins twice.
        recyclerView.removeItemDecoration(gifItemDecoration);
        recyclerView.addItemDecoration(gifItemDecoration);
    }


    /**
     * The adapter's thumbnail count, or 0 before attachGifInfos has created an adapter.
     */
    public int getOffset() {
        if (gifGalleryAdapter == null) {
            return 0;
        } else {
            return gifGalleryAdapter.getOffset();
        }
    }


    public void addGifInfos(List<GifImageData> gifImageDatas) {
        if (gifImageDatas == null || gifImageDatas.isEmpty()) {
            return;
        }
        if (gifGalleryAdapter == null) {
            return;
        }
        gifGalleryAdapter.addGifInfos(gifImageDatas);
    }

    public void resetGifInfos() {
        if (gifGalleryAdapter == null) {
            return;
        }
        gifGalleryAdapter.resetGifInfos();
    }

    /**
     * Rebinding every row makes each thumbnail holder reapply night mode and its background.
     */
    public void tryRefreshTheme() {
        if (gifGalleryAdapter == null) {
            return;
        }
        gifGalleryAdapter.notifyDataSetChanged();
    }

    public void removeLoadMoreItem() {
        if (gifGalleryAdapter == null) {
            return;
        }
        gifGalleryAdapter.removeLoadMoreItem();
    }

    public void checkToLoading() {
        if (gifGalleryAdapter == null) {
            return;
        }
        gifGalleryAdapter.checkToLoading();
    }

    public void checkToRetry() {
        if (gifGalleryAdapter == null) {
            return;
        }
        gifGalleryAdapter.checkToRetry();
    }

    public void setOnGalleryItemClickListener(OnGalleryItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public interface OnGalleryItemClickListener {
        void onGifItemClick(View view, int position, GifImageData gifImageData, boolean isLoadMore);
    }

}
