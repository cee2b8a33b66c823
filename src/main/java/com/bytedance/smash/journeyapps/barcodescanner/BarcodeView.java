/*
 * Runs a camera preview that decodes barcodes on a ScanDecoderThread fed by the current camera
 * instance, with results posted back through resultHandler. A decode session is armed by setting
 * callback via decodeSingle, and the thread starts only while the preview is active. A successful
 * result reaches the callback once, and then decoding stops. Any other message carries a zoom
 * ratio that is applied to the camera. The decode area is kept in mDecodeArea, handed to each new
 * thread and turned into a camera focus/metering area.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.bytedance.article.common.monitor.TLog;
import com.ss.android.qrcode.R;

/**
 * Camera preview that runs a decoder thread and reports results to a {@link BarcodeCallback}.
 */
public class BarcodeView extends CameraPreview {
    private static final String TAG = "BarcodeView";

    /**
     * Callback for barcode events.
     */
    private volatile BarcodeCallback callback = null;

    private ScanDecoderThread scanDecoderThread;
    private Handler resultHandler;

    public BarcodeView(Context context) {
        super(context);
        initialize();
    }

    public BarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        // A Handler built without a Looper binds to the constructing thread's looper, so results
        // are handled on the thread that created the view.
        resultHandler = new Handler(resultCallback);
    }

    public void decodeSingle(BarcodeCallback callback) {
        TLog.i(TAG, "[decodeSingle]");
        this.callback = callback;
        startDecoderThread();
    }

    private DecodeArea mDecodeArea;
    public void setDecodeArea(DecodeArea decodeArea) {
        TLog.i(TAG, "[setDecodeArea]");
        if (scanDecoderThread != null) {
            scanDecoderThread.setDecodeArea(decodeArea);
        }
        // The field must be assigned before the next line, because getScanArea reads mDecodeArea
        // rather than its argument.
        mDecodeArea = decodeArea;
        attachScanArea(getScanArea(mDecodeArea));
    }

    /**
     * Maps the decode area proportions onto the camera's -1000..1000 coordinate space.
     */
    private Camera.Area getScanArea(DecodeArea decodeArea) {
        TLog.i(TAG, "[getScanArea]");
        Camera.Area area = null;

        if (decodeArea != null) {
            // The proportion indexes are read as 1 for left, 0 for top, 3 for width and 2 for
            // height.
            float leftProportion = mDecodeArea.getProportionByIndex(1);
            float topProportion = mDecodeArea.getProportionByIndex(0);
            float widthProportion = mDecodeArea.getProportionByIndex(3);
            float heightProportion = mDecodeArea.getProportionByIndex(2);

            // Proportions are scaled to 0..2000 and then shifted to -1000..1000; for example, left
            // 0.25 with width 0.5 gives 500..1500, which becomes -500..500.
            int magnification = 2000;
            int mLeft = (int) (leftProportion * magnification);
            int mTop = (int) (topProportion * magnification);
            int mRight = mLeft + (int) (widthProportion * magnification);
            int mBottom = mTop + (int) (heightProportion * magnification);

            mLeft = mLeft - 1000;
            mTop = mTop - 1000;
            mRight = mRight - 1000;
            mBottom = mBottom - 1000;
            if (mLeft < -1000) {
                mLeft = -1000;
            }
            if (mLeft > 1000) {
                mLeft = 1000;
            }
            if (mTop < -1000) {
                mTop = -1000;
            }
            if (mTop > 1000) {
                mTop = 1000;
            }
            if (mRight > 1000) {
                mRight = 1000;
            }
            if (mRight < -1000) {
                mRight = -1000;
            }
            if (mBottom > 1000) {
                mBottom = 1000;
            }
            if (mBottom < -1000) {
                mBottom = -1000;
            }

            Rect rect = new Rect(mLeft, mTop, mRight, mBottom);
            // The weight 1000 is the maximum that Camera.Area accepts.
            area = new Camera.Area(rect, 1000);
        }

        // Returns null when there is no decode area.
        return area;
    }

    public void stopDecoding() {
        TLog.i(TAG, "[stopDecoding]");
        synchronized (this) {
            callback = null;
        }
        stopDecoderThread();
    }

    public void startDecoderThread() {
        TLog.i(TAG, "[startDecoderThread]");
        // An existing thread is stopped first so that only one decoder thread runs. If the preview
        // is not yet active, previewStarted starts the thread later.
        stopDecoderThread();
        if (isPreviewActive()) {
            scanDecoderThread = new ScanDecoderThread(getCameraInstance(), resultHandler);
            scanDecoderThread.setDecodeArea(mDecodeArea);
            scanDecoderThread.start();
        }
    }

    private final Handler.Callback resultCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // stopDecoding after delivery clears the callback, so each decodeSingle yields at most
            // one result.
            if (message.what == R.id.zxing_decode_succeeded) {
                if (callback != null) {
                    callback.barcodeResult((Result) message.obj);
                }

                stopDecoding();
            } else {
                // Every message other than success is treated as a zoom message, so its obj must
                // be a Float.
                float zoom = (float) message.obj; // received zoom ratio
                setZoom(zoom);
            }
            return false;
        }
    };

    @Override
    protected void previewStarted() {
        TLog.i(TAG, "[previewStarted]");
        super.previewStarted();
        synchronized (this) {
            if (callback == null) {
                return;
            }
        }
        startDecoderThread(); // Only start the thread if this class is currently looking for decodes.
    }

    public void stopDecoderThread() {
        TLog.i(TAG, "[stopDecoderThread]");
        if (scanDecoderThread != null) {
            scanDecoderThread.stop();
            scanDecoderThread = null;
        }
    }

    @Override
    public void resume() {
        TLog.i(TAG, "[resume]");
        // If the camera is not open yet, isPreviewActive fails here, and previewStarted starts the
        // thread once the preview runs.
        startDecoderThread(); // We can only start the Thread if the camera is already open.
        super.resume();
    }

    @Override
    public void pause() {
        TLog.i(TAG, "[pause]");
        // The thread is stopped before super.pause so that it stops decoding before the camera is
        // released.
        stopDecoderThread();
        super.pause();
    }
}
