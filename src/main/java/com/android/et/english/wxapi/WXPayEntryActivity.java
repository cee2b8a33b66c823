/*
 * Receives WeChat Pay callbacks and routes them to the cashier session. handleIntent passes the
 * incoming intent to the IWXAPI of the current session, but only if that session is a
 * TTCJWXPaySession. The API then calls onResp, which hands the response to handleResp. For a pay
 * response, handleResp finds the session by prepay id, reports the error code as text and, if the
 * session asks for it, reopens a third-party app from a stored intent URI. The activity finishes
 * right after each intent.
 */
package com.android.et.english.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.et.english.plugins.pay.cjpay.session.TTCJPayManager;
import com.android.et.english.plugins.pay.cjpay.session.TTCJPaySession;
import com.android.et.english.plugins.pay.cjpay.session.TTCJWXPaySession;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(this.getIntent());
        this.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        this.finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        handleResp(resp);
    }

    public void handleIntent(Intent intent) {
        TTCJPaySession session = TTCJPayManager.inst().currentSession();
        // If the current session is not a WeChat session, the intent is dropped and onResp is
        // never called.
        if (session != null && session instanceof TTCJWXPaySession) {
            IWXAPI api = ((TTCJWXPaySession) session).getApi();
            if (api != null) {
                api.handleIntent(intent, this);
            }
        }
    }

    public void handleResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The current session is only used as a fallback. For a PayResp it is replaced by the
            // lookup by prepayId, which can return null even when a current session exists.
            TTCJPaySession session = TTCJPayManager.inst().currentSession();
            if (resp instanceof PayResp) {
                PayResp payResp = (PayResp) resp;
                session = TTCJPayManager.inst().getWxSession(payResp.prepayId);
            }

            if (session != null) {
                // 使用errCode确定成功或者失败
                session.notifyResult(String.valueOf(resp.errCode));
                if (session instanceof TTCJWXPaySession) {
                    TTCJWXPaySession wxPaySession = (TTCJWXPaySession)session;
                    if (wxPaySession.getNeedBackToThirdApp()) {
                        try {
                            // Any failure here, such as an unparsable intent URI or no app to
                            // handle it, is caught and ignored, so the pay result above has
                            // already been delivered.
                            String taskIntent = wxPaySession.getThirdAppTaskIntent();
                            if (!TextUtils.isEmpty(taskIntent)) {
                                Intent intent = Intent.parseUri(taskIntent, 1);
                                // Starts the target in its own task instead of on top of this
                                // activity, which is finishing.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
    }
}
