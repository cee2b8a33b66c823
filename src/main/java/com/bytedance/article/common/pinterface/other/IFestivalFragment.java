/*
 * Single-method contract that lets a host ask a fragment to refresh.
 */
package com.bytedance.article.common.pinterface.other;

public interface IFestivalFragment {
    void onRefresh();
}
