/*
 * Holds upload tuning values and the server addresses for three regions. These cover batch and
 * interval limits, retry settings, stop intervals, and URL lists for fetching settings, reporting
 * normal logs and uploading exceptions. Each URL string joins a domain with a path. The lists are
 * filled once in the static block and are ordinary mutable ArrayList instances shared through
 * public static references.
 */
package com.bytedance.apm.constant;

import java.util.ArrayList;
import java.util.List;

public class ReportConsts {

    /**
     * 上报内容的阈值
     */
    public static final int REPORT_COUNT = 100;

    /**
     * 上报的时间间隔
     */
    public static final int REPORT_INTERVAL_SECONDS = 2*60;

    /**
     * 上报失败后的基准等待时间
     */
    public static final int REPORT_FAIL_BASE_TIME_SECONDS = 15;

    /**
     * 上报失败的重试次数
     */
    public static final int REPORT_FAIL_REPEAT_COUNT = 4;

    /**
     * Caps a single upload at 400 records, four times REPORT_COUNT.
     */
    public static final int MAX_COUNT_UPLOAD_SINGLE_TIME = 400;

    public static final int IS_LOG_SEND_SWITCH = 1;

    public static final boolean REMOVE_LOG_SWITCH = false;

    /**
     * 30 * 60 * 1000L is 1,800,000 ms, or 30 minutes; the next two work out to 300,000 ms (5
     * minutes) and 900,000 ms (15 minutes).
     */
    public static final long LAST_STOP_INTERVAL = 30 * 60 * 1000L;

    public static final long SECOND_STOP_INTERVAL = 5 * 60 * 1000L;

    public static final long THIRD_STOP_INTERVAL = 15 * 60 * 1000L;

    /**
     * Given in seconds, unlike the millisecond intervals above: 600 s is 10 minutes.
     */
    public static final long STOP_MORE_CHANNEL_INTERVAL_SECONDS = 600L;

    /**
     * This list is created at its declaration, so it already exists when the static block adds to
     * it. The other lists are blank finals, and the static block must assign each of them exactly
     * once or the class does not compile.
     */
    public static final List<String> MAINLAND_FETCH_SETTING_LIST = new ArrayList<>();

    public static final List<String> AMERICA_FETCH_SETTING_URL_LIST;

    public static final List<String> SNG_FETCH_SETTING_URL_LIST;

    public static final List<String> MAINLAND_REPORT_URL_LIST ;

    public static final List<String> AMERICA_NORMAL_LOG_REPORT_URL_LIST;

    public static final List<String> SNG_NORMAL_LOG_REPORT_URL_LIST;

    public static final List<String> MAINLAND_EXCEPTION_UPLOAD_URL_LIST;

    public static final List<String> AMERICA_EXCEPTION_UPLOAD_URL_LIST;

    public static final List<String> SNG_EXCEPTION_UPLOAD_URL_LIST;

    /**
     * This prefix is joined with a host and COLLECT_PATH in the static block to build the second
     * mainland report URL.
     */
    public static final String HTTPS = "https://";

    public static final String MAINLAND_NORMAL_DOMAIN = "http://report-cn.example";
    public static final String MAINLAND_SETTING_DOMAIN1 = "http://settings-cn.example";
    public static final String MAINLAND_EXCEPTION_DOMAIN = "http://exception-cn.example";
    public static final String AMERICA_DOMAIN_1 = "https://report-us1.example";
    public static final String AMERICA_DOMAIN_2 = "https://report-us2.example";
    public static final String SINGAPORE_DOMAIN_1 = "https://report-sg1.example";
    public static final String SINGAPORE_DOMAIN_2 = "https://report-sg2.example";

    /**
     * HTTPS forms of the three mainland domains above; the default upload URLs and the first two
     * settings URLs are built from them.
     */
    public static final String MAINLAND_SETTING_DOMAIN1_HTTPS = "https://settings-cn.example";
    public static final String MAINLAND_NORMAL_DOMAIN_HTTPS = "https://report-cn.example";
    public static final String MAINLAND_EXCEPTION_DOMAIN_HTTPS = "https://exception-cn.example";

    public static final String SETTING_PATH = "/monitor/appmonitor/v2/settings";
    /**
     * Unlike the other paths this one ends with a slash, so every report URL built from it ends
     * with one too.
     */
    public static final String COLLECT_PATH = "/monitor/collect/";
    public static final String FILE_COLLECT_PATH = "/monitor/collect/c/logcollect";
    public static final String EXCEPTION_PATH = "/monitor/collect/c/exception";


