/*
 * Checked exception that declares nothing but its serial version id, so it carries no message.
 */
package com.android.et.english.plugins.pay.cjpay.exception;

/**
 * 发起微信支付没有安装
 */

public class TTCJWXUnInstalledException extends Exception {
    private static final long serialVersionUID = 5091118069871535409L;
}
