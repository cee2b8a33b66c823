/*
 * Collects loading layouts and sends one label change to all of them in the order they were added.
 * Because it is a set, adding the same layout twice still updates it only once.
 */
package com.handmark.pulltorefresh.library;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

import java.util.LinkedHashSet;
import java.util.Set;

/** Passes label changes on to each loading layout added to it. */
public class LoadingLayoutProxy {
    private final Set<LoadingLayout> mLoadingLayouts = new LinkedHashSet<>();

    public void addLayout(LoadingLayout layout) {
        // A null layout is skipped here, so setLabels never meets one.
        if (layout != null) {
            mLoadingLayouts.add(layout);
        }
    }

    public void setLabels(CharSequence pull, CharSequence release, CharSequence refreshing) {
        for (LoadingLayout layout : mLoadingLayouts) {
            layout.setLabels(pull, release, refreshing);
        }
    }
}
