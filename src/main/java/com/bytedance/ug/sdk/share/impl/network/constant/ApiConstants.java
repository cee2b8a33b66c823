package com.bytedance.ug.sdk.share.impl.network.constant;

/**
 * Des : 接口URL常量定义类
 */
public class ApiConstants {
    /**
     * 分享sdk初始化数据请求接口
     */
    public static final String INIT_SHARE_SDK = "/share_strategy/v2/init/";

    /**
     * 获取分享信息的接口URL
     */
    public static final String GET_SHARE_INFO = "/share_strategy/v1/info/";

    /**
     * 获取Token信息的URL
     */
    public static final String FETCH_TOKEN_INFO = "/ug_token/info/v1/";
}
