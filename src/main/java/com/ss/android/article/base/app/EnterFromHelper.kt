/*
 * Maps a category key to an enter_from label string by comparing it against the top-level
 * CATEGORY_ constants of this package.
 */
package com.ss.android.article.base.app

class EnterFromHelper {
    companion object {
        @JvmStatic
        fun getEnterFrom(category: String?): String {
            return when {
                CATEGORY_ALL == category -> "click_headline"
                CATEGORY_SEARCH == category -> "click_search"
                CATEGORY_SEARCH_DETAIL == category -> "click_search"
                CATEGORY_FAVOR == category -> "click_favorite"
                CATEGORY_PGC == category -> "click_pgc"
                CATEGORY_PROFILE == category || category?.startsWith(CATEGORY_PROFILE) == true -> "click_pgc"
                CATEGORY_FAVOR_NEW == category -> "click_my_favorites"
                CATEGORY_COMMENT == category -> "click_my_comments"
                CATEGORY_DIGG == category -> "click_my_digg"
                CATEGORY_HISTORY == category -> "click_my_read_history"
                CATEGORY_PUSH == category -> "click_my_push_history"
                SEARCH_CATEGORY_FAVOR == category -> "click_search_my_favorites"
                SEARCH_CATEGORY_COMMENT == category -> "click_search_my_comments"
                SEARCH_CATEGORY_DIGG == category -> "click_search_my_digg"
                SEARCH_CATEGORY_HISTORY == category -> "click_search_my_read_history"
                SEARCH_CATEGORY_PUSH == category -> "click_search_my_push_history"
                "comment_list" == category -> "click_comment_list"
                CATEGORY_CONCERN == category || category?.startsWith(CATEGORY_CONCERN_PREFIX) == true -> "click_ugc_concern_topic"
                else -> "click_category"
            }
        }
    }
}
