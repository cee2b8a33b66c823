/*
 * Names the setting keys that control base upload behaviour, log limits, local monitoring, network
 * hooks and API lists, image sampling, and the CPU, memory, traffic, disk and FPS monitors. Every
 * field is an interface constant, so each is implicitly public static final.
 */
package com.bytedance.apm.constant;

public interface SlardarSettingsConsts {
    String BASE_KEY_ALLOW_LOG_TYPE = "allow_log_type";
    String BASE_KEY_ALLOW_METRIC_TYPE = "allow_metric_type";
    String BASE_KEY_ALLOW_SERVICE_NAME = "allow_service_name";
    String BASE_KEY_LOG_SEND_SWITCH = "log_send_switch";
    String BASE_KEY_LOG_REMVOVE_SWITCH = "log_remvove_switch";
    String BASE_KEY_ONCE_MAX_COUNT = "once_max_count";
    String BASE_KEY_MORE_CHANNEL_STOP_INTERVAL = "more_channel_stop_interval";
    String BASE_KEY_REPORT_HOST_NEW = "report_host_new";
    String BASE_KEY_REPORT_EXCEPTION_HOST = "report_exception_host";
    String BASE_KEY_POLLING_INTERVAL = "polling_interval";
    String BASE_KEY_MAX_RETRY_COUNT = "max_retry_count";
    String BASE_KEY_REPORT_FAIL_BASE_TIME = "report_fail_base_time";
    String BASE_KEY_FETCH_SETTING_INTERVAL = "fetch_setting_interval";
    String BASE_KEY_POLLING_INTERVAL_BACKGROUND = "polling_interval_background";
    String BASE_KEY_MONITOR_ENCRYPT_SWITCH = "monitor_encrypt_switch";

    String LOG_MAX_SIZE_MB = "log_max_size_mb";
    String LOG_RESERVE_DAYS = "log_reserve_days";

    // local monitor configs
    String LOCAL_MONITOR_SWITCH = "local_monitor_switch";
    /**
     * Given in megabytes, going by its name; it sits beside LOCAL_MONITOR_SWITCH above.
     */
    String LOCAL_MONITOR_MIN_FREE_DISK_MB = "local_monitor_min_free_disk_mb";

    String NET_KEY_API_ALLOW_LIST = "api_allow_list";
    String NET_KEY_DISABLE_REPORT_ERROR = "disable_report_error";

    /**
     * hook网络请求
     **/
    String NET_KEY_ENABLE_NET_STATS = "enable_net_stats";
    String NET_KEY_ENABLE_HOOK_NET_SAMPLE = "enable_hook_net_sample";
    String NET_KEY_API_BLACK_LIST = "api_black_list";


    String IMAGE_KEY_IMAGE_SAMPLE_INTERVAL1 = "image_sample_interval";
    String IMAGE_KEY_PIC_SLA_SWITCH = "pic_sla_switch";
    String IMAGE_KEY_IMAGE_ALLOW_LIST = "image_allow_list";

    /**
     * The service strings cpu, memory, traffic and disk equal the matching CommonServiceName
     * types, while each metric string differs from its service string.
     */
    String PERF_CPU_SAMPLE_SERVICE = "cpu";
    String PERF_CPU_SAMPLE_METRIC = "cpu_monitor";
    String PERF_KEY_CPU_MONITOR_INTERVAL = "cpu_monitor_interval";
    String PERF_KEY_CPU_SAMPLE_INTERVAL = "cpu_sample_interval";
    String PERF_KEY_MEM_MONITOR_INTERVAL = "mem_monitor_interval";
    String PERF_MEM_SAMPLE_SERVICE = "memory";
    String PERF_MEM_SAMPLE_METRIC = "mem_monitor";
    String PERF_ENABLE_CLEAR_MEMORY = "enable_clear_memory";
    String PERF_ENABLE_EXCEPTION_TRAFFIC = "enable_exception_traffic";
    String PERF_BACK_MINUTE_LIMIT = "back_minute_limit";
    String PERF_FRONT_MINUTE_LIMIT = "front_minute_limit";
    String PERF_TRAFFIC_SAMPLE_SERVICE = "traffic";
    String PERF_TRAFFIC_SAMPLE_METRIC = "traffic_monitor";
    String PERF_TRAFFIC_MONITOR_WARN_THRESHOLD = "traffic_monitor_warn_threshold";
    String PERF_MOBILE_TRAFFIC_MONITOR_WARN_THRESHOLD = "mobile_traffic_monitor_warn_threshold";
    /**
     * Holds the same string as PERF_TRAFFIC_MONITOR_WARN_THRESHOLD, so both constants name one
     * key. The mobile variant below adds a _mobile suffix and so differs from
     * PERF_MOBILE_TRAFFIC_MONITOR_WARN_THRESHOLD.
     */
    String PERF_UNIVERSAL_VALUE = "traffic_monitor_warn_threshold";
    String PERF_UNIVERSAL_VALUE_MOBILE = "traffic_monitor_warn_threshold_mobile";
    String PERF_DISK_SAMPLE_SERVICE = "disk";
    /**
     * storageUsed is camelCase, unlike the snake_case keys around it.
     */
    String PERF_DISK_SAMPLE_METRIC = "storageUsed";

    String PERF_DISK_KEY_EXCEPTION_SINK = "exception_disk";

    /**
     * Same string as PerfConsts.PERF_DISK_FILE_OUTDATE_INTERVAL; the threshold and count keys
     * below pair by name with the DISK_DEFAULT values in PerfConsts.
     */
    String PERF_DISK_KEY_OUTDATE_INTERVAL = "outdate_interval";

    String PERF_DISK_KEY_FOLDER_SIZE_THRESHOLD = "folder_size_threshold";

    String PERF_DISK_KEY_USED_SIZE_THRESHOLD = "disk_used_size_threshold";

    String PERF_DISK_KEY_MAX_REPORT_COUNT = "max_report_count";

    String PERF_DISK_EXCEPTION_DISK_SWITCH = "exception_disk_switch";

    /**
     * fps also equals PerfConsts.PERF_FPS_MEASURE_KEY and CommonServiceName.MONITOR_TYPE_FPS.
     */
    String PERF_FPS = "fps";
    String PERF_FPS_DROP = "fps_drop";
    String PERF_DROP_FRAME_BLOCK_THRESHOLD_MS = "drop_frame_block_threshold";
    String PERF_DROP_FRAME_REPORT_STACK_SWITCH = "drop_frame_report_stack_switch";
}
