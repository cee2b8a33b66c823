/*
 * Feeds touch events in and exposes the time and position of the last detected click.
 */
package com.bytedance.article.common.monitor.click

import android.view.MotionEvent

interface ClickMonitor {
    fun handleTouchEvent(ev: MotionEvent)
    fun getClickTimestamp(): Long
    fun getClickPositionX(): Int
    fun getClickPositionY(): Int
    fun resetData()
}
