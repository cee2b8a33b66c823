package com.bytedance.flutter.imageprotocol;

import com.valneren.flutter.commonprotocol.ExecutionResult;

/**
 * The image protocol of the "tt_image" plugin: each call answers through the param's result with
 * a map whose "code" is 0 on success and -1 on failure.
 */
public interface ImageProtocol {
    /** {code, filePath} of param.url in the disk cache, or {code, data} of drawable param.drawableName. */
    void fetchImage(ImageParam param);

    /** {code, scale} of drawable param.drawableName. */
    void getScale(ImageParam param);

    /** Decodes param.url: {code, codec, frameCount, repeatCount, frameDurations, width, height}. */
    void loadByNative(ImageParam param);

    void loadEncodeByNative(ImageParam param);

    void releaseNativeCache(ImageParam param);

    /** {bitmap} of frame currentFrame of codec. */
    void getFrame(Object codec, int currentFrame, ExecutionResult result);
}
