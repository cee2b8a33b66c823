/*
 * Callbacks through which suggestion loading drives the GIF panel: the keyword and list to fill,
 * the first-load and load-more indicators, and the result, either the items or a failure code with
 * its text.
 */
package com.bytedance.mediachooser.gif.listener;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.mediachooser.gif.model.GifImageData;

import java.util.List;

/**
 * What the GIF panel shows for each loading state of the suggestions.
 */
public interface ICommentGifActionlistener {
    String getKeyWord();

    RecyclerView getRecycleView();

    void showLoading();

    void hideLoading();

    void showLoadError();

    void showLoadingMore();

    void hideLoadingMore();

    void showLoadRetry();

    void onGifDataLoadedSuccess(List<GifImageData> gifImageDatas);

    void onGifDataLoadedFailed(int failedCode, String errorText);
}
