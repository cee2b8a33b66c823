/*
 * Declares the top-level string constants getEnterFrom works with: the category keys it tests, and
 * enter_from labels equal to the literals it returns.
 */
package com.ss.android.article.base.app

/**
 * Each label starts with click_ and matches what getEnterFrom returns for the corresponding
 * category.
 */
const val ENTER_FROM_HEADLINE = "click_headline"
const val ENTER_FROM_SEARCH = "click_search"
const val ENTER_FROM_FAVOR = "click_favorite"
const val ENTER_FROM_PGC = "click_pgc"
const val ENTER_FROM_FAVOR_NEW = "click_my_favorites"
const val ENTER_FROM_COMMENT = "click_my_comments"
const val ENTER_FROM_DIGG = "click_my_digg"
const val ENTER_FROM_HISTORY = "click_my_read_history"
const val ENTER_FROM_PUSH = "click_my_push_history"
/**
 * Search variants insert search_ after click_, mirroring how the SEARCH_CATEGORY_ keys prefix the
 * plain keys with search_.
 */
const val SEARCH_ENTER_FROM_FAVOR = "click_search_my_favorites"
const val SEARCH_ENTER_FROM_COMMENT = "click_search_my_comments"
const val SEARCH_ENTER_FROM_DIGG = "click_search_my_digg"
const val SEARCH_CENTER_FROM_HISTORY = "click_search_my_read_history"
const val SEARCH_ENTER_FROM_PUSH = "click_search_my_push_history"
const val ENTER_FROM_COMMENT_LIST = "click_comment_list"
const val ENTER_FROM_CONCERN = "click_ugc_concern_topic"
const val ENTER_FROM_CATEGORY = "click_category"

/**
 * These are the category keys. PROFILE and CONCERN_PREFIX are also matched as prefixes, so any key
 * starting with profile or forum maps to those labels.
 */
const val CATEGORY_ALL = "__all__"
const val CATEGORY_SEARCH = "search"
const val CATEGORY_SEARCH_DETAIL = "search_detail"
const val CATEGORY_FAVOR = "__favor__"
const val CATEGORY_PGC = "pgc"
const val CATEGORY_PROFILE = "profile"
const val CATEGORY_FAVOR_NEW = "my_favorites"
const val CATEGORY_COMMENT = "my_comments"
const val CATEGORY_DIGG = "my_digg"
const val CATEGORY_HISTORY = "my_read_history"
const val CATEGORY_PUSH = "my_push_history"
const val SEARCH_CATEGORY_FAVOR = "search_my_favorites"
const val SEARCH_CATEGORY_COMMENT = "search_my_comments"
const val SEARCH_CATEGORY_DIGG = "search_my_digg"
const val SEARCH_CATEGORY_HISTORY = "search_my_read_history"
const val SEARCH_CATEGORY_PUSH = "search_my_push_history"
/**
 * getEnterFrom has no branch for this key, so it yields click_category.
 */
const val CATEGORY_FOLLOW = "关注"
const val CATEGORY_CONCERN = "ugc_concern_topic"
const val CATEGORY_CONCERN_PREFIX = "forum"
