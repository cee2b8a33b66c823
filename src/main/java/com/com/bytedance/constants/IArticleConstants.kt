/*
 * Collects integer codes for article display types, preload modes and source types, plus
 * group-flag and tip bit masks and two reload intervals. The flag masks are single powers of two
 * except one combined mask, so each can be tested with a bitwise AND against a flags field.
 */
package com.com.bytedance.constants

interface IArticleConstants {
    companion object {
        const val DISPLAY_TYPE_INVISIBLE = 2
        /**
         * The empty deprecation message still makes every use of DISPLAY_TYPE_LITE raise a
         * deprecation warning.
         */
        @Deprecated("")
        const val DISPLAY_TYPE_LITE = 3
        const val DISPLAY_TYPE_NORMAL = 0
        const val DISPLAY_TYPE_NO_COMMENT = 1
        const val ENTITY_STYLE_LIKE_BTN = 2
        const val ENTITY_STYLE_NORMAL = 1
        const val FLAGS_ARTICLE_TYPE = 1
        const val FLAGS_PICTURE_ARTICLE = 65536
        /**
         * Equals 4096 + 8192 + 16384, the NO_COMMENT, INVISIBLE and LITE masks, so ANDing a flags
         * value with 28672 keeps just those three bits.
         */
        const val GROUP_FLAG_MASK_DISPLAYTYPE = 28672
        const val GROUP_FLAG_MASK_HALF_CLOSE = 256
        const val GROUP_FLAG_MASK_INVISIBLE = 8192
        const val GROUP_FLAG_MASK_LITE = 16384
        const val GROUP_FLAG_MASK_NO_COMMENT = 4096
        const val GROUP_FLAG_MASK_RELATED_SHOW_IMAGE = 32
        const val GROUP_FLAG_MASK_TC = 16
        const val GROUP_FLAG_MASK_UA = 128
        const val GROUP_FLAG_MASK_VIDEO = 1
        const val GROUP_FLAG_MASK_WAP = 4
        const val GROUP_FLAG_PAY_READ_ARTICLE = 2097152
        const val GROUP_FLAG_PICTURE_ARTICLE = 131072
        const val GROUP_FLAG_VIDEO_ARTICLE = 64
        const val GROUP_FLAG_VIDEO_LIST_PLAY = 32768
        const val GROUP_FLAG_VIDEO_SP = 65536
        const val GROUP_FLAG_WENDA_ARTICLE = 262144
        const val GT_NORML = 0
        const val GT_TOPIC = 1
        const val PRELOAD_ALWAYS = 1
        const val PRELOAD_WIFI = 2
        const val PRELOAD_WIFI_WITH_RESOURCES = 3
        /**
         * 18000000 is 600 times RELOAD_WEB_TRY_INTERVAL; both are Long, while the other constants
         * are Int.
         */
        const val RELOAD_WEB_INTERVAL = 18000000L
        const val RELOAD_WEB_TRY_INTERVAL = 30000L
        const val TIP_MASK_EXCLU = 16
        const val TIP_MASK_FIRST = 8
        const val TIP_MASK_HOT = 1
        const val TIP_MASK_RECOMMEND = 2
        const val TYPE_LOCAL = 0
        const val TYPE_UNKNOWN = -1
        const val TYPE_WEB = 1
        const val VIDEO_BYTEDANCE_SP = 0
        const val VIDEO_LETV_SP = 1
    }
}
