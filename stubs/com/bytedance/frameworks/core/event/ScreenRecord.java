// Stands in for the event framework's core.event.ScreenRecord: the name of a tracked screen.
package com.bytedance.frameworks.core.event;

public class ScreenRecord {
    final String screenName;

    ScreenRecord(String screenName) {
        this.screenName = screenName;
    }

    public static class Builder {
        private String mScreenName;

        public Builder setScreenName(String screenName) {
            mScreenName = screenName;
            return this;
        }

        public ScreenRecord build() {
            return new ScreenRecord(mScreenName);
        }
    }
}
