/*
 * Services the image code depends on: a resource id lookup that takes a night-mode flag,
 * size-capped downloads into external and internal directories that report success as a boolean,
 * and a check for HTTP URLs.
 */
package com.ss.android.image;

import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.util.IDownloadPublisher;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;

public interface IImageDepend {
    int getId(int id, boolean isNight);

    boolean downloadImage(Context context, int maxSize, String uri, String urlList, String mDir, String internalDir, String name,
                          IDownloadPublisher<String> publisher, TaskInfo mTaskInfo) throws Throwable;


    boolean downloadImage(Context context, int maxSize, String uri, String urlList, String mDir, String internalDir, String name,
                          IDownloadPublisher<String> publisher, String action, TaskInfo mTaskInfo) throws Throwable;


    boolean isHttpUrl(String url);

}
