package com.bytedance.ug.sdk.share.api.panel;

/**
 * The share channels. ShareFactory.getShareResultOnActivityResult picks by ordinal the channels
 * whose apps answer through onActivityResult: QQ (2), QZONE (3), WEIBO (8) and FACEBOOK (11).
 */
public enum ShareChannelType implements PanelItemType {
    WX, WX_TIMELINE, QQ, QZONE, SYSTEM, COPY_LINK, DINGDING, DUOSHAN, WEIBO, FEILIAO, DOUYIN, FACEBOOK,
    INSTAGRAM, KAKAO, FLIPCHAT, LINE, WHATSAPP, TWITTER, SNAPCHAT, TIKTOK
}
