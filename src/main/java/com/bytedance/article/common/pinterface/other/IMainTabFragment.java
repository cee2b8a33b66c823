/*
 * Contract a main-tab host uses to drive a tab fragment. It covers refresh requests tagged with a
 * trigger-type constant, becoming or leaving the primary page, theme and screen-state updates, and
 * checks on loading or pull-refresh status.
 */
package com.bytedance.article.common.pinterface.other;

public interface IMainTabFragment {
    //刷新的相关参数，目前可操作的参数有下面几个：
    int SUPPORT_REFRESH_BUTTON_HIDE = 0;
    int SUPPORT_REFRESH_BUTTON_SHOW = 1;
    /**
     * Shares the value 0 with SUPPORT_REFRESH_BUTTON_HIDE, so the two constant groups are
     * distinguishable only by the method they are passed to.
     */
    int TRIGGER_TYPE_CLICK_OTHER = 0;
    int TRIGGER_TYPE_CLICK_TITLE = 1;
    int TRIGGER_TYPE_CLICK_REFRESH_BUTTON = 2;
    int TRIGGER_TYPE_CLICK_REFRESH_GUIDE_BUTTON = 3;
    int TRIGGR_TYPE_ONBACK_REFRESH = 4;
    int TRIGGR_TYPE_ONBACK_REFRESH_PENDING = 5;
    /**
     * Trigger codes run 0 to 5 and then jump to 10 and 11, so they are not a contiguous range.
     */
    int TRIGGR_TYPE_ONBACK_REFRESH_BOTTOM = 10;
    int TRIGGR_TYPE_HOME_REFRESH_BOTTOM = 11;

    void checkDayNightTheme();

    int supportRefreshButton();

    void handleRefreshClick(int triggerType);

    boolean isLoading();

    boolean isPullingToRefresh();

    void afterFeedShowOnResumed();

    void onSetAsPrimaryPage(int type);

    void onUnsetAsPrimaryPage(int type);

    boolean getUserVisibleHint();

    String getCategory();

    void saveList();

    void setScreenStatus(boolean isScreenOn);

}
