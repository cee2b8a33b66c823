/*
 * Pair of sampling periods in milliseconds, used as postDelayed delays for foreground and
 * background polling. It can only be made through its builder, which starts from defaults.
 */
package my.maya.android.sdk.wsmonitor;

public class WsMonitorConfig {
    private int foregroundInterval;
    private int backgroundInterval;



    private WsMonitorConfig(int foregroundInterval, int backgroundInterval) {
        this.foregroundInterval = foregroundInterval;
        this.backgroundInterval = backgroundInterval;
    }

    /**
     * These are package-private; WsPollingMonitor reads them each time it schedules a sample.
     */
    int getForegroundInterval() {
        return foregroundInterval;
    }

    int getBackgroundInterval() {
        return backgroundInterval;
    }

    /**
     * The builder starts at 180000 ms foreground and 420000 ms background. The setters store the
     * value as given, with no range check.
     */
    public static class WsMonitorConfigBuilder {
        /**
         * 缺省时前台状态长轮询取样间隔，3分钟
         */
        private static final int SAMPLE_INTERVAL_FOREGROUND = 3 * 60 * 1000;

        /**
         * 缺省时后台状态长轮询取样间隔，7分钟
         */
        private static final int SAMPLE_INTERVAL_BACKGROUND = 7 * 60 * 1000;

        private int foregroundInterval;
        private int backgroundInterval;

        public WsMonitorConfigBuilder() {
            foregroundInterval = SAMPLE_INTERVAL_FOREGROUND;
            backgroundInterval = SAMPLE_INTERVAL_BACKGROUND;
        }

        /**
         * 设置前台状态长轮询取样间隔
         */
        public WsMonitorConfigBuilder setForegroundInterval(int foregroundInterval) {
            this.foregroundInterval = foregroundInterval;
            return this;
        }

        /**
         * 设置后台状态长轮询取样间隔
         */
        public WsMonitorConfigBuilder setBackgroundInterval(int backgroundInterval) {
            this.backgroundInterval = backgroundInterval;
            return this;
        }

        /**
         * Each build call makes a new config from the builder's current values, so one builder can
         * produce several configs.
         */
        public WsMonitorConfig build() {
            return new WsMonitorConfig(foregroundInterval, backgroundInterval);
        }
    }
}
