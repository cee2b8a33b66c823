/*
 * Contract for a feed fragment that exposes its Fragment, category and list views (AbsListView or
 * RecyclerView), and takes pull-down refresh, theme-check, argument and activity-result calls from
 * its host.
 */
package com.bytedance.article.common.pinterface.feed;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

public interface IArticleRecentFragment {
    Fragment getFragment();
    String getCategory();
    AbsListView getListView();
    RecyclerView getRecyclerView();

    void doPullDownToRefresh();
    void checkDayNightTheme();
    void setArguments(Bundle arguments);
    void onPullRefresh();
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
