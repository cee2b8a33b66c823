/*
 * Collects the string keys that serve as field names in report records: timing, metric and status
 * fields, start and scene markers, and the device, app and network fields that follow the
 * default-log note. Interface fields are implicitly public static final, so every entry is a
 * compile-time constant. Callers can name these constants directly or inherit them by implementing
 * the interface.
 */
package com.bytedance.apm.constant;

public interface CommonKey {
    String KEY_END_TIME = "end_time";
    String KEY_START_TIME = "start_time";
    String KEY_CATEGORY = "category";
    String STATUS_START_MODE = "start_mode";
    String KEY_METRIC = "metric";
    String KEY_STATUS = "status";
    String KEY_VALUE = "value";
    String KEY_PROCESS_NAME = "process_name";
    String KEY_SCENE = "scene";
    String STATUS_FIRST = "is_first";
    /**
     * Holds the same string as KEY_SCENE, so both constants name one field.
     */
    String STATUS_SCENE = "scene";
    /**
     * Its string differs from KEY_IS_MAIN_PROCESS, so the two constants address separate fields.
     */
    String STATUS_THREAD = "is_main";
    String KEY_DATA = "data";

    String KEY_EXTRA_STATUS = "extra_status";
    String KEY_EXTRA_VALUES = "extra_values";

    String KEY_DEBUG_VALUES = "debug_values";

    String KEY_IS_MAIN_PROCESS = "is_main_process";
    /**
     * 监控启动sid
     */
    String KEY_START_ID = "sid";

    /**
     * 启动相关的监控的扩展字段内容
     */
    String KEY_HIT_RULES = "hit_rules";

    String KEY_LOG_TYPE = "log_type";
    String KEY_SERVICE = "service";

    /**
     * 默认日志相关信息
     */
    String KEY_PLATFORM = "device_platform";
    String KEY_CHANNEL = "channel";
    String KEY_AID = "aid";
    String KEY_VERSION_CODE = "version_code";
    String KEY_VERSION_NAME = "version_name";
    String KEY_MANIFEST_VERSION_CODE = "manifest_version_code";
    String KEY_OS = "os";
    String KEY_OS_VERSION = "os_version";
    String KEY_OS_API = "os_api";
    String KEY_SESSION_ID = "session_id";
    String KEY_DEVICE_ID = "device_id";
    String KEY_CACHE = "cache";
    String KEY_PACKAGE = "package";
    String KEY_DEVICE_MODEL = "device_model";
    String KEY_DEVICE_BRAND = "device_brand";
    String KEY_DEVICE_MANUFACTURER = "device_manufacturer";
    String KEY_BLOCK_DURATION = "block_duration";

    String KEY_CRASH_TIME = "crash_time";
    String KEY_APP_VERSION = "app_version";
    String KEY_AB_TEST_VERSION = "ab_version";
    String KEY_REGION = "region";
    String KEY_NET_TYPE = "network_type";
    String KEY_NET_TYPE_CODE = "network_type_code";
    String KEY_SEND = "send";
    String KEY_MONITOR_VERSION = "monitor_version";
    String KEY_UPDATE_VERSION_CODE = "update_version_code";
    String KEY_TYPE = "type";
    String KEY_STACK = "stack";
    /**
     * KEY_TIMESTAMP, KEY_START_TIME, KEY_END_TIME and KEY_CRASH_TIME are four distinct keys, and
     * none of them states a unit.
     */
    String KEY_TIMESTAMP = "timestamp";
    String KEY_FRONT = "front";
}
