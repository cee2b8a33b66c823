/*
 * Maps a numeric behavior type to a key prefix string. Only type 1 appends the category, so type 1
 * with "news" gives "_recent_news". An empty or null category for type 1 gives null, as does any
 * type not listed.
 */
package com.bytedance.android.util

/**
 * 获取行为ID的前缀
 */
fun getKeyPrefix(type: Int, category: String?): String? {
    return when (type) {
        1 -> if(category.isNullOrEmpty()) null else (PREFIX_RECENT + category)
        2 -> PREFIX_FAVOR
        3 -> PREFIX_SEARCH
        4 -> PREFIX_PGC
        8 -> PREFIX_READ_HISTORY
        9 -> PREFIX_PUSH_HISTORY
        10 -> PREFIX_REFRESH_HISTORY
        else -> null
    }
}

private const val PREFIX_RECENT = "_recent_"
private const val PREFIX_FAVOR = "_favor_"
private const val PREFIX_SEARCH = "_search_"
private const val PREFIX_PGC = "_pgc_"
private const val PREFIX_READ_HISTORY = "_read_history_"
private const val PREFIX_PUSH_HISTORY = "_push_history_"
private const val PREFIX_REFRESH_HISTORY = "_refresh_history_"
