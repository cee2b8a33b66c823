/*
 * Reads, caches and saves a few base-app settings. Both settings objects are obtained once in
 * init. Getters read the local settings afresh and refresh the matching cached field, and writers
 * update storage and cache together.
 */
package com.bytedance.article.baseapp.settings

import com.bytedance.news.common.settings.SettingsManager

object BaseAppSettingsManager {

    val mLocalSettings: BaseAppLocalSettings
    val mAppSettings: BaseAppSettings
    val mEntryListRefreshInterval = (24 * 60 * 60).toLong()
    var mAllowAppActivity: Int = 0
    var mLastSyncEntryGroupListTime: Long = 0

    init {
        mLocalSettings = SettingsManager.obtain(BaseAppLocalSettings::class.java)
        mAppSettings = SettingsManager.obtain(BaseAppSettings::class.java)
    }

    fun getAllowAppActivity(): Int {
        // This read also refreshes the cached value that saveAllowAppActivity compares against.
        mAllowAppActivity = mLocalSettings.allowAppActivity
        return mAllowAppActivity
    }

    fun saveAllowAppActivity(enable: Int) {
        // Compares with the last value read or saved. Before any read the cache is 0, so saving 0 is
        // skipped.
        if (enable != mAllowAppActivity) {
            mLocalSettings.allowAppActivity = enable
            mAllowAppActivity = enable
        }
    }

    val useOkHttp: Int
        get() = mAppSettings.useOkHttp

    val isNeedSyncEntryGroupList: Boolean
        get() {
            mLastSyncEntryGroupListTime = mLocalSettings.lastSyncEntryGroupListTime
            // The interval is in seconds, so it is scaled to milliseconds: 86,400 × 1000 =
            // 86,400,000 ms. With a stored time of 0 this check returns true.
            return System.currentTimeMillis() - mLastSyncEntryGroupListTime > mEntryListRefreshInterval * 1000
        }

    fun updateSyncEntryGroupListTime() {
        mLastSyncEntryGroupListTime = System.currentTimeMillis()
        // Stores the same timestamp in memory and in local settings, so the next
        // isNeedSyncEntryGroupList check measures from now.
        mLocalSettings.lastSyncEntryGroupListTime = mLastSyncEntryGroupListTime
    }

    var initGuard: Int
        get() = mLocalSettings.initGuard
        set(value) {
            mLocalSettings.initGuard = value
        }
}
