/*
 * Maps a ShareChannelType to the object that performs the share, and to the handler used when an
 * activity result comes back. Copy-link and system sharing are built in. The other listed channels
 * work only when DependManager has an IShareChannelDepend registered for them. An unregistered
 * channel therefore returns null, just as a null argument or an unlisted type does, so callers
 * must null-check both results.
 */
package com.bytedance.ug.sdk.share.impl.share;

import android.content.Context;

import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;
import com.bytedance.ug.sdk.share.impl.manager.DependManager;
import com.bytedance.ug.sdk.share.impl.share.api.IShare;
import com.bytedance.ug.sdk.share.impl.share.api.IShareChannelDepend;
import com.bytedance.ug.sdk.share.impl.share.api.IShareHandler;

/**
 * 分享工厂类
 */
public final class ShareFactory {

    /**
     * 获取分享渠道
     *
     * @param context 上下文
     * @param channel 渠道类型
     * @return 分享的渠道
     */
    public static IShare getShare(Context context, ShareChannelType channel) {
        if ((context == null) || (channel == null)) {
            return null;
        }

        IShare share = null;
        switch (channel) {
            case COPY_LINK: {
                share = new CopyLinkShare(context);
                break;
            }
            case SYSTEM: {
                share = new SystemShare(context);
                break;
            }

            // 利用外部扩展，实现渠道的分享
            case DUOSHAN:
            case FEILIAO:
            case DINGDING:
            case QQ:
            case WX:
            case WX_TIMELINE:
            case QZONE:
            case WEIBO:
            case DOUYIN:
            case INSTAGRAM:
            case FACEBOOK:
            case KAKAO:
            case FLIPCHAT:
            case LINE:
            case WHATSAPP:
            case TWITTER:
            case SNAPCHAT:
            case TIKTOK:
                // A channel with no registration leaves share null; there is no fallback to the
                // system channel.
                IShareChannelDepend iShareChannelDepend = DependManager.getChannel(channel);
                if (iShareChannelDepend != null) {
                    share = iShareChannelDepend.getChannel(context);
                }
                break;
            default:
                break;
        }

        return share;
    }

    /**
     * 分享结果
     *
     * @param channel 渠道类型
     * @return IShareHandler
     */
    public static IShareHandler getShareResultOnActivityResult(ShareChannelType channel) {
        if (channel == null) {
            return null;
        }

        IShareHandler iShareHandler = null;
        // 按渠道枚举序号筛选
        switch (channel.ordinal()) {
            case 2:
            case 3:
            case 8:
            case 11: {
                IShareChannelDepend iShareChannelDepend = DependManager.getChannel(channel);
                if (iShareChannelDepend != null) {
                    iShareHandler = iShareChannelDepend.getChannelHandler();
                }
                break;
            }
            default:
                break;
        }
        return iShareHandler;
    }
}