    /**
     * 海外日志上传url
     */
    public static final String AMERICAN_FILE_UPLOAD_URL = AMERICA_DOMAIN_1 + FILE_COLLECT_PATH;

    /**
     * Mainland file upload address: the HTTPS report domain followed by FILE_COLLECT_PATH.
     */
    public static final String DEFAULT_FILE_UPLOAD_URL = MAINLAND_NORMAL_DOMAIN_HTTPS + FILE_COLLECT_PATH;

    public static final String DEFAULT_EXCEPTION_UPLOAD_URL = MAINLAND_EXCEPTION_DOMAIN_HTTPS + EXCEPTION_PATH;

    static {
        // Stores four settings URLs in this order: the HTTPS report and settings domains first,
        // then their plain-HTTP forms.
        MAINLAND_FETCH_SETTING_LIST.add(MAINLAND_NORMAL_DOMAIN_HTTPS + SETTING_PATH);
        MAINLAND_FETCH_SETTING_LIST.add(MAINLAND_SETTING_DOMAIN1_HTTPS + SETTING_PATH);
        MAINLAND_FETCH_SETTING_LIST.add(MAINLAND_NORMAL_DOMAIN + SETTING_PATH);
        MAINLAND_FETCH_SETTING_LIST.add(MAINLAND_SETTING_DOMAIN1 + SETTING_PATH);

        // America and Singapore each get two settings URLs, domain 1 then domain 2; their report
        // and exception lists below follow the same pattern.
        AMERICA_FETCH_SETTING_URL_LIST = new ArrayList<>();
        AMERICA_FETCH_SETTING_URL_LIST.add(AMERICA_DOMAIN_1 + SETTING_PATH);
        AMERICA_FETCH_SETTING_URL_LIST.add(AMERICA_DOMAIN_2 + SETTING_PATH);

        SNG_FETCH_SETTING_URL_LIST = new ArrayList<>();
        SNG_FETCH_SETTING_URL_LIST.add(SINGAPORE_DOMAIN_1 + SETTING_PATH);
        SNG_FETCH_SETTING_URL_LIST.add(SINGAPORE_DOMAIN_2 + SETTING_PATH);

        MAINLAND_REPORT_URL_LIST = new ArrayList<>();
        MAINLAND_REPORT_URL_LIST.add(MAINLAND_NORMAL_DOMAIN_HTTPS + COLLECT_PATH);
        MAINLAND_REPORT_URL_LIST.add(HTTPS + "report-cn2.example" + COLLECT_PATH);

        AMERICA_NORMAL_LOG_REPORT_URL_LIST = new ArrayList<>();
        AMERICA_NORMAL_LOG_REPORT_URL_LIST.add(AMERICA_DOMAIN_1 + COLLECT_PATH);
        AMERICA_NORMAL_LOG_REPORT_URL_LIST.add(AMERICA_DOMAIN_2 + COLLECT_PATH);

        SNG_NORMAL_LOG_REPORT_URL_LIST = new ArrayList<>();
        SNG_NORMAL_LOG_REPORT_URL_LIST.add(SINGAPORE_DOMAIN_1 +  COLLECT_PATH);
        SNG_NORMAL_LOG_REPORT_URL_LIST.add(SINGAPORE_DOMAIN_2 + COLLECT_PATH);

        MAINLAND_EXCEPTION_UPLOAD_URL_LIST = new ArrayList<>();
        MAINLAND_EXCEPTION_UPLOAD_URL_LIST.add(MAINLAND_EXCEPTION_DOMAIN_HTTPS + EXCEPTION_PATH);
        MAINLAND_EXCEPTION_UPLOAD_URL_LIST.add(MAINLAND_EXCEPTION_DOMAIN_HTTPS + EXCEPTION_PATH);

        AMERICA_EXCEPTION_UPLOAD_URL_LIST = new ArrayList<>();
        AMERICA_EXCEPTION_UPLOAD_URL_LIST.add(AMERICA_DOMAIN_1 + EXCEPTION_PATH);
        AMERICA_EXCEPTION_UPLOAD_URL_LIST.add(AMERICA_DOMAIN_2 + EXCEPTION_PATH);

        SNG_EXCEPTION_UPLOAD_URL_LIST = new ArrayList<>();
        SNG_EXCEPTION_UPLOAD_URL_LIST.add(SINGAPORE_DOMAIN_1 + EXCEPTION_PATH);
        SNG_EXCEPTION_UPLOAD_URL_LIST.add(SINGAPORE_DOMAIN_2 + EXCEPTION_PATH);
    }


}
