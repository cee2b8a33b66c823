package com.bytedance.im.core.client;

/**
 * A full-text search the host may supply (IClientBridge.getFtsProxy); the SDK indexes by itself
 * (FTSManager) and calls nothing on it yet.
 */
public interface IFTSProxy {
}
