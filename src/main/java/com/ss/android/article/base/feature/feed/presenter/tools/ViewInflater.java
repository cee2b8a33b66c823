package com.ss.android.article.base.feature.feed.presenter.tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewInflater {
    /**
     * The layout inflated with the container's layout params, not yet added to it.
     */
    public static View inflate(ViewGroup container, int layoutId) {
        return LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
    }
}
