// Stands in for the video uploader's TTVideoInfo: the uploaded video's id.
package com.ss.ttuploader;

public class TTVideoInfo {
    public String mVideoId;
}
