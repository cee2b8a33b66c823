/*
 * Carries the WeChat login round trip. registerApp creates the static API handle. wxLogin sends an
 * auth request and sets waitingWxLogin. WeChat then starts this activity, which passes the intent
 * to the API and finishes at once. The API calls onResp, which clears the flag and hands either an
 * auth code or an error message to LoginPlugin.wxLoginMethodResult. registerApp has to run before
 * wxLogin or any launch of this activity, because only isWXInstalled checks mWxApi for null.
 */
package com.android.et.english.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.et.english.plugins.login.LoginPlugin;
import com.bytedance.ug.sdk.share.channel.wechat.view.BaseWXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends BaseWXEntryActivity implements IWXAPIEventHandler {

    private static final String WX_APP_ID = "YOUR_WX_APP_ID"; // 微信的appID写在这里


    /** 微信登录需要的WXAPIFactory */
    private static IWXAPI mWxApi;
    /**
     * 等待微信授权的标志，延后处理login的返回值；<br/>
     * 微信登录时应该设为true,授权后或失败时应设置为false;<br/>
     * */
    public static boolean waitingWxLogin;


    public static void registerApp(Context context) {
        mWxApi = WXAPIFactory.createWXAPI(context,
                WX_APP_ID, false);
        mWxApi.registerApp(WX_APP_ID);
    }

    public static boolean isWXInstalled() {
        // Before registerApp has run, this reports that WeChat is not installed instead of
        // throwing.
        if (mWxApi == null) {
            return false;
        }
        return mWxApi.isWXAppInstalled();
    }

    public static void wxLogin() {
        // If WeChat is missing, this returns without setting the flag and without sending any
        // result to Dart.
        if (!mWxApi.isWXAppInstalled()) {
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login";
        mWxApi.sendReq(req);
        waitingWxLogin = true;

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWxApi.handleIntent(this.getIntent(), this);
        // The activity has no UI of its own, so it closes as soon as the response has been
        // dispatched.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mWxApi.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        super.onResp(baseResp);
        waitingWxLogin =false;
        Map<String, Object> value = new HashMap<>();
        // Any other errCode leaves the map empty, so Dart receives {}. The same happens for an
        // ERR_OK response that is not a SendAuth.Resp.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                value.put("errorMsg", "微信授权失败");
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (baseResp instanceof SendAuth.Resp) {
                    value.put("code", ((SendAuth.Resp) baseResp).code);
                }
                break;
        }
        // A reply is only sent if LoginPlugin has a pending result.
        if (LoginPlugin.wxLoginMethodResult != null) {
            LoginPlugin.wxLoginMethodResult.success(value);
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }
}
