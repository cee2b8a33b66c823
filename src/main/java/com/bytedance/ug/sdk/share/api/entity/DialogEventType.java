package com.bytedance.ug.sdk.share.api.entity;

/**
 * What the user did in a share dialog. The share paths of this build raise no such event, so it names no value.
 */
public enum DialogEventType {
}
