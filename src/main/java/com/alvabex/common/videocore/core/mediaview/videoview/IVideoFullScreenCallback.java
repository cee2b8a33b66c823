/*
 * Lets an owner observe full-screen changes and intercept sensor-driven switches.
 */
package com.alvabex.common.videocore.core.mediaview.videoview;

public interface IVideoFullScreenCallback {

    void onSetFullScreen(boolean fullScreen);

    //返回true表示拦截全屏切换
    boolean hookFullScreen(boolean fullScreen);
}
