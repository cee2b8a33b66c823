/*
 * Contract for a share action: doShare runs it, and isAvailable reports whether it can run.
 */
package com.bytedance.ug.sdk.share.impl.share.action;

import com.bytedance.ug.sdk.share.api.entity.ShareContent;

public interface IShareAction {
    boolean doShare(ShareContent shareContent);

    boolean isAvailable();
}
