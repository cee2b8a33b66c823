/*
 * Implemented by views that re-apply their colors and drawables when night mode switches.
 */
package com.ss.android.common.theme;

public interface INightModeView {

    void tryRefreshTheme(boolean nightMode);
}
