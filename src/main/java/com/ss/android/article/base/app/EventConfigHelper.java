/*
 * Reads two event-sending flags from the settings framework into a lazily created singleton and
 * answers whether v3 events should be sent, and whether only v3 should be sent. It also maps
 * v1-style category strings to v3 category names and labels. If reading the settings throws, the
 * exception is reported and the object stays uninitialised. Each flag getter then retries the
 * read, and until a read succeeds it returns true for sending v3 and false for v3-only, the same
 * values the default model supplies.
 */
package com.ss.android.article.base.app;

import android.text.TextUtils;

import com.bytedance.article.common.monitor.stack.ExceptionMonitor;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.news.common.settings.SettingsManager;

public class EventConfigHelper {
    private boolean mIsSendEventV3;
    private boolean mIsOnlySendEventV3;
    private boolean mIsInited;

    private EventConfigHelper() {
        tryInitEventSettings();
    }

    private static EventConfigHelper mConfigHelper = null;

    /**
     * Synchronized so that concurrent first callers create only one instance.
     */
    public synchronized static final EventConfigHelper getInstance() {
        if (mConfigHelper == null) {
            mConfigHelper = new EventConfigHelper();
        }
        return mConfigHelper;
    }

    public void tryInitEventSettings() {
        try {
            LogV1V3Model logV1V3Model = SettingsManager.obtain(LogV1V3Settings.class).getLogV1V3Settings();
            mIsSendEventV3 = logV1V3Model.isSendEventV3;
            mIsOnlySendEventV3 = logV1V3Model.isOnlySendEventV3;
            // Set last, so a throw while reading leaves it false and the getters retry.
            mIsInited = true;
        } catch (Exception e) {
            ExceptionMonitor.ensureNotReachHere(e);
        }
    }

    public boolean isSendEventV3() {
        if (!mIsInited) {
            tryInitEventSettings();
        }
        if (mIsInited) {
            return mIsSendEventV3;
        }
        return true;
    }

    public boolean isOnlySendEventV3() {
        if (!mIsInited) {
            tryInitEventSettings();
        }
        if (mIsInited) {
            return mIsOnlySendEventV3;
        }
        return false;
    }

    public static String getCategoryNameV3(String originCategoryName) {
        String categoryNameV3;
        if (StringUtils.isEmpty(originCategoryName) || originCategoryName.equals("unknown")) {
            categoryNameV3 = "unknown";
        } else if (StringUtils.equal(originCategoryName, "click_headline")) {
            categoryNameV3 = "__all__";
        } else if (originCategoryName.length() > 6) {
            categoryNameV3 = originCategoryName.substring(6);
        } else {
            categoryNameV3 = "unknown";
        }

        return categoryNameV3;
    }

    /**
     * Checks run in order, so fixed categories such as click_related win over isOnCategoryTabs. On
     * tabs only click_headline keeps its name, and every other category becomes click_category.
     */
    public static String getLabelV3(String category, boolean isOnCategoryTabs) {
        String labelV3;
        if (StringUtils.isEmpty(category) || category.equals("unknown")) {
            labelV3 = "unknown";
        } else if (StringUtils.equal(category, "click_lockscreen")) {
            labelV3 = "click_lockscreen";
        } else if (StringUtils.equal(category, "click_apn") || StringUtils.equal(category, "click_news_notify")) {
            labelV3 = "click_news_notify";
        } else if (StringUtils.equal(category, "click_news_alert")) {
            labelV3 = "click_news_alert";
        } else if (TextUtils.equals(category, "click_related")) {
            labelV3 = category;
        } else if (TextUtils.equals(category, "click_search")) {
            labelV3 = category;
        } else if (isOnCategoryTabs) {
            if (StringUtils.equal(category, "click_headline")) {
                labelV3 = "click_headline";
            } else {
                labelV3 = "click_category";
            }
        } else if (StringUtils.equal(category, "click_ugc_story")) {
            labelV3 = "click_category";
        } else {
            labelV3 = category;
        }

        return labelV3;
    }

    /**
     * Uses the same order as the two-argument version, except that on category tabs the label
     * comes from EnterFromHelper.getEnterFrom(enterFrom) instead of from the category.
     */
    public static String getLabelV3(String category, boolean isOnCategoryTabs, String enterFrom) {
        String labelV3;

        if (StringUtils.isEmpty(category) || category.equals("unknown")) {
            labelV3 = "unknown";
        } else if (StringUtils.equal(category, "click_lockscreen")) {
            labelV3 = "click_lockscreen";
        } else if (StringUtils.equal(category, "click_apn") || StringUtils.equal(category, "click_news_notify")) {
            labelV3 = "click_news_notify";
        } else if (StringUtils.equal(category, "click_news_alert")) {
            labelV3 = "click_news_alert";
        } else if (TextUtils.equals(category, "click_related")) {
            labelV3 = category;
        } else if (TextUtils.equals(category, "click_search")) {
            labelV3 = category;
        } else if (isOnCategoryTabs) {
            labelV3 = EnterFromHelper.getEnterFrom(enterFrom);
        } else if (StringUtils.equal(category, "click_ugc_story")) {
            labelV3 = "click_category";
        } else {
            labelV3 = category;
        }

        return labelV3;
    }
}
