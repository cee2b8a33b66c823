package com.bytedance.ug.cloud;

/** Logs each action under the SDK's name, failures as errors. */
class LogInterceptor implements Interceptor {
    private final String mTag;

    LogInterceptor(String sdkName) {
        mTag = sdkName;
    }

    @Override
    public void afterEvent(Action action) {
        if (action.result == 0) {
            AcLog.i(mTag, action.toString());
        } else {
            AcLog.e(mTag, action.toString());
        }
    }
}
