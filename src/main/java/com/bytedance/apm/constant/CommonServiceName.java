/*
 * Lists the service-name strings for the monitoring kinds, such as temperature, CPU, FPS, traffic,
 * start-up, API and page-load data. Four of them, cpu, memory, disk and traffic, match the sample
 * service keys in SlardarSettingsConsts, and fps matches PerfConsts.PERF_FPS_MEASURE_KEY.
 */
package com.bytedance.apm.constant;

public interface CommonServiceName {
    String MONITOR_TYPE_TEMPERATURE = "temperature";
    String MONITOR_TYPE_BATTERY = "battery";
    String MONITOR_TYPE_MEM = "memory";
    String MONITOR_TYPE_CPU = "cpu";
    String MONITOR_TYPE_DISK = "disk";
    String MONITOR_TYPE_FPS = "fps";
    String MONITOR_TYPE_TRAFFIC = "traffic";
    String MONITOR_SERVICE_TRAFFIC_WARN = "traffic_warn";
    String MONITOR_TYPE_START = "start";
    String MONITOR_TYPE_API_ALL = "api_all";
    String MONITOR_TYPE_API_ERROR = "api_error";
    String MONITOR_TYPE_PAGE_LOAD = "page_load";
    String MONITOR_TYPE_IMAGE = "image_monitor";
    String MONITOR_TYPE_DEBUG_LOG = "debug_log";
    String MONITOR_TYPE_OTHERS = "others";
    String MONITOR_TYPE_SMART_TRAFFIC = "smart_traffic";
}
