package com.bytedance.ug.sdk.share.impl.share.api;

import com.bytedance.ug.sdk.share.api.entity.ShareContent;

/**
 * A share channel: share answers whether the share started.
 */
public interface IShare {
    boolean share(ShareContent content);

    boolean isEnable();
}
