/*
 * Adapts Flutter engine image-loading callbacks to the image protocol returned by ImageProvider.
 * load turns a file name, target size, density and cache key into an ImageParam, hands it to
 * loadByNative, and converts the asynchronous result map into a NativeCodec for the callback.
 * getNextFrame asks the same protocol for one frame of a codec object returned earlier, and
 * release drops the protocol's native cache entry for a key. The key is echoed back on codec and
 * frame callbacks so the engine can match results to requests.
 */
package com.bytedance.flutter.plugin.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.valneren.flutter.commonprotocol.ExecutionResult;
import com.valneren.flutter.em.ProtocolProvider;
import com.bytedance.flutter.imageprotocol.ImageParam;
import com.bytedance.flutter.imageprotocol.ImageProtocol;

import io.flutter.view.AndroidImageLoader;
import io.flutter.view.NativeCodec;
import io.flutter.view.NativeLoadCallback;

import java.util.Map;

public class BDImageLoader  extends AndroidImageLoader.ImageLoader {
    private Context mContext;

    public BDImageLoader(Context context) {
        mContext = context;
    }
    @Override
    public void getNextFrame(final int byteCount, Object codec, final NativeLoadCallback callback, final String key) {
        ImageProvider.getImageImpl(mContext).getFrame(codec, byteCount, new ExecutionResult() {
            @Override
            public void onResult(Map data) {
                // A missing or null bitmap entry is reported as a frame failure for this key.
                Object bitmap = data.get("bitmap");
                if (bitmap == null) {
                    callback.onGetNextFrameFail(key);
                } else {
                    callback.onGetNextFrameSuccess(key, (Bitmap)bitmap);
                }
            }
        });
    }

    @Override
    public void load(String fileName, int width, int height, float density, final NativeLoadCallback callback, final String key) {
        // With no callback there is nowhere to report, so the request is dropped silently.
        if (callback == null) {
            return;
        }
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(key)) {
            ImageProtocol imageImpl = ImageProvider.getImageImpl(mContext);
            if (imageImpl == null) {
                callback.nativeFailCallback("not implemented");
                return;
            }
            ImageParam.Builder builder = new ImageParam.Builder();
            builder.result(new ExecutionResult() {
                @Override
                public void onResult(Map data) {
                    // The map must carry code as an Integer, since a missing entry throws on
                    // unboxing; -1 means the codec could not be loaded and any other value is
                    // success.
                    int code = (Integer) data.get("code");
                    if (code == -1) {
                        callback.onCodecLoadFail(key);
                    } else {
                        NativeCodec nativeCodec = new NativeCodec();
                        // On success the other fields are unboxed the same way, so frameCount,
                        // width, height and repeatCount must all be present.
                        nativeCodec.frameCount = (Integer) data.get("frameCount");
                        nativeCodec.width = (Integer) data.get("width");
                        nativeCodec.height = (Integer) data.get("height");
                        nativeCodec.repeatCount = (Integer) data.get("repeatCount");
                        nativeCodec.frameDurations = (int[]) data.get("frameDurations");
                        nativeCodec.codec = data.get("codec");
                        callback.onLoadCodecSuccess(key, nativeCodec);
                    }
                }
            });
            imageImpl.loadByNative(builder.url(fileName).width(width).height(height).scale(density).nativeImageKey(key).build());
        } else {
            callback.nativeFailCallback("url or key is null");
        }
    }

    @Override
    public void release(String key) {
        // Looks the protocol up directly rather than through ImageProvider, so no default factory
        // is tried here; with none registered the release is skipped.
        ImageProtocol imageProtocol = (ImageProtocol)ProtocolProvider.getInstance().getProtocol("protocol_image");
        if (imageProtocol == null) {
            return;
        }
        ImageParam param = new ImageParam.Builder().nativeImageKey(key).build();
        imageProtocol.releaseNativeCache(param);
    }
}
