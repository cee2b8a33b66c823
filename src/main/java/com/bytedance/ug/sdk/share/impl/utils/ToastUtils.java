/*
 * Shows the SDK's toasts. One is a short text toast on the SDK's application context, and the
 * other is an icon-and-text toast handed to UIUtils with resource ids.
 */
package com.bytedance.ug.sdk.share.impl.utils;

import android.content.Context;
import android.widget.Toast;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;
import com.bytedance.ug.sdk.share.impl.manager.ShareSdkManager;

public class ToastUtils {

    /**
     * Shown only when the share config is in debug mode.
     */
    public static void showDebugToast(String msg) {
        if (ShareConfigManager.getInstance().isDebug()) {
            // The toast uses the context held by ShareSdkManager, not a caller's, so no Activity
            // is needed.
            Toast.makeText(ShareSdkManager.getInstance().getAppContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastWithIcon(ShareContent shareContent, Context context, int iconId, int textId) {
        // Both ids are resource ids, for the icon and the text.
        UIUtils.displayToastWithIcon(context, iconId, textId);
    }
}
