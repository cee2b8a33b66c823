package com.bytedance.article.common.monitor.file;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one upload callback per file type. The monitor server asks for a type's files through the
 * cloud-message service, which is not rebuilt, so no upload is started here.
 */
public class FileUploadManager {

    private static final Map<String, IFileUploadCallBack> sCallBacks = new ConcurrentHashMap<>();

    /**
     * A later registration for the same type replaces the earlier one.
     */
    public static void registerFileCallBack(String type, IFileUploadCallBack callBack) {
        sCallBacks.put(type, callBack);
    }
}
