/*
 * Callback contract that a hosting view invokes with its window's new focus state.
 */
package com.alvabex.common.videocore.core.widget.compat;

public interface OnWindowFocusChangeListener {

    void onWindowFocusChanged(boolean hasFocus);

}
