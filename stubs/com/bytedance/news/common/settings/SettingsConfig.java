// Stands in for the settings framework's SettingsConfig: the context that settings storage opens
// its preferences with, and the service that would fetch settings from a server.
package com.bytedance.news.common.settings;

import android.content.Context;

import com.bytedance.news.common.settings.api.RequestService;

public final class SettingsConfig {
    private final Context mContext;
    private final RequestService mRequestService;

    private SettingsConfig(Builder builder) {
        mContext = builder.mContext;
        mRequestService = builder.mRequestService;
    }

    public Context getContext() {
        return mContext;
    }

    public static final class Builder {
        private Context mContext;
        private RequestService mRequestService;

        public Builder context(Context context) {
            mContext = context;
            return this;
        }

        public Builder requestService(RequestService requestService) {
            mRequestService = requestService;
            return this;
        }

        public SettingsConfig build() {
            return new SettingsConfig(this);
        }
    }
}
