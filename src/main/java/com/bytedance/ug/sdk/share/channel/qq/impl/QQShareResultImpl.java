/*
 * Hands each activity result to the Tencent SDK's onActivityResultData with a null listener,
 * leaving delivery to the SDK.
 */
package com.bytedance.ug.sdk.share.channel.qq.impl;

import android.content.Intent;

import com.bytedance.ug.sdk.share.impl.share.api.IShareHandler;
import com.tencent.tauth.Tencent;

public class QQShareResultImpl implements IShareHandler {
    @Override
    public void handleShareResult(int requestCode, int resultCode, Intent intent) {
        Tencent.onActivityResultData(requestCode, resultCode, intent, null);
    }
}
