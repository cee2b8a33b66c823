/*
 * Static forwarding point for video logs: messages go to the implementation set by setLoggerImpl
 * and are dropped while none is set.
 */
package com.alvabex.common.videocore.core.videocontroller;

public class VideoLogger {
    public interface IVideoLoggerImpl {
        public void writeVideoLog(String log, boolean v);
    }

    private static IVideoLoggerImpl videoLoggerImpl = null;

    public static void setLoggerImpl(IVideoLoggerImpl impl) {
        videoLoggerImpl = impl;
    }

    /**
     * 将视频播放相关的log输出到已设置的日志实现
     */
    public static void writeVideoLog(String log) {
        // The flag defaults to true.
        writeVideoLog(log, true);
    }

    public static void writeVideoLog(String log, boolean v) {
        if (videoLoggerImpl != null) {
            videoLoggerImpl.writeVideoLog(log, v);
        }
    }
}
