/*
 * Gives panel items that extend it a press effect. setItemView reads the view's alpha once, then
 * installs a touch listener that halves that alpha on press and restores it on release or cancel.
 * Subclasses supply the channel-specific label, icon and click behaviour.
 */
package com.bytedance.ug.sdk.share.impl.model;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.ug.sdk.share.api.panel.IPanelItem;

/**
 * Des : 基础的分享Item类
 */
public abstract class BaseShareItem implements IPanelItem {
    @Override
    public void setItemView(View itemView, ImageView icon, TextView text) {
        // With no view there is nothing to dim, so no listener is installed.
        if (itemView == null) {
            return;
        }
        // Alpha is captured once, outside the listener, so repeated presses restore the original
        // value instead of compounding the halving.
        final float alpha = itemView.getAlpha();
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // For example, an alpha of 1.0 shows as 0.5 while held.
                        itemView.setAlpha(alpha * 0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        itemView.setAlpha(alpha);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's normal click handling
                // still runs.
                return false;
            }
        });
    }
}
