package com.bytedance.article.common.utils;

/**
 * Service, found through ServiceManager, that sets the UI view module up.
 */
public interface IUIViewModuleService {
    /** Milliseconds after a bind at which ImageUtils checks that the image shows; 0 or less: no check. */
    int getImageLoadMonitorThreshold();
}
