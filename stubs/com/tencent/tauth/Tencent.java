// Stands in for the QQ open SDK's Tencent, which no registry serves. It asks the package manager
// whether QQ is installed, hands a share to QQ's app for an activity result, and passes the result
// that comes back through onActivityResultData to the listener of that share (done, or cancelled).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;
    /** The listener of the share that waits for QQ's answer. */
    private static IUiListener sPendingListener;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QZONE_SHARE);
    }

    private void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).putExtras(params)
                .putExtra("appid", mAppId);
        try {
            activity.startActivityForResult(intent, requestCode);
            sPendingListener = listener;
        } catch (RuntimeException e) {
            listener.onError(new UiError(-6, "QQ can't be started", e.toString()));
        }
    }

    /**
     * Answers whether the result was a QQ share's; listener, or else the waiting share's, hears it.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        IUiListener target = listener != null ? listener : sPendingListener;
        if ((requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) || target == null) {
            return false;
        }
        sPendingListener = null;
        if (resultCode == Activity.RESULT_OK) {
            target.onComplete(data != null ? data.toUri(0) : "");
        } else {
            target.onCancel();
        }
        return true;
    }
}
