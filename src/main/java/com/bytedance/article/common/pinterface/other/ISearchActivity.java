/*
 * Contract for a search screen with one method, doFinish, plus string constants. The constants
 * name where a search was initiated or entered from, and give keys for passed-in parameters.
 */
package com.bytedance.article.common.pinterface.other;

public interface ISearchActivity {

    String INIT_FROM_FEED = "feed";
    String INIT_FROM_VIDEO = "video";
    String INIT_FROM_WENDA = "wenda";

    String INIT_FROM_WEITOUTIAO = "weitoutiao";
    String INIT_FROM_CONCERN = "concern";

    String ENTER_FROM_HOTSOON_TAB = "hotsoon_video";

    /**
     * Has the same value, search_tab, as ENTER_FROM_SEARCH_TAB, so a comparison by value cannot
     * tell the two apart.
     */
    String ENTER_FROM_FOLLOW_TAB = "search_tab";
    String ENTER_FROM_WENDA_TAB = "wenda";
    /**
     * Equal to INIT_FROM_VIDEO, just as ENTER_FROM_WENDA_TAB equals INIT_FROM_WENDA.
     */
    String ENTER_FROM_VIDEO_TAB = "video";
    String ENTER_FROM_CONTENT = "content";
    String ENTER_FROM_SEARCH_TAB = "search_tab";
    String ENTER_FROM_WENDA = "question_and_answer";
    String INIT_FROM_HOTSEARCH = "hot_search";
    String ENTER_FROM_HOTSEARCH = "hot_search";
    String ENTER_FROM_SEARCH_H5 = "search_h5";
    String ENTER_FROM_TAG = "article_tag1";
    String ENTER_FROM_DETAIL = "detail";

    String EXTRA_HIDE_TIPS = "extra_hide_tips";
    String EXTRA_INIT_PAGE_CATEGORY = "init_category";
    String EXTRA_INIT_PAGE_FROM = "init_from";

    String USE_NEW_ANIMATION_WHEN_ENTER_SEARCH_ACTIVITY = "use_new_animation_when_enter_search_activity";

    void doFinish();
}
