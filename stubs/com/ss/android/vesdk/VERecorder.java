// Stands in for the VE SDK's VERecorder (the camera recorder, a device that is not rebuilt). There
// is no camera: it reports its callbacks on the main thread in order (native init after init; the
// duet video's end once its duration has been recorded), and each recording of a duet is written,
// on stopRecord, as a copy of the duet video to <workspace>/segments/<n>_v.
package com.ss.android.vesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.ss.android.ttve.model.VEFrame;
import com.ss.android.vesdk.render.VERenderSurfaceView;

import java.io.File;
import java.io.IOException;

public class VERecorder {
    public interface OnFrameAvailableListenerExt {
        void OnFrameAvailable(VEFrame frame);

        Config config();

        class Config {
            public int width;
            public int height;
            public boolean shouldFrameRendered;
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final File mSegments;
    private final VERenderSurfaceView mRenderView;
    private VEListener.VERecorderStateListener mStateListener;
    private Runnable mDuetCompleteCallback;
    private String mDuetVideo;
    private boolean mRecording;
    private final Runnable mDuetEnd = () -> {
        if (mDuetCompleteCallback != null) {
            mDuetCompleteCallback.run();
        }
    };

    public VERecorder(String workspace, Context context, VERenderSurfaceView renderView) {
        mSegments = new File(workspace, "segments");
        mRenderView = renderView;
    }

    public int init(VECameraSettings camera, VEVideoEncodeSettings video, VEAudioEncodeSettings audio,
                    int mode, int maxDurationMs) throws VEException {
        if (!VESDK.sInited) {
            throw new VEException(-1, "VESDK.init has not run");
        }
        mHandler.post(() -> {
            if (mStateListener != null) {
                mStateListener.onNativeInit(0, "");
            }
        });
        return 0;
    }

    public void setRecorderStateListener(VEListener.VERecorderStateListener listener) {
        mStateListener = listener;
    }

    /**
     * The listener is dropped, so no frame is ever delivered, unlike the SDK recorder, which
     * passes frames to it.
     */
    public void setOnFrameAvailableListenerExt(OnFrameAvailableListenerExt listener) {
    }

    public VERenderSurfaceView getRenderView() {
        return mRenderView;
    }

    public void initDuet(VEDuetSettings settings) {
        mDuetVideo = settings.videoPath;
    }

    public void changeDuetVideo(String videoPath, String audioPath) {
        mDuetVideo = videoPath;
    }

    public void setDuetVideoCompleteCallback(Runnable callback) {
        mDuetCompleteCallback = callback;
    }

    public int startRecord(float speed) {
        mRecording = true;
        int[] info = new int[10];
        VEUtils.getVideoFileInfo(mDuetVideo, info);
        mHandler.postDelayed(mDuetEnd, info[3]);
        return 0;
    }

    public int stopRecord() {
        if (!mRecording) {
            return 0;
        }
        mRecording = false;
        mHandler.removeCallbacks(mDuetEnd);
        if (mDuetVideo == null) {
            return 0;
        }
        mSegments.mkdirs();
        String[] names = mSegments.list();
        try {
            VEUtils.copy(new String[]{mDuetVideo}, new File(mSegments, names.length + "_v").getPath());
            return 0;
        } catch (IOException e) {
            Log.e("VERecorder", "segment not written", e);
            return -1;
        }
    }

    /** Answers 0 when the effect's folder exists, -1 otherwise. */
    public int switchEffect(String path) {
        return path != null && new File(path).exists() ? 0 : -1;
    }

    public void setFilter(String path) {
    }

    public void setBeautyFace(int type, String path) {
    }

    public void setBeautyIntensity(int type, float intensity) {
    }

    public void setSharedTextureStatus(boolean shared) {
    }

    public void setSwapDuetRegion(boolean swap) {
    }

    public void enableDuetMicRecord(boolean enable) {
    }

    public void previewDuetVideo() {
    }

    public void setPreviewDuetVideoPaused(boolean paused) {
    }

    public void changeCamera() {
    }

    public void startPreview(Surface surface) {
    }

    public void stopPreview() {
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mStateListener = null;
        mDuetCompleteCallback = null;
    }
}
