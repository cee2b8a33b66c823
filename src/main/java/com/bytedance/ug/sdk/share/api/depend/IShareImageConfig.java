/*
 * The host's image loader; it answers with a URL's bitmap through the callback.
 */
package com.bytedance.ug.sdk.share.api.depend;

import com.bytedance.ug.sdk.share.api.callback.GetImageCallback;

public interface IShareImageConfig {
    void getImageBitmap(String url, GetImageCallback getImageCallback);
}
