/*
 * Carries the two event-sending flags decoded from the stored setting.
 */
package com.ss.android.article.base.app;

public class LogV1V3Model {
    public boolean isSendEventV3;

    public boolean isOnlySendEventV3;
}
