package com.bytedance.sso.lark;

import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class BaseSSODepend {

    /**
     * 判断是否是本地测试环境，仅在本地测试环境下才会执行SSO校验流程。
     *
     * @param context 当前上下文
     *
     * @return 是否是本地测试环境
     */
    public abstract boolean isLocalTest(@NonNull Context context);

    /**
     * 判断是否是Debug包，Debug包下会跳过SSO并保存当前时间
     *
     * @param context 当前上下文
     *
     * @return 是否是Debug版本
     */
    public abstract boolean isDebugMode(@NonNull Context context);

    /**
     * 获取保存的成功执行SSO的系统时间，须和 BaseSSOCallback.saveSSOTimestamp 方法对应
     *
     * @return 系统时间毫秒戳
     */
    public abstract long getLastSSOTimestamp();

    /**
     * 获取到用户信息后是否保存时间并关闭SSO页面
     */
    public boolean finishSSOActivityAfterAcquired() {
        return true;
    }

    /**
     * 是否在收发网络结果为内网时跳过SSO流程
     */
    public boolean skipInIntranet() {
        return true;
    }

    /**
     * 返回当前App的scheme，当 finishSSOActivityAfterAcquired 为true时，
     * 跳转lark时会作为 schema 参数附加在url上
     * <p>
     * 比如lark://example.com，就返回 lark
     */
    public String getCallbackScheme() {
        return "";
    }

    /**
     * 配置自定义的认证文件路径，并会尝试读取外部缓存目录及外部文件目录下的 validation.prop 文件<br>
     * 文件为 Properties 格式，需包含 message 属性
     */
    public @Nullable String getCustomSecretPath() {
        return null;
    }

    /**
     * 在主线程中发起HTTP请求，通过请求结果判断是否处于内网或者外网
     *
     * @param url      url
     * @param callback http请求结果需要通过callback返回
     */
    @MainThread
    public abstract void doHttpGet(@NonNull String url, @NonNull ICallback callback);

    public interface ICallback {
        void onResult(@Nullable String content);
    }
}
