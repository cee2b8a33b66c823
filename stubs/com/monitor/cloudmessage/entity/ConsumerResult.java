// Stands in for the cloud-message SDK's ConsumerResult: the outcome of a command from the monitor
// server (an upload service that is not rebuilt), kept as given.
package com.monitor.cloudmessage.entity;

import java.util.Map;

public final class ConsumerResult {
    private final boolean mSuccess;
    private final String mErrorMsg;
    private final Map<String, String> mParams;

    private ConsumerResult(boolean success, String errorMsg, Map<String, String> params) {
        mSuccess = success;
        mErrorMsg = errorMsg;
        mParams = params;
    }

    public static ConsumerResult build(boolean success, String errorMsg, Map<String, String> params) {
        return new ConsumerResult(success, errorMsg, params);
    }
}
