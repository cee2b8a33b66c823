/*
 * Shared template for payment sessions. start checks the request and then calls the subclass's
 * sendRequest. Later the subclass calls notifyResult with the provider's raw result, which is
 * passed to the subclass's onPayResult to become a result code for the caller's callback, and then
 * the session is removed from TTCJPayManager. Both a failure to start and a delivered result end
 * the session in the manager.
 */
package com.android.et.english.plugins.pay.cjpay.session;

import android.text.TextUtils;
import android.util.Base64;

import com.android.et.english.plugins.pay.cjpay.exception.TTCJPayException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 支付实现基类
 *
 *
 */
public abstract class TTCJBasePaySession implements TTCJPaySession {

    private static final String PUB_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDOZZ7iAkS3oN970+yDONe5TPhPrLHoNOZOjJjackEtgbptdy4PYGBGdeAUAz75TO7YUGESCM+JbyOz1YzkMfKl2HwYdoePEe8qzfk5CPq6VAhYJjDFA/M+BAZ6gppWTjKnwMcHVK4l2qiepKmsw6bwf/kkLTV9l13r6Iq5U+vrmwIDAQAB";

    protected TTCJPayRequest mRequest;
    private TTCJPayCallback mCallback;

    TTCJBasePaySession(TTCJPayRequest request, TTCJPayCallback callback) {
        this.mRequest = request;
        this.mCallback = callback;
    }

    @Override
    public final void start() throws TTCJPayException {
        // A rejected request, or a TTCJPayException from sendRequest, ends the session first, so
        // the manager no longer holds it as current or maps its prepay id. The exception then
        // reaches the caller.
        try {
            if (!this.validateRequest()) {
                throw new TTCJPayException(1);
            }
            this.sendRequest();
        } catch (TTCJPayException t) {
            TTCJPayManager.inst().endSession(this);
            throw t;
        }
    }

    @Override
    public final void notifyResult(String result) {
        // endSession runs even when there is no callback, so the manager drops the session either
        // way.
        TTCJPayCallback callback = this.mCallback;
        if (callback != null) {
            this.onPayResult(result, callback);
        }
        TTCJPayManager.inst().endSession(this);
    }

    /**
     * 发送请求到第三方
     *
     * @throws TTCJPayException
     */
    protected abstract void sendRequest() throws TTCJPayException;

    /**
     * 发送结果回调
     *
     * @param result
     */
    protected abstract void onPayResult(String result, TTCJPayCallback callback);

    /**
     * A request passes only when it exists and carries a non-empty sign. Fields such as url or
     * orderInfo are not checked here.
     */
    protected boolean validateRequest() {
        if (this.mRequest == null || TextUtils.isEmpty(this.mRequest.sign)) {
            return false;
        }
        return true;
    }

    private boolean verify(String pubKey, String sign, String content) {
        try {
            byte[] keyBytes;
            keyBytes = Base64.decode(pubKey.getBytes("utf-8"), Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);
            java.security.Signature signature = java.security.Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            signature.update(content.getBytes());
            boolean bverify = signature.verify(Base64.decode(sign, Base64.DEFAULT));
            return bverify;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

}
