/*
 * Supplies the value used when no setting is stored: isSendEventV3 true, isOnlySendEventV3 false.
 */
package com.ss.android.article.base.app;

import com.bytedance.news.common.settings.api.annotation.IDefaultValueProvider;

public class LogV1V3DefaultModel implements IDefaultValueProvider<LogV1V3Model> {
    @Override
    public LogV1V3Model create() {
        LogV1V3Model v1V3Model = new LogV1V3Model();
        v1V3Model.isSendEventV3 = true;
        v1V3Model.isOnlySendEventV3 = false;
        return v1V3Model;
    }
}
