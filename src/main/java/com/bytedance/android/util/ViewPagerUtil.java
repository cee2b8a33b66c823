/*
 * Sets a ViewPager's page margin from a shared dimension resource and fades pages as they move
 * away from the centre.
 */
package com.bytedance.android.util;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ss.android.uiview.R;

public class ViewPagerUtil {

    public static void unifyViewPagerStyle(Context context, ViewPager vp) {
        vp.setPageMargin(context.getResources().getDimensionPixelOffset(R.dimen.view_pager_page_margin));
        vp.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                // The alpha falls linearly with offset: position 0 gives 1, ±1 gives 0.5, and ±2
                // or beyond is clamped to 0.
                view.setAlpha(Math.max(0.f, 1.f - 0.5f * Math.abs(position)));
            }
        });
    }
}
