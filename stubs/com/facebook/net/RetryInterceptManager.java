// Stands in for the image library fork's RetryInterceptManager, the retry policy of image
// requests: keeps whether it is open and the connect / read time-outs of each try.
package com.facebook.net;

import java.util.List;

public final class RetryInterceptManager {
    private static final RetryInterceptManager sInstance = new RetryInterceptManager();
    private boolean mOpen;
    private List<Integer> mConnectTimeOuts;
    private List<Integer> mReadTimeOuts;

    public static RetryInterceptManager inst() {
        return sInstance;
    }

    public synchronized void open(List<Integer> connectTimeOuts, List<Integer> readTimeOuts) {
        mOpen = true;
        mConnectTimeOuts = connectTimeOuts;
        mReadTimeOuts = readTimeOuts;
    }

    public synchronized void close() {
        mOpen = false;
    }
}
