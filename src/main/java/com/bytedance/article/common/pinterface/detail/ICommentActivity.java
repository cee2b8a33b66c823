/*
 * Holds the string key allow_network_image as a shared constant and declares no methods.
 */
package com.bytedance.article.common.pinterface.detail;

public interface ICommentActivity {
    String KEY_ALLOW_NETWORK_IMAGE = "allow_network_image";
}
