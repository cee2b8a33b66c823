/*
 * Lets a context expose its SlideFrameLayout to callers.
 */
package com.bytedance.article.baseapp.app.slideback;

public interface ISlideContext {

    SlideFrameLayout getSlideFrameLayout();
}
