/*
 * Builds the fallback retry policy. Retries are on, the connect timeouts are 3000, 5000 and 15000,
 * and the read timeouts are 5000, 5000 and 15000.
 */
package com.ss.android.image.retry;

import com.bytedance.news.common.settings.api.annotation.IDefaultValueProvider;

import java.util.ArrayList;

/**
 * Description: 图片请求默认的错误重试策略
 */
public class DefaultRetrySettingModel implements IDefaultValueProvider<RetrySettingModel> {

    @Override
    public RetrySettingModel create() {

        // A fresh model is built on each call, so no two callers share or change the same default
        // lists.
        RetrySettingModel retrySettingModel = new RetrySettingModel();

        retrySettingModel.open = true;

        // The capacity of 3 matches the three entries added below.
        ArrayList<Integer> connectTimeOuts = new ArrayList<>(3);
        connectTimeOuts.add(3 * 1000);
        connectTimeOuts.add(5 * 1000);
        connectTimeOuts.add(15 * 1000);
        retrySettingModel.connectTimeOuts = connectTimeOuts;

        ArrayList<Integer> readTimeOuts = new ArrayList<>(3);
        readTimeOuts.add(5 * 1000);
        readTimeOuts.add(5 * 1000);
        readTimeOuts.add(15 * 1000);
        retrySettingModel.readTimeOuts = readTimeOuts;

        return retrySettingModel;
    }
}
