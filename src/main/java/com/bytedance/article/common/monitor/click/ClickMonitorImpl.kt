/*
 * Detects single taps. A down event records the start point. The matching up event then either
 * stamps the current wall-clock time and keeps the up position, or clears all results if the
 * finger moved at least the system touch slop on either axis. The getters return whatever the last
 * up event left, and zero after a reset.
 */
package com.bytedance.article.common.monitor.click

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import kotlin.math.abs

class ClickMonitorImpl(context: Context) : ClickMonitor {

    private var mClickDownPositionX: Int = 0
    private var mClickDownPositionY: Int = 0
    private var mClickTimestamp: Long = 0L
    private var mClickPositionX: Int = 0
    private var mClickPositionY: Int = 0
    /**
     * This is a device-scaled pixel distance; movement below it on both axes still counts as a
     * tap.
     */
    private val mTouchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop

    override fun handleTouchEvent(ev: MotionEvent) {
        // Any other action, including moves and cancels, leaves all state untouched.
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                mClickDownPositionX = ev.x.toInt()
                mClickDownPositionY = ev.y.toInt()
            }
            MotionEvent.ACTION_UP -> {
                mClickPositionX = ev.x.toInt()
                mClickPositionY = ev.y.toInt()
                if (isClickEvent(mClickDownPositionX, mClickDownPositionY, mClickPositionX, mClickPositionY, mTouchSlop)) {
                    mClickTimestamp = System.currentTimeMillis()
                } else {
                    // Only the output fields are cleared; the stored down position stays until the
                    // next down event.
                    resetData()
                }
            }
        }
    }

    private fun isClickEvent(clickDownX: Int, clickDownY: Int, clickUpX: Int, clickUpY: Int, criticalValue: Int): Boolean {
        // The comparison is strict on each axis: with a slop of 8, a 7-pixel drift is a click and
        // an 8-pixel drift is not.
        return abs(clickUpX - clickDownX) < criticalValue && abs(clickUpY - clickDownY) < criticalValue
    }

    override fun getClickTimestamp(): Long {
        return mClickTimestamp
    }

    override fun getClickPositionX(): Int {
        return mClickPositionX
    }

    override fun getClickPositionY(): Int {
        return mClickPositionY
    }

    override fun resetData() {
        mClickTimestamp = 0L
        mClickPositionX = 0
        mClickPositionY = 0
    }
}
