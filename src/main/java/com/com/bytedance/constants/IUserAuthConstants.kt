/*
 * Two integer codes that tell the verified-image kinds apart, avatar or label.
 */
package com.com.bytedance.constants

interface IUserAuthConstants {
    companion object {
        const val VERIFIED_IMG_TYPE_AVATAR = 1
        const val VERIFIED_IMG_TYPE_LABEL = 2
    }
}
