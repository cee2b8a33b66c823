// Stands in for the network lib's connectionclass.ConnectionClassManager: rates the bandwidth
// measured over the API requests made through the stand-in Retrofit.
package com.bytedance.frameworks.baselib.network.connectionclass;

public class ConnectionClassManager {
    private static final ConnectionClassManager INSTANCE = new ConnectionClassManager();

    private double mKbps = -1;

    public enum ConnectionQuality { UNKNOWN, POOR, MODERATE, GOOD, EXCELLENT }

    ConnectionClassManager() {
    }

    public static ConnectionClassManager getInstance() {
        return INSTANCE;
    }

    /** A moving average of the throughput of each request (bytes over milliseconds). */
    public synchronized void addBandwidth(long bytes, long timeInMs) {
        if (bytes > 0 && timeInMs > 0) {
            double kbps = bytes * 8.0 / timeInMs;
            mKbps = mKbps < 0 ? kbps : mKbps * 0.95 + kbps * 0.05;
        }
    }

    public synchronized ConnectionQuality getCurrentBandwidthQuality() {
        if (mKbps < 0) {
            return ConnectionQuality.UNKNOWN;
        }
        return mKbps < 150 ? ConnectionQuality.POOR : mKbps < 550 ? ConnectionQuality.MODERATE
                : mKbps < 2000 ? ConnectionQuality.GOOD : ConnectionQuality.EXCELLENT;
    }
}
