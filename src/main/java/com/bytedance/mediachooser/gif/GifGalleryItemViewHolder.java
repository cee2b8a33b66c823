/*
 * Shows one GIF thumbnail in a gallery row and reports taps on it. On each bind the adapter calls
 * setGifItemClickListener, then resizeView, then bindData. bindData loads the thumbnail, installs
 * a debounced click listener that carries the bound position, and reapplies the night-mode state
 * and the background.
 */
package com.bytedance.mediachooser.gif;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.mediachooser.R;
import com.bytedance.mediachooser.gif.model.GifImageData;
import com.ss.android.account.utils.DebouncingOnClickListener;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.theme.ThemeConfig;

public class GifGalleryItemViewHolder extends RecyclerView.ViewHolder {


    private NightModeAsyncImageView gifView;
    private View rootView;
    private GifGalleryAdapter.OnGifItemClickListener gifItemClickListener;

    public GifGalleryItemViewHolder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    private void initView(View itemView) {
        rootView = itemView.findViewById(R.id.gif_galley_item_root);
        gifView = (NightModeAsyncImageView) itemView.findViewById(R.id.gif_galley_item);
    }

    public void bindData(final GifImageData gifImageData, final int position) {
        if (gifImageData == null || gifImageData.thumb_image == null) {
            return;
        }

        // The view's tag holds the URL loaded last, so rebinding the same item, for example after
        // notifyDataSetChanged, does not request the image again; a missing tag compares as an
        // empty string.
        String gifTag = gifView.getTag() != null ? gifView.getTag().toString() : "";
        if (!StringUtils.equal(gifImageData.thumb_image.url, gifTag)) {
            gifView.setTag(gifImageData.thumb_image.url);
            gifView.setImage(gifImageData.thumb_image);
        }

        // The position is captured at bind time, and isLoadMore is false for thumbnails.
        gifView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (gifItemClickListener != null) {
                    gifItemClickListener.onItemClick(v, position, false);
                }
            }
        });

        refreshTheme();

    }

    /**
     * Runs on every bind, which is how GifGalleryWrapper.tryRefreshTheme reaches rows already on
     * screen.
     */
    private void refreshTheme() {
        gifView.onNightModeChanged(ThemeConfig.isNightModeToggled());
        rootView.setBackgroundDrawable(rootView.getContext().getResources()
                .getDrawable(R.drawable.gif_gallery_item_bg));
    }

    public void resizeView(int width, int height) {
        UIUtils.updateLayout(rootView, width, height);
    }

    public void setGifItemClickListener(GifGalleryAdapter.OnGifItemClickListener gifItemClickListener) {
        this.gifItemClickListener = gifItemClickListener;
    }

}
