/*
 * Receives whether a Dart error report was written to disk.
 */
package com.bytedance.crash;

public interface IUploadCallback {
    void afterUpload(boolean uploadSucc);
}
