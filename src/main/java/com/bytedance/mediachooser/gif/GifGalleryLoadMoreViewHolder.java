/*
 * Footer row of the gallery, showing a progress bar while loading or a retry button after a
 * failure. On each bind the adapter sets the listener and then calls setStatus with its current
 * status. A tap on the layout counts as a load-more click only while the retry button is visible.
 */
package com.bytedance.mediachooser.gif;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.mediachooser.R;
import com.ss.android.account.utils.DebouncingOnClickListener;
import com.ss.android.article.base.ui.NightModeImageView;

public class GifGalleryLoadMoreViewHolder extends RecyclerView.ViewHolder {

    public static final int STATUS_LOADING = 1;
    public static final int STATUS_RETRY = 2;
    private NightModeImageView gifLoadMoreBtn;
    private FrameLayout gifLoadMoreLayout;
    private ProgressBar gifLoadMoreBar;
    private GifGalleryAdapter.OnGifItemClickListener gifItemClickListener;

    public GifGalleryLoadMoreViewHolder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    private void initView(View itemView) {
        gifLoadMoreLayout = (FrameLayout) itemView.findViewById(R.id.gif_loadmore_layout);
        gifLoadMoreBtn = (NightModeImageView) itemView.findViewById(R.id.gif_loadmore_button);
        gifLoadMoreBar = (ProgressBar) itemView.findViewById(R.id.gif_loadmore_bar);
    }

    /**
     * Any value other than the two constants leaves the current visibility as it is.
     */
    public void setStatus(int status) {
        if (status == STATUS_LOADING) {
            UIUtils.setViewVisibility(gifLoadMoreBtn, View.GONE);
            UIUtils.setViewVisibility(gifLoadMoreBar, View.VISIBLE);

        } else if (status == STATUS_RETRY) {
            UIUtils.setViewVisibility(gifLoadMoreBar, View.GONE);
            UIUtils.setViewVisibility(gifLoadMoreBtn, View.VISIBLE);
        }
        // Installed again on every status change. The visibility check makes taps during loading
        // do nothing, and the reported position is 0 with isLoadMore true.
        gifLoadMoreLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (UIUtils.isViewVisible(gifLoadMoreBtn) && gifItemClickListener != null) {
                    gifItemClickListener.onItemClick(v, 0, true);
                }
            }
        });

        refreshTheme();
    }

    public void setGifItemClickListener(GifGalleryAdapter.OnGifItemClickListener gifItemClickListener) {
        this.gifItemClickListener = gifItemClickListener;
    }

    private void refreshTheme() {
    }
}
