/*
 * Read-only error snapshot copied from a RequestItem. The private constructor makes from the only
 * way to build one, and each field is read once at that moment.
 */
package com.bytedance.im.core.model;

import com.bytedance.im.core.internal.queue.RequestItem;

public class IMError {

    private int code;
    private int status;
    private String statusMsg;
    private long check;
    private String checkMsg;
    private String logId;

    private IMError() {
    }

    public int getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public long getCheck() {
        return check;
    }

    public String getCheckMsg() {
        return checkMsg;
    }

    public String getLogId() {
        return logId;
    }

    /**
     * statusMsg takes the item's extra info and logId takes its response log id. A null
     * requestItem throws NullPointerException.
     */
    public static IMError from (RequestItem requestItem) {
        IMError error = new IMError();
        error.code = requestItem.getCode();
        error.status = requestItem.getStatus();
        error.statusMsg = requestItem.getExtraInfo();
        error.check = requestItem.getCheckCode();
        error.checkMsg = requestItem.getCheckMsg();
        error.logId = requestItem.getResponseLogId();
        return error;
    }
}
