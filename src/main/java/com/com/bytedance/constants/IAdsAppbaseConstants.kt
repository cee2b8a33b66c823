/*
 * Holds URI scheme, host and query-key strings and an intent action prefix as compile-time
 * constants on the interface's companion object.
 */
package com.com.bytedance.constants

interface IAdsAppbaseConstants {
    companion object {
        const val ACTION_INTENT = "com.ss.android.sdk."
        const val HOST_DETAIL = "detail"
        const val HOST_TIKTOK_CHALLENGE = "short_video_pk"
        const val HOST_WEBVIEW = "webview"
        const val KEY_IS_FROM_SELF = "is_from_self"
        const val KEY_OPEN_URL = "open_url"
        const val SCHEME_LOCALSDK = "localsdk"
        const val SCHEME_SNSSDK = "snssdk"
        const val SCHEME_SSLOCAL = "sslocal"
    }
}
