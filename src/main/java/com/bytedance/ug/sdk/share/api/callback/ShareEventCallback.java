package com.bytedance.ug.sdk.share.api.callback;

import com.bytedance.ug.sdk.share.api.entity.DialogEventType;
import com.bytedance.ug.sdk.share.api.entity.DialogType;
import com.bytedance.ug.sdk.share.api.entity.DownloadStatus;
import com.bytedance.ug.sdk.share.api.entity.PermissionType;
import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.api.entity.ShareResult;
import com.bytedance.ug.sdk.share.impl.model.ShareTokenType;

/**
 * What happens to a share. onShareResultEvent gets its outcome: 10000 done, 10001 cancelled,
 * 10002 failed, other codes for content or apps that are missing (10011: the app is not installed).
 */
public interface ShareEventCallback {
    void onPermissionEvent(PermissionType type, ShareContent shareContent, String msg);

    void onTokenDialogEvent(DialogType dialogType, DialogEventType eventType, ShareTokenType shareTokenType,
                            ShareContent shareContent);

    void onDownloadEvent(DownloadStatus status, String message, ShareContent shareContent);

    void onShareResultEvent(ShareResult shareResult);
}
