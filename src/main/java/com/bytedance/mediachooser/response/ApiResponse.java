/*
 * Exposes a response's error code and error tip text to callers.
 */
package com.bytedance.mediachooser.response;

public interface ApiResponse {

    public int getErrorCode();
    public String getErrorTips();

}
