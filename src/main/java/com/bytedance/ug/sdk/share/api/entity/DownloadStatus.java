package com.bytedance.ug.sdk.share.api.entity;

/**
 * The state of a download that a share needs. The share paths of this build raise no such event, so it names no value.
 */
public enum DownloadStatus {
}
