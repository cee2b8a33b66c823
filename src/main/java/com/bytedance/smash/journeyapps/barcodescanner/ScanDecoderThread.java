/*
 * Runs barcode decoding of camera preview frames on a background HandlerThread using a native
 * decode handle. start() must be called on the main thread: it creates the handle, starts the
 * worker thread and asks the camera for one frame. Each frame arrives in previewCallback, is
 * posted to the worker as a zxing_decode message, decoded in decode(), and the next frame is
 * requested only after that, so frames are handled one at a time. stop() clears running under LOCK
 * and quits the thread; the native handle is freed at once if no decode is in flight, otherwise
 * decode() posts the release to resultHandler when it finishes.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.bytedance.article.common.monitor.TLog;
import com.bytedance.smash.journeyapps.barcodescanner.camera.CameraInstance;
import com.bytedance.smash.journeyapps.barcodescanner.camera.PreviewCallback;
import com.ss.android.qrcode.R;

/**
 * 描述：解码线程
 */
public class ScanDecoderThread {

    private static final String TAG = "ScanDecoderThread";

    /**
     * 用于控制发送扫描信息
     */
    private Handler handler;
    /**
     * 用于回传扫描结果
     */
    private Handler resultHandler;
    /**
     * 扫码线程
     */
    private HandlerThread thread;
    /**
     * 相机操作类
     */
    private CameraInstance mCameraInstance;
    /**
     * 线程是否可用
     */
    private volatile boolean running = false;
    /**
     * 生命周期锁
     */
    private final Object LOCK = new Object();
    /**
     * 扫描区域
     */
    private DecodeArea mDecodeArea;
    /**
     * native句柄
     */
    private volatile long mHandle = -1;
    /**
     * 是否正在解码
     */
    private volatile boolean mDecoding = false;

