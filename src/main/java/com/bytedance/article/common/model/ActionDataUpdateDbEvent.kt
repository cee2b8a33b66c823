/*
 * Carries a group id to the message bus and flags whether it was deleted or just updated.
 */
package com.bytedance.article.common.model

class ActionDataUpdateDbEvent(val id: Long, val delete: Boolean)
