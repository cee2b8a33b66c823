package com.bytedance.mediachooser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The chooser's title bar: cancel, the album title that opens the album list, the complete button
 * and the selection count. In the image-search style the album title shows as a tab label
 * (ic_album_title) instead.
 */
public class MediaChooserActionBar extends RelativeLayout {
    public interface OnClickActionListener {
        void onClickOk();

        void onClickCancel();

        void onAlbumClick();
    }

    private TextView mTitle;
    private TextView mIcTitle;

    public MediaChooserActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(final OnClickActionListener listener) {
        mTitle = findViewById(R.id.album_title);
        mIcTitle = findViewById(R.id.ic_album_title);
        OnClickListener albumClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAlbumClick();
            }
        };
        mTitle.setOnClickListener(albumClick);
        mIcTitle.setOnClickListener(albumClick);
        findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickCancel();
            }
        });
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setIcTitle(String title) {
        mIcTitle.setText(title);
    }

    public void setIcStyle() {
        mTitle.setVisibility(GONE);
        mIcTitle.setVisibility(VISIBLE);
    }

    public void shouldDisableAlbumBtn(boolean disable) {
        mTitle.setEnabled(!disable);
        mIcTitle.setEnabled(!disable);
    }

    /**
     * Marks the album title (or its tab label in the image-search style) open while the album list
     * shows.
     */
    public void notifyAlbumState(boolean closed, boolean icStyle) {
        (icStyle ? mIcTitle : mTitle).setSelected(!closed);
    }
}
