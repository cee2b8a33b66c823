/*
 * Builds the SDK's network and core monitor events. wrapMonitor turns a finished RequestItem into
 * a builder that is not sent yet, so the caller can add params and call monitor().
 * monitorException builds and sends its event in one step.
 */
package com.bytedance.im.core.metric;

import android.os.SystemClock;
import android.util.Log;

import com.bytedance.im.core.internal.IMConstants;
import com.bytedance.im.core.internal.queue.RequestItem;
import com.bytedance.im.core.proto.IMCMD;

public final class IMMonitor {

    private IMMonitor() {
    }

    /**
     * The event of one finished request, named after its command, with its outcome and duration;
     * callers add their own params and send it.
     */
    public static IMEventMonitorBuilder wrapMonitor(RequestItem item, boolean success) {
        // An item with no request gives a null cmd, which goes into the params as null and into
        // the name as "null".
        Integer cmd = item.getRequest() == null ? null : item.getRequest().cmd;
        IMCMD imcmd = cmd == null ? null : IMCMD.fromValue(cmd);
        // The name is the IMCMD constant's name in lower case, or the raw number when fromValue
        // returns null. The duration subtracts createTime from the uptime clock, so it only makes
        // sense if createTime was taken from SystemClock.uptimeMillis.
        return IMEventMonitorBuilder.newBuilder()
                .service(IMConstants.SERVICE_NETWORK)
                .name(imcmd == null ? String.valueOf(cmd) : imcmd.name().toLowerCase())
                .putParam(IMConstants.KEY_CMD, cmd)
                .putParam(IMConstants.KEY_SUCCESS, success ? IMConstants.SUCCESS : IMConstants.FAIL)
                .putParam(IMConstants.KEY_DURATION, SystemClock.uptimeMillis() - item.getCreateTime())
                .putParam(IMConstants.KEY_ERROR, item.getCode())
                .putParam("log_id", item.getResponseLogId());
    }

    /**
     * Sends at once. e.toString() gives the class and message, and Log.getStackTraceString gives
     * the full trace, causes included.
     */
    public static void monitorException(Throwable e) {
        IMEventMonitorBuilder.newBuilder()
                .service(IMConstants.SERVICE_CORE)
                .name(IMConstants.NAME_TASK_EXCEPTION)
                .putParam(IMConstants.KEY_ERROR, e.toString())
                .putParam(IMConstants.KEY_ERROR_STACK, Log.getStackTraceString(e))
                .monitor();
    }
}
