package com.bytedance.ug.sdk.share.impl.utils;

import androidx.core.content.FileProvider;

/**
 * The SDK's own FileProvider (paths: xml/ug_sdk_share_filepaths), apart from the app's.
 */
public class ShareFileProvider extends FileProvider {
}
