// Stands in for the APM SDK's ApmStartConfig: the app's identity for the monitor server, an
// analytics upload service that is not rebuilt. The builder only keeps the values.
package com.bytedance.apm.config;

import com.bytedance.apm.core.IDynamicParams;
import com.monitor.cloudmessage.CloudMessageWidget;

public final class ApmStartConfig {
    private int mAid;
    private String mDeviceId;
    private String mAppVersion;
    private String mChannel;
    private CloudMessageWidget mWidget;
    private IDynamicParams mDynamicParams;

    private ApmStartConfig() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final ApmStartConfig mConfig = new ApmStartConfig();

        public Builder aid(int aid) {
            mConfig.mAid = aid;
            return this;
        }

        public Builder deviceId(String deviceId) {
            mConfig.mDeviceId = deviceId;
            return this;
        }

        public Builder appVersion(String appVersion) {
            mConfig.mAppVersion = appVersion;
            return this;
        }

        public Builder channel(String channel) {
            mConfig.mChannel = channel;
            return this;
        }

        public Builder widget(CloudMessageWidget widget) {
            mConfig.mWidget = widget;
            return this;
        }

        public Builder dynamicParams(IDynamicParams dynamicParams) {
            mConfig.mDynamicParams = dynamicParams;
            return this;
        }

        public ApmStartConfig build() {
            return mConfig;
        }
    }
}
