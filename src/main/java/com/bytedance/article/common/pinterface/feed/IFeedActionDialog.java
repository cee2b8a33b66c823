/*
 * Popup contract with the same show, toggle, height and animation calls as IDislikeDialog. It
 * reuses that interface's focus listener and adds getAdjustedHeight.
 */
package com.bytedance.article.common.pinterface.feed;

public interface IFeedActionDialog {
    void initFeedActionDialog();
    void setFocusChangeListener(IDislikeDialog.WindowFocusChangeListener onWindowFocusChangeListener);
    void showAt(int x, int y);
    void toggle(boolean isShowMore);
    int getHeight();
    boolean canShowAnim();
    int getAdjustedHeight();
}
