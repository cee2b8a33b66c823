/*
 * Holds the exception type strings for lag records and the event-type key.
 */
package com.bytedance.apm.constant;

public interface ExceptionConsts {
    String EXCEPTION_TYPE_EVIL_METHOD = "lag_drop_frame";
    String EXCEPTION_TYPE_LAG = "lag";
    /**
     * 卡顿顿动态分析事件类型字段
     */
    String KEY_EVENT_TYPE = "event_type";
}
