package com.bytedance.ug.sdk.share.impl.ui.recognize;

import android.app.Activity;

import com.bytedance.ug.sdk.share.api.entity.TokenInfoBean;
import com.bytedance.ug.sdk.share.api.ui.IRecognizeTokenDialog;
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;

/**
 * Shows a recognised token in the dialog given; opening it opens the token's page through the
 * host's page opener.
 */
public class RecognizeTokenDialogProxy {
    private final Activity mActivity;
    private final TokenInfoBean mTokenInfo;
    private final IRecognizeTokenDialog mDialog;

    public RecognizeTokenDialogProxy(Activity activity, TokenInfoBean tokenInfo, IRecognizeTokenDialog dialog) {
        mActivity = activity;
        mTokenInfo = tokenInfo;
        mDialog = dialog;
    }

    public void show() {
        mDialog.show(mTokenInfo, () -> ShareConfigManager.getInstance().openPage(mActivity, mTokenInfo.getOpenUrl()));
    }
}
