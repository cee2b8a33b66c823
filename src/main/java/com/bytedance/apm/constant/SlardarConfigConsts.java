/*
 * Holds the stored config keys and the default sampling and fetch intervals.
 */
package com.bytedance.apm.constant;

public interface SlardarConfigConsts {

    String MONITOR_NET_CONFIG = "monitor_net_config";

    String MONITOR_CONFIG = "monitor_config";

    String MONITOR_NET_CONFIG_ID = "monitor_net_config_id";

    String MONITOR_NET_CONFIG_NAME = "monitor_net_config_name";

    String MONITOR_CONFIG_REFRESH_TIME = "monitor_configure_refresh_time";

    String CONFIG_ID = "id";

    String CONFIG_NAME = "name";

    String CONFIG_DATA = "data";

    long MEM_MONITOR_INTERVAL_SECONDS = 120;

    long CPU_SAMPLE_INTERVAL = 60;

    long CPU_AGGREGATE_INTERVAL = 300;

    /**
     * 1200 seconds is 20 minutes; the minimum below, 600 seconds, is half of that at 10 minutes.
     */
    long FETCH_SETTING_INTERVAL_SECONDS = 1200;

    long MIN_FETCH_SETTING_INTERVAL_SECONDS = 600;
}
