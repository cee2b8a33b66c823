// Stands in for the RTC engine's LogUtil: the engine's log level.
package com.ss.video.rtc.engine.utils;

import com.ss.video.rtc.engine.handler.IRtcEngineEventHandler;

public final class LogUtil {
    private LogUtil() {
    }

    public static void setLogLevel(IRtcEngineEventHandler.RtcLogLevel level) {
    }
}
