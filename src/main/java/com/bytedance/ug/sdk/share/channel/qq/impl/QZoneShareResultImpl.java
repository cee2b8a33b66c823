/*
 * Forwards each activity result to the Tencent SDK's onActivityResultData without a listener of
 * its own, exactly as the QQ handler does.
 */
package com.bytedance.ug.sdk.share.channel.qq.impl;

import android.content.Intent;

import com.bytedance.ug.sdk.share.impl.share.api.IShareHandler;
import com.tencent.tauth.Tencent;

public class QZoneShareResultImpl implements IShareHandler {
    @Override
    public void handleShareResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
    }
}
