package com.bytedance.ug.sdk.share.api.entity;

/**
 * The kind of a share dialog. The share paths of this build raise no such event, so it names no value.
 */
public enum DialogType {
}
