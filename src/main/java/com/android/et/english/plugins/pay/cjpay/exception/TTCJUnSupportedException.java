/*
 * Checked exception with no message, fields or constructors of its own beyond the defaults.
 */
package com.android.et.english.plugins.pay.cjpay.exception;

/**
 * 不受支持
 */

public class TTCJUnSupportedException extends Exception {

    private static final long serialVersionUID = -3470867146782854871L;
}
