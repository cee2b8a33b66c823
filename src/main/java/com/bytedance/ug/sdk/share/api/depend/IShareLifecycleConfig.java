package com.bytedance.ug.sdk.share.api.depend;

import android.app.Activity;

/**
 * Tells the SDK which activity is on top, in place of the tracking that ShareSdk.register sets up.
 */
public interface IShareLifecycleConfig {
    Activity getTopActivity();
}
