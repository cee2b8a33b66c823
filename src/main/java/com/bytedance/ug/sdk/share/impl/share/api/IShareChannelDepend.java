package com.bytedance.ug.sdk.share.impl.share.api;

import android.content.Context;

/**
 * A channel that an app's SDK serves: its share, icon, name, result handler and the app's package.
 */
public interface IShareChannelDepend {
    IShare getChannel(Context context);

    int getChannelIcon();

    String getChannelName();

    IShareHandler getChannelHandler();

    String getPackageName();
}
