/*
 * Gathers the thresholds, intervals and report key names for the disk, FPS, CPU, memory, traffic
 * and GC monitors. Numeric defaults carry their unit in their names, and the key strings become
 * the field names of the reported measures.
 */
package com.bytedance.apm.constant;

public interface PerfConsts {

    /**
     * 24 * 60 * 60 * 1000L is 86,400,000 ms, which is one day; the L suffix on the last factor
     * makes the product a long.
     */
    long DISK_CHECK_INTERVAL_MS = 24 * 60 * 60 * 1000L;

    /**
     * Same string as SlardarSettingsConsts.PERF_DISK_KEY_OUTDATE_INTERVAL, so both constants name
     * one key.
     */
    String PERF_DISK_FILE_OUTDATE_INTERVAL = "outdate_interval";

    /**
     * Default file age limit of 30 days; the next two defaults set 500 MB for both the folder size
     * threshold and the used size threshold.
     */
    long DISK_DEFAULT_OUTDATE_THRESHOLD_DAYS = 30L;

    long DISK_DEFAULT_FOLDER_SIZE_THRESHOLD_MB = 500L;

    long DISK_DEFAULT_USED_SIZE_THRESHOLD_MB = 500L;

    int DISK_DEFAULT_MAX_REPORT_COUNT = 20;

    int DISK_DEFAULT_OUTDATE_FILESIZE_MIN_KB = 100;

    String PERF_DISK_TOP_USAGE = "top_usage";

    String PERF_DISK_OUTDATED_FILES = "outdated_files";

    String PERF_DISK_EXCEPTION_FOLDERS = "exception_folders";

    String PERF_DISK_FILE_NUM = "num";

    String PERF_DISK_FILE_SIZE = "size";

    String PERF_DISK_FILE_NAME = "name";

    /**
     * 上一次checkDisk的时间数组key
     **/
    String DISK_SP_KEY_CHECK_TIME = "check_disk_last_time";

    String PERF_FPS_MEASURE_KEY = "fps";

    String PERF_FPS_DIMENSIONS_SCENE_KEY = "scene";

    /**
     * total, rom_free, data and cache are the disk figure keys; data and cache match
     * CommonKey.KEY_DATA and CommonKey.KEY_CACHE.
     */
    String PERF_DISK_TOTAL = "total";

    String PERF_DISK_ROM_FREE = "rom_free";

    String PERF_DISK_DATA = "data";

    String PERF_DISK_CACHE = "cache";

    /**
     * One millisecond is 1,000,000 ns, so 16 ms becomes 16,000,000 ns. With an int operand the
     * product overflows above 2,147 ms, so multiply by a long.
     */
    int TIME_MILLIS_TO_NANO = 1000000;

    /**
     * 2500 ms is 2.5 seconds.
     */
    long DEFAULT_BLOCK_INTERVAL_MS = 2500;

    String NET_STATS_MOBILE_DAY = "net_stats_mobile_day";

    String NET_STATS_TOTAL_DAY = "net_stats_total_day";

    String NET_STATS_WIFI_DAY = "net_stats_wifi_day";

    String PERF_CPU_APP_USAGE_RATE = "app_usage_rate";

    String PERF_CPU_APP_MAX_USAGE_RATE = "app_max_usage_rate";

    String PERF_MEM_DALVIK_PSS_FOREGROUND = "dalvik_pss_foreground";

    String PERF_MEM_DALVIK_PSS_BACKGROUND = "dalvik_pss_background";

    /**
     * Each PSS measure (dalvik, native, total) has a foreground key, a background key and a
     * used-rate key for each of the two.
     */
    String PERF_MEM_DALVIK_PSS_FOREGROUND_USED_RATE = "dalvik_pss_foreground_used_rate";

    String PERF_MEM_DALVIK_PSS_BACKGROUND_USED_RATE = "dalvik_pss_background_used_rate";

    String PERF_MEM_NATIVE_PSS_FOREGROUND = "native_pss_foreground";

    String PERF_MEM_NATIVE_PSS_BACKGROUND = "native_pss_background";

    String PERF_MEM_NATIVE_PSS_FOREGROUND_USED_RATE = "native_pss_foreground_used_rate";

    String PERF_MEM_NATIVE_PSS_BACKGROUND_USED_RATE = "native_pss_background_used_rate";

    String PERF_MEM_TOTAL_PSS_FOREGROUND = "total_pss_foreground";

    String PERF_MEM_TOTAL_PSS_BACKGROUND = "total_pss_background";

    String PERF_MEM_TOTAL_PSS_FOREGROUND_USED_RATE = "total_pss_foreground_used_rate";

    String PERF_MEM_TOTAL_PSS_BACKGROUND_USED_RATE = "total_pss_background_used_rate";

    String PERF_CATON_INTERVAL = "caton_interval";

    String PERF_TRAFFIC_WIFI_TRAFFIC_FOREGROUND = "wifi_traffic_foreground";

    String PERF_TRAFFIC_WIFI_TRAFFIC_BACKGROUND = "wifi_traffic_background";

    String PERF_TRAFFIC_MOBILE_TRAFFIC_FOREGROUND = "mobile_traffic_foreground";

    String PERF_TRAFFIC_MOBILE_TRAFFIC_BACKGROUND = "mobile_traffic_background";

    String KEY_GC_TIME = "gc_time";

    String KEY_GC_COUNT = "gc_count";

    String KEY_BLOCK_GC_TIME = "block_gc_time";

    String KEY_BLOCK_GC_COUNT = "block_gc_count";

    String KEY_REACH_TOP = "reach_top";

    /**
     * The dotted art.gc names are separate from the snake_case gc keys above and pair with them
     * one to one by name.
     */
    String ART_GC_GC_TIME = "art.gc.gc-time";

    String ART_GC_GC_COUNT = "art.gc.gc-count";

    String ART_GC_BLOCKING_GC_COUNT = "art.gc.blocking-gc-count";

    String ART_GC_BLOCKING_GC_TIME = "art.gc.blocking-gc-time";

    float DEFAULT_DEVICE_REFRESH_RATE = 16.666668F;
}
