/*
 * Contract for a tab fragment offering a theme check, a bind-mobile prompt, profile refresh,
 * primary-page changes and its current IScreen.
 */
package com.bytedance.article.common.pinterface.other;

import com.bytedance.frameworks.core.event.IScreen;

public interface IMineFragment {
    void checkDayNightTheme();

    void tryNotifyBindMobile();

    void refreshProfile();

    void onSetAsPrimaryPage();

    void onUnsetAsPrimaryPage();

    IScreen getCurScreen();
}
