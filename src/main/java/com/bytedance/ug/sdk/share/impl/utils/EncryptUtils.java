package com.bytedance.ug.sdk.share.impl.utils;

/**
 * The SDK hides its WeChat share-key list with a scheme of its own, which this build does not
 * rebuild: decrypt decodes nothing and answers null. ShareKeyManager then finds no keys, and
 * shares go out under the key of the app's IShareKeyConfig.
 */
public class EncryptUtils {

    public static String decrypt(byte[] data) {
        return null;
    }
}
