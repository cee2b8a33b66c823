package com.bytedance.ug.sdk.share.api.depend;

/**
 * Downloads a file that a share sends (a video) to filePath.
 */
public interface IShareDownloadConfig {
    void download(String url, String filePath) throws Exception;
}
