/*
 * Holds process-wide app state in one singleton: foreground and login flags, session and activity
 * timing values, the user id and a weak reference to the current activity. Callers set the fields
 * directly, and only the session and resume/pause fields are volatile.
 */
package com.bytedance.article.baseapp.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context

import com.bytedance.article.baseapp.common.helper.AppActivityCountHelper

import java.lang.ref.WeakReference

object AppDataManager {
    @SuppressLint("StaticFieldLeak")
    var mAppActivityCountHelper: AppActivityCountHelper? = null

    fun isAppForeground(): Boolean = mForeground

    fun getAppActivityCountHelper(context: Context): AppActivityCountHelper {
        // When the field is null, each call builds a new helper, and that helper is not kept in
        // the field.
        return mAppActivityCountHelper ?: AppActivityCountHelper(context)
    }

    var mAppActiveTime = 0L
    var mAppSessionTime = 0L

    /**
     * Computed as 3 × 60 × 1000 = 180,000 ms, three minutes.
     */
    val SESSION_INTERVAL = 3 * 60 * 1000L
    @Volatile
    var mSessionId = 0L
    @Volatile
    var mSessionValue: String? = null

    var mInitFromSplash = false
    @Volatile
    var mActivityResumeTime = 0L
    @Volatile
    var mActivityPauseTime = 0L

    var mForeground = false
    var mInitGuard = -1

    var mInited = false
    var mIsLogin = false

    var mUserId = -1L

    /**
     * Held weakly, so currentActivity returns null once the activity is collected or before any is
     * set.
     */
    var activityRef: WeakReference<Activity>? = null

    fun getSessionValue(): String? {
        return mSessionValue
    }

    val currentActivity: Activity?
        get() = activityRef?.get()

}
