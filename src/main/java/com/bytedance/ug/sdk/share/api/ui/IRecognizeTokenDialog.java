package com.bytedance.ug.sdk.share.api.ui;

import com.bytedance.ug.sdk.share.api.entity.TokenInfoBean;

/**
 * A dialog that shows a recognised share token; it runs onOpen when the user chooses to open it.
 */
public interface IRecognizeTokenDialog {
    void show(TokenInfoBean tokenInfo, Runnable onOpen);
}
