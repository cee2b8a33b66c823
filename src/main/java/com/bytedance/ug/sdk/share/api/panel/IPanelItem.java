package com.bytedance.ug.sdk.share.api.panel;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.ug.sdk.share.api.entity.ShareContent;

/**
 * One item of a share panel: its look, and what a click on it does.
 */
public interface IPanelItem {
    PanelItemType getItemType();

    String getTextStr();

    int getIconId();

    String getIconUrl();

    int getTextId();

    void setItemView(View itemView, ImageView icon, TextView text);

    void onItemClick(Context context, View itemView, ShareContent shareContent);
}
