// Stands in for the push SDK's Configuration: what the app hands the push service.
package com.bytedance.push;

import android.app.Application;

import com.bytedance.push.interfaze.IEventSender;
import com.bytedance.push.interfaze.OnPushClickListener;

public class Configuration {
    final Application application;
    final OnPushClickListener clickListener;

    private Configuration(Builder builder) {
        application = builder.application;
        clickListener = builder.clickListener;
    }

    public static class Builder {
        private final Application application;
        private OnPushClickListener clickListener;

        /**
         * The AppInfo passed here is dropped, and withDebug, isI18n and withPushEventCallback
         * below return the builder without keeping their values, so a built Configuration in this
         * stub carries only the application and the click listener, whereas the push SDK's builder
         * passes these settings on to the push service.
         */
        public Builder(Application application, AppInfo appInfo) {
            this.application = application;
        }

        public Builder withDebug(boolean debug) {
            return this;
        }

        public Builder isI18n(boolean i18n) {
            return this;
        }

        public Builder withPushClickListener(OnPushClickListener listener) {
            clickListener = listener;
            return this;
        }

        public Builder withPushEventCallback(IEventSender eventSender) {
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
