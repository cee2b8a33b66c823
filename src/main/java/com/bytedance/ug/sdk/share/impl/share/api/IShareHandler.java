package com.bytedance.ug.sdk.share.impl.share.api;

import android.content.Intent;

/**
 * Takes the activity result through which a channel's app answers a share.
 */
public interface IShareHandler {
    void handleShareResult(int requestCode, int resultCode, Intent data);
}
