package com.bytedance.ug.sdk.share.channel.wechat.view;

import android.app.Activity;

import com.bytedance.ug.sdk.share.api.entity.ShareResult;
import com.bytedance.ug.sdk.share.impl.manager.ShareSdkManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * Base of the app's WXEntryActivity, through which WeChat answers: the answer to a share goes to
 * ShareSdkManager's event callback (10000 done, 10001 cancel, 10002 error).
 */
public class BaseWXEntryActivity extends Activity {

    public void onResp(BaseResp resp) {
        if (!(resp instanceof SendMessageToWX.Resp)) {
            return;
        }
        int code = resp.errCode == BaseResp.ErrCode.ERR_OK ? 10000
                : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? 10001 : 10002;
        ShareResult shareResult = new ShareResult(code, ShareSdkManager.getInstance().getCurrentShareChannelType());
        shareResult.detailErrorCode = resp.errCode;
        shareResult.errorMsg = resp.errStr;
        ShareSdkManager.getInstance().notifyShareResult(shareResult);
    }
}
