/*
 * Single entry point for scanning and decoding codes. A camera scan goes through IntentIntegrator
 * and keeps its callback in mCallback until the scan screen reports back through onResult. Bitmap,
 * file and image-url decoding each run on a new DecoderThread and report through the callback
 * passed in. File and url results are stored in QrCodeCache, keyed by path or url, and looked up
 * before any decode. Every decode path checks disable() first, and every delivery goes through
 * onCallback, so a callback is never handed null.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.article.common.monitor.TLog;
import com.bytedance.article.common.utils.DebugUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.router.SmartRouter;
import com.bytedance.smash.google.zxing.integration.android.IntentIntegrator;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.ss.android.agilelogger.ALog;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.image.FrescoUtils;

import java.io.File;

public class QrcodeManager {
    private static final String TAG = "QrcodeManager";
    /**
     * Callback of the pending camera scan: set by startScan, used by onResult, and dropped by
     * clearCallback.
     */
    private BarcodeCallback mCallback;
    private static QrcodeManager sManager;
    /**
     * True in debug mode, which makes disable() return false without reading settings. It is
     * assigned in the constructor, so it holds only after getInstance has run.
     */
    private static boolean sIsProjectMode;

    public static final int REQUEST_CODE_SELECT_PHOTO = 1;
    public static final String RESULT = "result";

    private QrcodeManager() {
        sIsProjectMode = DebugUtils.isDebugMode(AbsApplication.getAppContext());
    }

    /**
     * Lazily creates the one shared instance, taking the lock only while it is still null.
     */
    public static QrcodeManager getInstance() {
        if (sManager == null) {
            synchronized (QrcodeManager.class) {
                if (sManager == null) {
                    sManager = new QrcodeManager();
                }
            }
        }
        return sManager;
    }

    public void startScan(Activity activity, BarcodeCallback callback) {
        TLog.i(TAG, "[startScan]");
        // Without an activity, the callback gets the empty result at once and mCallback keeps its
        // previous value.
        if (activity == null) {
            onCallback(callback, null);
            TLog.e(TAG, "startScan: activity is null");
            return;
        }
        mCallback = callback;
        IntentIntegrator integrator = new IntentIntegrator(activity);
        // The scan result arrives later through onResult, not from this call.
        integrator.initiateScan();
    }

    public void startDecodeBitmap(Bitmap bitmap, final BarcodeCallback callback) {
        TLog.i(TAG, "[startScan]");
        // When scanning is switched off, the callback has already been answered with the empty
        // result, so no thread starts.
        if (!checkSwitchAndCallback(callback)) {
            return;
        }

        // Recycled or zero-size bitmaps can't be read, so they are rejected before a thread is
        // created.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getByteCount() == 0) {
            TLog.e(TAG, "bitmap is bad");
            onCallback(callback, null);
            return;
        }
        TLog.i(TAG, "startDecodeBitmap " + bitmap.toString());

        // The wrapped callback runs on the decoder thread, not on the caller's thread.
        Thread thread = new DecoderThread(bitmap, new BarcodeCallback() {
            @Override
            public void barcodeResult(Result result) {
                onCallback(callback, result);
            }
        });
        thread.start();
    }

    public void startDecodeFile(File file, final BarcodeCallback callback) {
        if (file == null || !file.exists()) {
            TLog.e(TAG, "startDecodeFile: file is invalid");
            onCallback(callback, null);
            return;
        }
        // The String overload does the switch check and caching, so a File's result is cached
        // under its path.
        startDecodeFile(file.getPath(), callback);
    }

    public void startDecodeFile(final String filePath, final BarcodeCallback callback) {
        TLog.i(TAG, "[startDecodeFile]");
        if (!checkSwitchAndCallback(callback)) {
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            TLog.e(TAG, "startDecodeFile: filePath is is empty");
            onCallback(callback, null);
            return;
        }

        // A cache hit answers on the calling thread and skips decoding entirely.
        if (tryGetCacheAndCallback(callback, filePath)) {
            return;
        }

        TLog.i(TAG, "startDecodeFile filePath: " + filePath);
        Thread thread = new DecoderThread(filePath, new BarcodeCallback() {
            @Override
            public void barcodeResult(Result result) {
                // The result is cached before delivery, so a later request for the same path is
                // answered from the cache.
                QrCodeCache.getInstance().putCache(filePath, result);
                onCallback(callback, result);
            }
        });
        thread.start();
    }

    /**
     * Returns true when scanning may go on; on false the callback has already received the empty
     * result.
     */
    private boolean checkSwitchAndCallback(BarcodeCallback callback) {
        boolean disabled = disable();
        if (disabled) {
            onCallback(callback, null);
        }
        return !disabled;
    }

    private void onCallback(BarcodeCallback callback, Result result) {
        AppLogNewUtils.onEventV3("onCallback", null);
        ALog.i("QrcodeManager", "onCallback");
        if (callback != null) {
            // A null result becomes parseResult(null), an unsuccessful Result of undefined type,
            // so callbacks can call isSuccess without a null check. The event and log line are
            // written even when callback is null.
            callback.barcodeResult(result == null ? ResultParser.parseResult(null) : result);
        }
    }

    void onResult(Context context, Result result) {
        // Only an Activity can pass the result back to its caller; the Result travels as a
        // Serializable extra under RESULT.
        if (context instanceof Activity) {
            Intent intent = new Intent();
            intent.putExtra(RESULT, result);
            ((Activity) context).setResult(Activity.RESULT_OK, intent);
        }

        if (mCallback == null) {
            return;
        }
        onCallback(mCallback, result);
    }

    void clearCallback() {
        mCallback = null;
    }

    public void startDecodeUrl(final String url, final BarcodeCallback callback) {
        TLog.i(TAG, "[startDecodeUrl]");
        if (!checkSwitchAndCallback(callback)) {
            return;
        }

        if (StringUtils.isEmpty(url)) {
            TLog.e(TAG, "url is empty");
            onCallback(callback, null);
            return;
        }

        if (tryGetCacheAndCallback(callback, url)) {
            return;
        }

        // Lookup order is the url cache, then the image loader's disk copy, and only then a
        // download. A disk hit decodes the file, so that result is cached under the file path and
        // not the url.
        Uri uri = Uri.parse(url);
        if (FrescoUtils.isImageDownloaded(uri)) {
            File file = FrescoUtils.getCachedImageOnDisk(uri);
            if (file != null && file.exists()) {
                startDecodeFile(file, callback);
                return;
            }
        }

        FrescoUtils.downLoadImage(uri, new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                TLog.i(TAG, "onNewResultImpl: ready startDecodeBitmap");
                startDecodeBitmap(bitmap, new BarcodeCallback() {
                    @Override
                    public void barcodeResult(Result result) {
                        // onCallback never passes null here, so this check always holds and even
                        // unsuccessful results are cached under the url.
                        if (result != null) {
                            QrCodeCache.getInstance().putCache(url, result);
                            onCallback(callback, result);
                        }
                    }
                });
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                TLog.e(TAG, "onFailureImpl");
                // A failed download answers with the empty result.
                onCallback(callback, null);
            }
        });
    }

    public boolean openAlbum(Context context) {
        // startActivityForResult needs an Activity. The picked photo returns to it with
        // REQUEST_CODE_SELECT_PHOTO, and false tells the caller that nothing was opened.
        if (!(context instanceof Activity)) {
            return false;
        }
        Intent intent = SmartRouter.buildRoute(context, "snssdk143://mediachooser/chooser").buildIntent();
        intent.putExtra("status_bar_type", 1);
        intent.putExtra("max_image_count", 1);
        intent.putExtra("activity_trans_type", 3);
        intent.putExtra("from_qr_scan", true);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
        return true;
    }

    /**
     * key is the file path or url under which the result was stored; true means the callback was
     * already answered.
     */
    public boolean tryGetCacheAndCallback(BarcodeCallback callback, String key) {
        Result vcard = QrCodeCache.getInstance().getCache(key);
        if (vcard == null) {
            return false;
        }
        onCallback(callback, vcard);
        return true;
    }

    public void startEncode(String text, int size_width, int size_height, int margin, boolean async, EncodeCallback callback) {
        // Unlike the decode paths, callback must be non-null here: when disabled, it is called at
        // once with an empty EncodeResult.
        if (disable()) {
            callback.onEncodeResult(new EncodeResult(null));
            return;
        }

        Thread thread = new EncodeThread(text, size_width, 0, 1, callback);
        // run() encodes on the calling thread and returns after the callback; start() returns at
        // once and calls back on the new thread.
        if (async) {
            thread.start();
        } else {
            thread.run();
        }
    }

    public boolean disable() {
        if (sIsProjectMode) {
            return false;
        }

        ScanSetting setting = SettingsManager.obtain(ScanSetting.class);
        ScanSettingModel settingModel = setting.getScanSettingModel();
        // A missing settings model counts as disabled, so scanning stays off until settings are
        // available.
        if (settingModel == null) {
            TLog.w(TAG, "[disable]: model is null");
            return true;
        }
        return settingModel.disable;
    }

    public String getSafeUrlPrefix() {
        ScanSetting setting = SettingsManager.obtain(ScanSetting.class);
        ScanSettingModel settingModel = setting.getScanSettingModel();
        // A missing model falls back to a built-in prefix; Result.getJumpUrl treats an empty
        // prefix from the model as no prefix.
        if (settingModel == null) {
            TLog.w(TAG, "[getSafeUrlPrefix]: model is null");
            return "https://link.example/?aid=13&lang=zh&scene=qrcode&target=";
        }
        return settingModel.safeUrlPrefix;
    }
}
