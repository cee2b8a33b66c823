// Stands in for the video uploader's listener: what = 0 done, 1 progress (parameter: the percent), 2 failed.
package com.ss.ttuploader;

public interface TTVideoUploaderListener {
    void onNotify(int what, long parameter, TTVideoInfo info);

    void onLog(int what, int code, String info);
}
