/*
 * Sets up file logging through ALog and hands its log files to two consumers. One is a
 * CloudMessageManager callback that returns the files for a requested time window. The other is
 * Npth's ALog collector, which is enabled only when ALog reports that it initialized successfully.
 * The callback keeps the file list from its latest request in a field, and its result method
 * reports on that list.
 */
package com.android.et.english.help;

import android.content.Context;

import com.bytedance.crash.Npth;
import com.bytedance.crash.alog.DefaultAlogUploadStrategy;
import com.monitor.cloudmessage.CloudMessageManager;
import com.monitor.cloudmessage.callback.IAlogConsumer;
import com.monitor.cloudmessage.entity.ConsumerResult;
import com.ss.android.agilelogger.ALog;
import com.ss.android.agilelogger.ALogConfig;

import java.util.List;

import org.json.JSONObject;

public class ALogHelper {

    /**
     * Caps the log directory at 50 MiB and each file at 2 MiB.
     */
    public static void initALog(Context context) {
        // Alog初始化
        ALog.init(
            new ALogConfig.Builder(context)
                .setMaxDirSize(50 * 1024 * 1024)
                .setPerSize(2 * 1024 * 1024)
                .build());

        // 提供日志的消费逻辑
        CloudMessageManager.setAlogConsumerSafely(new IAlogConsumer() {
            // Kept between calls, so a request with an empty or reversed window returns the list
            // from the previous request, or null if there was none.
            private List<String> alogList;

            @Override
            public List<String> handleAlogData(long startTime, long endTime, JSONObject extraInfo) {
                if (startTime < endTime) {
                    ALog.flush();
                    ALog.forceLogSharding();
                    try {
                        // The flush and shard, then a one-second pause on the calling thread, come
                        // before the file lookup; an interrupt only prints a stack trace and the
                        // lookup still runs.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    alogList = ALog.getALogFiles(startTime, endTime);
                }
                return alogList;
            }

            @Override
            public ConsumerResult getConsumerResult() {
                // Succeeds only when the last request found at least one file; otherwise it
                // reports the failure message.
                boolean alogNotEmpty = alogList != null && alogList.size() > 0;
                return ConsumerResult.build(alogNotEmpty, alogNotEmpty ? "" : "alog file not get", null);
            }
        });

        // 把alog目录交给Npth收集
        if (ALog.isInitSuccess()) {
            Npth.enableALogCollector(ALog.sConfig.getLogDirPath(),
                () -> {
                    // Run by the collector to push buffered entries to disk and start a new shard.
                    ALog.flush();
                    ALog.forceLogSharding();
                },
                new DefaultAlogUploadStrategy());
        }
    }
}
