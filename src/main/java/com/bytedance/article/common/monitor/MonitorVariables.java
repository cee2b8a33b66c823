/*
 * Process-wide static store for app-startup monitoring. It holds timestamps for cold start, hot
 * start, application start and end, and skip clicks. It also holds flags describing what happened
 * during launch, such as an ad shown, skip clicked, dialog shown or main screen started. Other
 * code writes these through the setters and reads them back later in the launch; nothing here is
 * reset automatically except the cold-start timestamp. uploadAppStartTime is the one method with
 * logic: it turns the stored cold-start time into an elapsed duration, reports it once through
 * MonitorToutiao, then clears the timestamp and marks the app as started.
 */
package com.bytedance.article.common.monitor;

public class MonitorVariables {

    private static boolean sHasShowAD;

    private static boolean sIsDirestToMain;

    private static boolean sIsClickSkipToMain;

    private static Object mLock = new Object();
    /**
     * Public as well as behind a setter, so code may write it directly; 0 means no pending
     * cold-start measurement, which uploadAppStartTime relies on.
     */
    public static long sAppStartTime = 0;
    public static long sHotAppStartTime = 0;


    private static long sApplicationEndTime = 0;  //application结束的时间
    private static long sMainApplicationStartTime = 0; //application开始的时间


    private static long sHotStartTime = 0;  //热启动开始时间

    /**
     * Only uploadAppStartTime writes this, setting it to true; there is no setter, so it stays
     * false until a start time has been reported.
     */
    private static boolean sIsAppStart = false;

    private static boolean sIsHotStart = false;
    //是否开启需要接入frescofinish的标志flag
    private static boolean sWaitFresocoInit;

    /**
     * Set to true only by uploadAppStartTime when it takes the first-start branch; nothing in this
     * class sets it back to false.
     */
    private static boolean sIsFirstStart = false;

    private static boolean sStartGoTomainTime = false;

    public static long sClickSkipTime;

    //是否显示弹窗的flag
    private static boolean sIsShowDialog = false;

    private static boolean sIsHasStartMain = false;

    /**
     * Volatile, unlike the other flags, so a value written by one thread is visible to reads from
     * any other thread.
     */
    private static volatile boolean sDelayOneSecond = false;



    //Fresco是否接入的flag
    public static void setWaitFrescoInit() {
        sWaitFresocoInit = true;
    }

    public static boolean getFrescoInit() {
        return sWaitFresocoInit;
    }

    public static void setDelayOneSecond(boolean sDelayOneSecond) {
        MonitorVariables.sDelayOneSecond = sDelayOneSecond;
    }

    public static boolean getDelayOneSecond() {
        return sDelayOneSecond;
    }

    public static boolean getIsShowDialog() {
        return sIsShowDialog;
    }

    public static void setIsShowDialog(boolean isShowDialog) {
        MonitorVariables.sIsShowDialog = isShowDialog;
    }

    public static boolean getIsHasStartMain() {
        return sIsHasStartMain;
    }

    public static void setIsHasStartMain(boolean isHasStartMain) {
        MonitorVariables.sIsHasStartMain = isHasStartMain;
    }

    public static boolean getIsAppStart() {
        return sIsAppStart;
    }

    public static boolean getIsHotStart() {
        return sIsHotStart;
    }

    public static void setIsHotStart(boolean start) {
        sIsHotStart = start;
    }

    public static long getMainApplicationStartTime() {
        return sMainApplicationStartTime;
    }

    public static void setMainApplicationStartTime(long startTime) {
        sMainApplicationStartTime = startTime;
    }

    public static long getHotStartTime() {
        return sHotStartTime;
    }

    public static void setHotStartTime(long sHotStartTime) {
        MonitorVariables.sHotStartTime = sHotStartTime;
    }

    public static boolean issStartGoTomainTime() {
        return sStartGoTomainTime;
    }

    public static void setsStartGoTomainTime(boolean sStartGoTomainTime) {
        MonitorVariables.sStartGoTomainTime = sStartGoTomainTime;
    }

    public static boolean getHasShowAD() {
        return sHasShowAD;
    }

    public static void setHasShowAD(boolean hasShowAD) {
        MonitorVariables.sHasShowAD = hasShowAD;
    }

    /**
     * 直接到main点击跳过
     */
    public static boolean getIsDirestToMain() {
        return sIsDirestToMain;
    }

    /**
     * 跳过击触发时直接到main
     */
    public static void setIsDirestToMain(boolean isDirestToMain) {
        MonitorVariables.sIsDirestToMain = isDirestToMain;
    }

    public static long getAppStartTime() {
        return sAppStartTime;
    }

    public static long getHotAppStartTime() {
        return sHotAppStartTime;
    }

    public static void setIsClickSkipToMain(boolean mIsClickSkipToMain) {
        MonitorVariables.sIsClickSkipToMain = mIsClickSkipToMain;
    }

    public static boolean getIsClickSkipToMain() {
        return sIsClickSkipToMain;
    }

    public static void setHotAppStartTime(long mHotAppStartTime) {
        MonitorVariables.sHotAppStartTime = mHotAppStartTime;
    }

    public static void setAppStartTime(long mAppStartTime) {
        MonitorVariables.sAppStartTime = mAppStartTime;
    }

    public static long getClickSkipTime() {
        return sClickSkipTime;
    }

    public static void setApplicationEndTime(long mApplicationEndTime) {
        MonitorVariables.sApplicationEndTime = mApplicationEndTime;
    }

    public static boolean getIsFirstStart() {
        return sIsFirstStart;
    }

    public static long getApplicationEndTime() {
        return sApplicationEndTime;
    }

    public static void setClickSkipTime(long mClickSkipTime) {
        MonitorVariables.sClickSkipTime = mClickSkipTime;
    }

    /**
     * Reports cold-start duration at most once per recorded start time: with sAppStartTime 1000
     * and the clock at 3500, 2500 ms is sent. It goes under appFirstStartTime when
     * switchADSettingType is 0 or differs from cacheADType, otherwise under appStartTime.
     */
    public static void uploadAppStartTime(int switchADSettingType, int cacheADType) {
        // A start time of 0, whether never set or already reported, skips reporting entirely.
        if (MonitorVariables.getAppStartTime() > 0) {
            if (switchADSettingType == 0 || switchADSettingType != cacheADType) {
                sIsFirstStart = true;
                MonitorToutiao.monitorDirectOnTimer("appFirstStartTime", "duration", System.currentTimeMillis() - MonitorVariables.getAppStartTime());
            } else {
                MonitorToutiao.monitorDirectOnTimer("appStartTime", "duration", System.currentTimeMillis() - MonitorVariables.getAppStartTime());
            }
            // Clearing the timestamp makes later calls no-ops until setAppStartTime records a new
            // start.
            MonitorVariables.setAppStartTime(0);
            MonitorVariables.sIsAppStart = true;
        }

    }
}
