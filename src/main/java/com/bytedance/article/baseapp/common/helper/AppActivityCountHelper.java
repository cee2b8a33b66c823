/*
 * Fetches a count of new app-activity items. The condition is a view cursor, sent as view_cursor
 * in a GET to Constants.APP_ACTIVITY_URL, and the reply's new_count becomes the update count. A
 * parsed reply replaces mAppActivityData and saves show_activity through BaseAppSettingsManager,
 * which also supplies the default for show_activity.
 */
package com.bytedance.article.baseapp.common.helper;

import android.content.Context;

import com.bytedance.article.baseapp.settings.BaseAppSettingsManager;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.NetUtils;
import com.ss.android.common.util.NetworkUtils;

import org.json.JSONObject;

public class AppActivityCountHelper extends AbsUpdateCountHelper<Long, AppActivityCountHelper.AppActivityData> {

    private AppActivityData mAppActivityData = new AppActivityData();
    public AppActivityData getAppActivityData() {
        return this.mAppActivityData;
    }

    public AppActivityCountHelper(Context context) {
        super(context);
    }

    public class AppActivityData {

        public int count;
        public long view_cursor;
        public long latest_cursor = 0;
        /**
         * Starts from the saved setting, so hideAppActivity reflects the last value stored by
         * checkResult until a new reply arrives.
         */
        public int show_activity = BaseAppSettingsManager.INSTANCE.getAllowAppActivity();

        public boolean hideAppActivity() {
            return show_activity == 0;
        }
    }

    @Override
    protected void updateCondition(Long condition) {
        mAppActivityData.view_cursor = condition;
    }

    @Override
    protected boolean checkCondition(Long condition) {
        // Always returns true, so every onConditionChanged call invalidates and refetches with the
        // new cursor.
        mAppActivityData.view_cursor = condition;
        return true;
    }

    @Override
    protected void checkResult(boolean refreshSuccess, int errorCode, AppActivityData data) {
        if(refreshSuccess) {
            mAppActivityData = data;
            mUpdateCount = data.count;
            BaseAppSettingsManager.INSTANCE.saveAllowAppActivity(data.show_activity);
        } else if(errorCode == 105) {
            // For this error code the count becomes 0. Other failures keep the current count.
            mUpdateCount = 0;
        }

    }

    @Override
    protected void prepareQuery(QueryObj<Long, AppActivityData> query) {
        query.condition = mAppActivityData.view_cursor;
    }

    @Override
    protected boolean doRefresh(QueryObj<Long, AppActivityData> query) {
        try {
            // A null condition is sent as cursor 0.
            long viewCursor = query.condition != null ? query.condition : 0;
            String result = NetworkUtils.executeGet(-1, Constants.APP_ACTIVITY_URL + "?view_cursor=" + viewCursor);
            if (StringUtils.isEmpty(result)) {
                return false;
            }
            JSONObject json = new JSONObject(result);
            String message = json.optString("message");
            JSONObject jsonD = json.optJSONObject("data");
            // Only the message "success" together with a data object counts as success. Any other
            // message falls through to false with no error code set.
            if(StringUtils.isEmpty(message) || jsonD == null) {
                return false;
            } else if("success".equals(message)) {
                query.data = new AppActivityData();
                query.data.count = jsonD.optInt("new_count", 0);
                query.data.show_activity = jsonD.optInt("show_activity", BaseAppSettingsManager.INSTANCE.getAllowAppActivity());
                query.data.latest_cursor = jsonD.optLong("latest_cursor", 0);
                // The reply carries no view cursor, so the current one is copied and survives the
                // replacement in checkResult.
                query.data.view_cursor = mAppActivityData.view_cursor;
                return true;
            }
        } catch (Throwable e) {
            query.error = NetUtils.checkApiException(mContext, e);
        }
        return false;
    }

    public void rollbackLastTime() {
        // Moves the last success time back by 1,000,000 ms, about 16.7 minutes. With the 30-minute
        // default, a call 14 minutes after a success then sees 30.7 minutes elapsed, and the next
        // tryRefresh fetches.
        mRefreshTime -= 1000000;
    }

    @Override
    protected boolean needRefresh() {
        return true;
    }
}
