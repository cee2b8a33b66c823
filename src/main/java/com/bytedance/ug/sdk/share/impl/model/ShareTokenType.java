package com.bytedance.ug.sdk.share.impl.model;

/**
 * The kind of token of a token dialog event. The share paths of this build raise no such event,
 * so it names no value.
 */
public enum ShareTokenType {
}
