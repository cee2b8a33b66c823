/*
 * Defines the log_type strings that classify records, from block and drop-frame stack logs to
 * performance, service, common and UI-action logs.
 */
package com.bytedance.apm.constant;

public interface LogTypeName {
    String MONITOR_TYPE_BLOCK = "block_monitor";
    /**
     * 用户点击操作
     */
    String MONITOR_LOG_TYPE_UI_ACTION = "ui_action";
    String MONITOR_LOG_TYPE_PERFORMANCE = "performance_monitor";
    String MONITOR_LOG_TYPE_SERVICE_MONITOR = "service_monitor";
    String MONITOR_LOG_TYPE_COMMON_LOG = "common_log";

    /**
     * 卡顿日志补传
     */
    String MONITOR_TYPE_OLD_BLOCK = "caton_monitor";

    /**
     * 丢帧堆栈
     */
    String MONITOR_TYPE_DROP_FRAME_STACK= "drop_frame_stack";

    String MEMORY_OBJECT_MONITOR = "memory_object_monitor";
}
