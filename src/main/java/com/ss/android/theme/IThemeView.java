/*
 * Lets a view remember which night-mode state its background was last set for, so
 * ThemeCompat.setCommonClickableBackground can skip a reset when that state is unchanged.
 */
package com.ss.android.theme;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * View应实现此接口，当外观的逻辑需要附带修改内容时用
 */
public interface IThemeView {

    int STATUS_INIT = 296;
    int STATUS_NIGHT_MODE_YES = 297;
    int STATUS_NIGHT_MODE_NO = 298;

    void setNightModeStatus(@NightModeStatus int nightModeStatus);

    @NightModeStatus
    int getNightModeStatus();

    @Retention(RetentionPolicy.SOURCE)
    @interface NightModeStatus {}
}