    /**
     * Messages other than zxing_decode are still consumed (true is returned) but ignored.
     */
    private final Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == R.id.zxing_decode) {
                TLog.i(TAG, "[handleMessage]");
                decode((SourceData) message.obj);
            }
            return true;
        }
    };

    private final PreviewCallback previewCallback = new PreviewCallback() {
        @Override
        public void onPreviewError(Exception e) {
            TLog.e(TAG, e.toString());
            // Asking for another frame keeps the scan loop alive after a camera error.
            requestNextPreview();
        }

        @Override
        public void onPreview(SourceData data) {
            synchronized (LOCK) {
                if (running) {
                    handler.obtainMessage(R.id.zxing_decode, data).sendToTarget();
                }
            }
        }
    };

    /**
     * The camera instance is stored as given; decoding only starts once start() is called.
     */
    public ScanDecoderThread(CameraInstance cameraInstance, Handler resultHandler) {
        Util.validateMainThread();
        this.mCameraInstance = cameraInstance;
        this.resultHandler = resultHandler;
    }

    public void setDecodeArea(DecodeArea decodeArea) {
        mDecodeArea = decodeArea;
    }


    public void start() {
        TLog.i(TAG, "[start]");
        Util.validateMainThread();

        //create decode handle in main thread
        createHandle();
        thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper(), callback);
        running = true;
        requestNextPreview();
    }


    private void createHandle() {
        TLog.i(TAG, "[createDecodeHandle]");
        Util.validateMainThread();

        // releaseHandle acts only while running is false, which holds on the path through start().
        if (mHandle != -1) {
            releaseHandle();
        }

        mHandle = QRCodeNative.createDecodeHandle();
        // A zero handle is reported to the monitor and creation is retried once; the retry's
        // result is not checked.
        if (mHandle == 0) {
            QrCodeMonitor.reportMonitor(null, 1000, -1, 1);
            //retry
            mHandle = QRCodeNative.createDecodeHandle();
        }
    }

    private void releaseHandle() {
        TLog.i(TAG, "[releaseHandle]");
        Util.validateMainThread();
        if (!running) {
            if (mHandle != -1) {
                QRCodeNative.releaseHandle(mHandle);
                mHandle = -1;
            }
        }
    }

    /*线程结束,内存回收*/
    public void stop() {
        TLog.i(TAG, "[stop]");
        Util.validateMainThread();
        synchronized (LOCK) {
            running = false;
            handler.removeCallbacksAndMessages(null);
            thread.quit();
            // If a decode is in progress, freeing the handle now would pull it out from under the
            // native call; decode() releases it afterwards instead.
            if (!mDecoding) {
                //if no decode task is running, call releaseHandle
                releaseHandle();
            }
        }
    }

    private void requestNextPreview() {
        TLog.i(TAG, "[requestNextPreview]");
        // When the camera is closed no frame is requested, so the decode loop simply stops.
        if (mCameraInstance != null && mCameraInstance.isOpen()) {
            QrCodeMonitor.reportStepTime(1);
            mCameraInstance.requestPreview(previewCallback);
        }
    }

    /**
     * 执行解码
     */
    private void decode(SourceData sourceData) {
        TLog.i(TAG, "[decode]");
        float desiredSuccessZoom;
        // Marked before any work so that a concurrent stop() defers the handle release.
        mDecoding = true;
        byte[] data = sourceData.getData();
        if (data == null) {
            mDecoding = false;
            TLog.e(TAG, "decode: data is null");
            requestNextPreview();
            return;
        }

        try {
            int width = sourceData.getWidth();
            int height = sourceData.getHeight();
            int format = sourceData.getFormat();
            int cropLeft = 0;
            int cropTop = 0;
            int cropWidth = width;
            int cropHeight = height;

            // Without a decode area the whole frame is decoded; with one, each crop value is
            // derived from a single frame dimension.
            if (mDecodeArea != null) {
                cropLeft = mDecodeArea.getDesiredValue(1, width);
                cropTop = mDecodeArea.getDesiredValue(0, height);
                cropWidth = mDecodeArea.getDesiredValue(2, height);
                cropHeight = mDecodeArea.getDesiredValue(3, width);
            }
            int length = width * height;
            // The buffer must hold at least one byte per pixel, for example 1280 x 720 needs
            // 921,600 bytes; shorter frames are skipped without decoding.
            if (length <= data.length) {
                QrCodeMonitor.reportStepTime(2);
                byte[] result = QRCodeNative.decode(mHandle, data, format, width,
                        height, width, cropLeft, cropTop, cropWidth, cropHeight, 0);
                if (ResultParser.hasValidResult(result)) {
                    //decode one result
                    if (ResultParser.isSuccess(result)) {
                        //decode success
                        Result rawResult = ResultParser.parseResult(result);
                        QrCodeMonitor.ImageInfo imageInfo = new QrCodeMonitor.ImageInfo();
                        imageInfo.codeType = rawResult.getCodeType();
                        imageInfo.mWidth = cropWidth;
                        imageInfo.mHeight = cropHeight;
                        QrCodeMonitor.reportStepTime(3);
                        QrCodeMonitor.reportMonitor(imageInfo, 0,
                                -1, 1);
                        TLog.i(TAG, "scan result: " + rawResult.getDataStr());
                        //send result
                        Message message = resultHandler.obtainMessage(R.id.zxing_decode_succeeded, rawResult);
                        message.sendToTarget();
                    } else {
                        // A result that is valid but not a success may carry a suggested zoom: 2.0
                        // is sent as zxing_decode_failed, while 1.0 or less sends nothing.
                        desiredSuccessZoom = ResultParser.getZoom(result);
                        if (desiredSuccessZoom > 1.0F) {
                            Message message = resultHandler.obtainMessage(R.id.zxing_decode_failed, Float.valueOf(desiredSuccessZoom));
                            message.sendToTarget();
                        }
                    }
                }
            } else {
                TLog.e(TAG, "data is bad");
            }

        } catch (Exception e) {
            // Any exception is reported with code 1002, and the loop still goes on to request the
            // next frame.
            QrCodeMonitor.reportMonitor(null, -1, 1002, 1);
            TLog.e(TAG, e.toString());
        }

        mDecoding = false;
        synchronized (LOCK) {
            // If stop() ran during this decode, the release is posted to resultHandler because
            // releaseHandle checks for the main thread.
            if (!running) {
                resultHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        releaseHandle();
                    }
                });
            }
        }
        // This is requested even after stop(); onPreview then drops the frame because running is
        // false.
        requestNextPreview();

    }


}
