/*
 * Keeps a static registry from channel type to the IShareChannelDepend that serves it. init fills
 * it with two WeChat and two QQ entries, and lookups made before init find nothing. All three
 * methods synchronize on the class, so registration and reads from different threads see one
 * consistent map.
 */
package com.bytedance.ug.sdk.share.impl.manager;

import android.content.Context;

import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;
import com.bytedance.ug.sdk.share.channel.qq.impl.QQShareDependImpl;
import com.bytedance.ug.sdk.share.channel.qq.impl.QQZoneShareDependImpl;
import com.bytedance.ug.sdk.share.channel.wechat.impl.WXShareDependImpl;
import com.bytedance.ug.sdk.share.impl.share.api.IShareChannelDepend;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The channels that an app's SDK serves (WeChat, QQ), by channel type.
 */
public class DependManager {
    private static final Map<ShareChannelType, IShareChannelDepend> sChannels = new EnumMap<>(ShareChannelType.class);

    public static synchronized void init(Context context) {
        // Both WeChat entries use one implementation class and differ only by the channel type
        // passed in. Calling init again replaces each entry with a new instance.
        sChannels.put(ShareChannelType.WX, new WXShareDependImpl(context, ShareChannelType.WX));
        sChannels.put(ShareChannelType.WX_TIMELINE, new WXShareDependImpl(context, ShareChannelType.WX_TIMELINE));
        sChannels.put(ShareChannelType.QQ, new QQShareDependImpl(context));
        sChannels.put(ShareChannelType.QZONE, new QQZoneShareDependImpl(context));
    }

    public static synchronized IShareChannelDepend getChannel(ShareChannelType channel) {
        return channel == null ? null : sChannels.get(channel);
    }

    /**
     * The registered channels, in the order of ShareChannelType.
     */
    public static synchronized List<ShareChannelType> getChannelTypes() {
        return new ArrayList<>(sChannels.keySet());
    }
}
