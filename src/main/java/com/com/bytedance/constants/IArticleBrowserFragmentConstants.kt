/*
 * Holds four string key constants, each value being its constant name lowercased, without the
 * BUNDLE_ prefix.
 */
package com.com.bytedance.constants

interface IArticleBrowserFragmentConstants {
    companion object {
        const val BUNDLE_CATEGORY = "category"
        const val BUNDLE_ENTER_FROM = "enter_from"
        const val BUNDLE_LOG_PB = "log_pb"
        const val BUNDLE_TOKEN = "token"
    }
}
