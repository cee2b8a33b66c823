// Stands in for the effect manager's EffectConfiguration: the identity sent with each request,
// the effect folder, the hosts, and the app's network and JSON mapping.
package com.ss.android.ugc.effectmanager;

import android.content.Context;

import com.ss.android.ugc.effectmanager.common.listener.IEffectNetWorker;
import com.ss.android.ugc.effectmanager.common.listener.IJsonConverter;
import com.ss.android.ugc.effectmanager.link.model.host.Host;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EffectConfiguration {
    final Map<String, String> mQuery;
    final File mEffectDir;
    final List<Host> mHosts;
    final IEffectNetWorker mNetWorker;
    final IJsonConverter mJsonConverter;

    EffectConfiguration(Builder builder) {
        mQuery = builder.mQuery;
        mEffectDir = builder.mEffectDir;
        mHosts = builder.mHosts;
        mNetWorker = builder.mNetWorker;
        mJsonConverter = builder.mJsonConverter;
    }

    public static class Builder {
        final Map<String, String> mQuery = new LinkedHashMap<>();
        File mEffectDir;
        List<Host> mHosts = new ArrayList<>();
        IEffectNetWorker mNetWorker;
        IJsonConverter mJsonConverter;

        private Builder put(String key, String value) {
            mQuery.put(key, value == null ? "" : value);
            return this;
        }

        public Builder accessKey(String accessKey) {
            return put("access_key", accessKey);
        }

        public Builder channel(String channel) {
            return put("channel", channel);
        }

        public Builder sdkVersion(String sdkVersion) {
            return put("sdk_version", sdkVersion);
        }

        public Builder appVersion(String appVersion) {
            return put("app_version", appVersion);
        }

        public Builder platform(String platform) {
            return put("platform", platform);
        }

        public Builder deviceType(String deviceType) {
            return put("device_type", deviceType);
        }

        public Builder deviceId(String deviceId) {
            return put("device_id", deviceId);
        }

        public Builder effectDir(File effectDir) {
            mEffectDir = effectDir;
            return this;
        }

        public Builder JsonConverter(IJsonConverter converter) {
            mJsonConverter = converter;
            return this;
        }

        public Builder effectNetWorker(IEffectNetWorker netWorker) {
            mNetWorker = netWorker;
            return this;
        }

        public Builder hosts(List<Host> hosts) {
            mHosts = hosts;
            return this;
        }

        public Builder context(Context context) {
            return this;
        }

        public EffectConfiguration build() {
            return new EffectConfiguration(this);
        }
    }
}
