package com.bytedance.im.core.client;

/**
 * What the host adds to message handling (IClientBridge.getExtendMsgHandler); the SDK calls
 * nothing on it yet.
 */
public interface IExtendMsgHandler {
}
