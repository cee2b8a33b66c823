/*
 * Supplies an event name through getEventName, with constants for the detail, answer-detail and
 * post-detail names.
 */
package com.bytedance.article.common.pinterface.detail;

public interface ILogEventContext {
    String EVENT_NAME_DETAIL = "detail";
    String EVENT_NAME_WENDA_DETAIL = "answer_detail";
    String EVENT_NAME_POST_DETAIL = "post_detail";
    String getEventName();
}
