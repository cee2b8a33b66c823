/*
 * Contract for a popup that is initialised, shown at an x and y position, toggled and asked for
 * its height and whether it can animate. Nested listeners report dislike-button clicks and window
 * focus changes.
 */
package com.bytedance.article.common.pinterface.feed;

public interface IDislikeDialog {
    void initDislikeDialog();
    void setCallback(WindowFocusChangeListener callback);
    boolean canShowAnim();
    void setIndicatorRightMarginForUp(int rightMargin);
    void setIndicatorRightMarginForDown(int rightMargin);
    void showAt(int x, int y);
    void toggle(boolean show);
    int getHeight();
    interface DislikeBtnClickListener {
        void onDislikeBtnClick();
    }
    /**
     * Also used by IFeedActionDialog, so a change here affects both dialogs.
     */
    interface WindowFocusChangeListener {
        void onFocusChange(Object focus);
    }
}
