package com.bytedance.sso.lark;

import android.app.Activity;

import androidx.annotation.NonNull;

public abstract class BaseSSOCallback {

    /**
     * 当获取到用户信息时会以 bytedance://sso user:{user_name} 形式回调，
     * 在手动实现 BaseSSOCallback 时，可以通过如下逻辑取得合法的user_name
     * <pre class="prettyprint">
     *     int sp = message.lastIndexOf(":") + 1;
     *     String userName = message.substring(sp).trim();
     * </pre>
     */
    public void onUserInfoAcquired(@NonNull String userName) {
    }

    /**
     * 仅当 finishSSOActivityAfterAcquired 返回true时，在获取到用户信息后回调，随后关闭SSO页面
     */
    public void onSSOSuccess() {
    }

    /**
     * 仅当 finishSSOActivityAfterAcquired 返回false时，在获取到用户信息后回调，此时SSO页面不会自动关闭
     */
    public void onSSOSuccess(@NonNull String userName, @NonNull Activity activity) {
    }

    /**
     * 保存成功执行SSO的系统时间，在下次执行SSO时进行有效期校验
     */
    public abstract void saveSSOTimestamp(long timestamp);

    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
    }

    /**
     * 打印SDK过程log的工具方法
     */
    public void printLog(String tag, String msg) {
    }
}
