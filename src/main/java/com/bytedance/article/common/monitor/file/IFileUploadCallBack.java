/*
 * Per file type: lists the files to upload, then hears when each upload begins and ends.
 */
package com.bytedance.article.common.monitor.file;

import java.util.List;

public interface IFileUploadCallBack {

    List<String> getUploadFileList();

    void notifyUploadBegin(String filePath);

    void notifyUploadEnd(String filePath, boolean success);
}
