/*
 * Treats a touch as a click when the movement on both axes stays strictly below the threshold.
 */
package com.bytedance.article.common.helper

object InteractionHelper {
    fun isClickEvent(clickDownX: Int,clickDownY: Int, clickUpX: Int, clickUpY: Int, criticalValue: Int):Boolean{
        return Math.abs(clickUpX - clickDownX) < criticalValue && Math.abs(clickUpY - clickDownY) < criticalValue
    }
}
