/*
 * Finds share tokens hidden in the newest JPEG and PNG photos on the device and hands them to the
 * share flow. A background task reads image paths from the media store, skips images the share
 * cache already marks as checked, and probes the rest for a hidden watermark string and then a QR
 * code, stopping at the first hit. The per-path checked state is written back to the cache. A
 * watermark string is sent to a network token lookup that may show a recognition dialog, and a QR
 * string is passed on to the main thread. The volatile checkLock flag blocks new scans while a
 * watermark lookup is pending.
 */
package com.bytedance.ug.sdk.share.impl.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bytedance.sdk.hidden_watermark.HiddenWartermarkUtils;
import com.bytedance.ug.sdk.share.api.entity.TokenInfoBean;
import com.bytedance.ug.sdk.share.api.ui.IRecognizeTokenDialog;
import com.bytedance.ug.sdk.share.impl.cache.ShareCacheManager;
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;
import com.bytedance.ug.sdk.share.impl.event.MonitorEvent;
import com.bytedance.ug.sdk.share.impl.event.ShareEvent;
import com.bytedance.ug.sdk.share.impl.model.ImageCheckResult;
import com.bytedance.ug.sdk.share.impl.network.request.FetchTokenInfoThread;
import com.bytedance.ug.sdk.share.impl.network.thread.ThreadPlus;
import com.bytedance.ug.sdk.share.impl.ui.recognize.RecognizeTokenDialogProxy;
import com.bytedance.ug.sdk.share.impl.utils.FileUtils;
import com.bytedance.ug.sdk.share.impl.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageCheckerManager {

    /**
     * Application context, read once when the singleton is first created; the album query uses it.
     */
    private final Context mContext;
    /**
     * Written from the network callback thread and read by callers of checkImageToken, hence
     * volatile. Only translateHiddenCommandForShare holds it for longer than a single call.
     */
    private volatile boolean checkLock;

    /**
     * The instance is created when the holder class first loads, on the first call here, so
     * ShareSdkManager must already have its app context by then.
     */
    public static ImageCheckerManager inst(){
        return Singleton.sInstance;
    }

    private ImageCheckerManager() {
        mContext = ShareSdkManager.getInstance().getAppContext();
    }

    /**
     * Returns at once while a watermark lookup is pending. Otherwise the album scan runs on a
     * ThreadPlus worker, not on the calling thread.
     */
    public void checkImageToken() {

        if (checkLock) {
            return;
        }

        ThreadPlus.submitRunnable(new Runnable() {
            @Override
            public void run() {
                final ImageCheckResult imageCheckResult = getAlbumCheckResult();
                // Nothing is done when no image matched, or when the result's command is empty.
                if (imageCheckResult == null || TextUtils.isEmpty(imageCheckResult.getCommand())) {
                    return;
                }

                // A QR result takes priority. It is dispatched on the main looper, and
                // dealWithQrScanResult then posts to the main looper a second time.
                if (!TextUtils.isEmpty(imageCheckResult.getQrScan())) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dealWithQrScanResult(imageCheckResult);
                        }
                    });
                } else if (!TextUtils.isEmpty(imageCheckResult.getHiddenStr())) {
                    // The watermark lookup starts straight from the worker thread, because the
                    // network request is itself submitted to ThreadPlus.
                    translateHiddenCommandForShare(imageCheckResult);
                }
            }
        });
    }

    /**
     * Returns the first image, newest first, that yields a watermark or QR string, or null. It
     * also refreshes the checked-path cache for every path it read.
     */
    private ImageCheckResult getAlbumCheckResult() {

        Context context = ShareSdkManager.getInstance().getAppContext();
        // Without storage read permission, no images are scanned and the cache is left unchanged.
        if (!ShareConfigManager.getInstance().hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return null;
        }

        // Sorting by _ID descending lists the most recently added images first.
        Cursor cursor = mContext.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA},
                MediaStore.Images.ImageColumns.MIME_TYPE + "=? OR " +
                        MediaStore.Images.ImageColumns.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png"},
                MediaStore.Images.ImageColumns._ID + " DESC");

        List<String> srcSourcePath = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                if (TextUtils.isEmpty(path)) {
                    continue;
                }

                srcSourcePath.add(path);

                Logger.d("image token", path);

                // Caps the list at the configured count. If the count is zero or less, the first
                // path already meets the cap, so only one image is kept.
                if (srcSourcePath.size() >= ShareConfigManager.getInstance().getCheckAlbumImageNum()) {
                    break;
                }
            }
            cursor.close();
        }

        // An empty album, or a null cursor, ends the scan with no cache writes.
        if (srcSourcePath.size() == 0) {
            return null;
        }

        // Two cached maps from path to flag: one records images already checked, the other records
        // images found to hold a hidden watermark.
        HashMap<String, Boolean> imageCheckedPathMaps = ShareCacheManager.getInstance().getImageCheckedPaths("checked_image_path_list");
        HashMap<String, Boolean> hiddenImagePathsMaps = ShareCacheManager.getInstance().getImageCheckedPaths("hidden_image_path_list");

        // Becomes true once a hit is found, or once a cached watermark image is reached. After
        // that, no more images are decoded.
        boolean beyondEfficiencyTime = false;

        // Insertion order keeps the cache writes newest first. Example: A is cached as checked, B
        // holds a watermark, C is uncached. The writes are A=true, B=true, C=false, so C is probed
        // on the next scan.
        LinkedHashMap<String, Boolean> updateCheckImage = new LinkedHashMap<>();

        ImageCheckResult imageCheckResult = null;
        for (int i = 0; i < srcSourcePath.size(); i++) {
            String cursorPath = srcSourcePath.get(i);

            //已得到结果后，其余图片沿用缓存中的检测状态
            if (beyondEfficiencyTime) {
                // Paths after the hit keep their cached state, or false when absent, so they are
                // still probed later.
                updateCheckImage.put(cursorPath, imageCheckedPathMaps.containsKey(cursorPath) ? imageCheckedPathMaps.get(cursorPath) : false);
                continue;
            }

            //标记该图片已检测
            updateCheckImage.put(cursorPath, true);

            //已检测过的图片跳过；命中隐藏水印缓存则不再检测后续图片
            if (hiddenImagePathsMaps.containsKey(cursorPath)) {
                // A cached watermark image stops the scan but yields no result here, so that token
                // is not looked up again.
                if (hiddenImagePathsMaps.get(cursorPath)) {
                    beyondEfficiencyTime = true;
                }
                continue;
            } else if (imageCheckedPathMaps.containsKey(cursorPath) && imageCheckedPathMaps.get(cursorPath)) {
                // Images already checked are skipped without decoding the bitmap.
                continue;
            }

            Logger.d("image token not contains ", cursorPath);

            String hiddenStr = "";
            String qrStr = "";

            // A null bitmap skips the watermark probe, but the QR decode still runs on the path.
            Bitmap bitmap = FileUtils.getBitmapFromSD(cursorPath);

            if (bitmap != null && ShareConfigManager.getInstance().isEnableHiddenWatermark()) {
                hiddenStr = HiddenWartermarkUtils.getHiddenString(bitmap);
            }
            if (!TextUtils.isEmpty(hiddenStr)) {
                Logger.d("image token hidden str ", hiddenStr);
                imageCheckResult = new ImageCheckResult(cursorPath, "", hiddenStr);

                //监控埋点
                ShareEvent.sendHiddenReadEvent();
                MonitorEvent.monitorHiddenMarkRead();

                // Marks the image in the watermark cache, so later scans stop at it instead of
                // reporting it again.
                beyondEfficiencyTime = true;

                //将隐藏水印的图片缓存起来
                ShareCacheManager.getInstance().updateHiddenImageCache(cursorPath, true);
            } else {
                // The QR decode is tried only when no watermark string was found and QR parsing is
                // enabled.
                if (ShareConfigManager.getInstance().isEnableQrcodeParse()) {
                    qrStr = ShareConfigManager.getInstance().getQrDecodeStr(cursorPath);
                }

                if (!TextUtils.isEmpty(qrStr)) {
                    Logger.d("image token qrscan str ", qrStr);
                    imageCheckResult = new ImageCheckResult(cursorPath, qrStr, "");

                    //监控埋点
                    ShareEvent.sendQrcodeReadEvent();
                    MonitorEvent.monitorQrcodeRead();
                    beyondEfficiencyTime = true;
                }
            }
        }

        // The cache is written only after the loop, once for every path read, including paths that
        // matched nothing.
        for (Map.Entry<String, Boolean> imageCheckedEntry : updateCheckImage.entrySet()) {
            String path = imageCheckedEntry.getKey();
            boolean result = imageCheckedEntry.getValue();

            ShareCacheManager.getInstance().updateCheckImage(path, result);
        }

        return imageCheckResult;
    }

    private void translateHiddenCommandForShare(ImageCheckResult imageCheckResult) {
        checkLock = true;
        // Sets the lock before submitting the request. Both callbacks clear it, so no new scan
        // starts until the lookup ends.
        ThreadPlus.submitRunnable(new FetchTokenInfoThread(imageCheckResult.getHiddenStr(), "image", new FetchTokenInfoThread.FetchTokenCallback() {
            @Override
            public void onSuccess(String tokenInfo) {
                // The lock is released before parsing, so a JSON error cannot leave it set.
                checkLock = false;
                try {
                    Gson gson = new GsonBuilder().create();
                    TokenInfoBean tokenInfoBean = gson.fromJson(tokenInfo, TokenInfoBean.class);
                    // The parsed token is tagged with the hidden_mark type. If there is no top
                    // activity, it is dropped.
                    if (tokenInfoBean != null) {
                        tokenInfoBean.setTokenType("hidden_mark");
                        Activity curTopActivity = ShareConfigManager.getInstance().getTopActivity();
                        if (curTopActivity == null) {
                            return;
                        }

                        // The default dialog appears only when the configured handler returns
                        // false.
                        if (!ShareConfigManager.getInstance().handleRecognizeToken(curTopActivity, tokenInfoBean)) {
                            tryShowTokenInfoDialog(tokenInfoBean);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e.toString());
                }

                //监控
                ShareEvent.sendRequestRecogniseDataEvent(true, "hidden_mark", "success");
                // These success events run even when parsing failed or the token was dropped,
                // because they sit outside the try block.
                MonitorEvent.monitorShareTokenRecognise(true);
            }

            @Override
            public void onFailed(int errorCode) {
                // Maps the request error code to an event label: 2 gives expired, 1001 gives
                // other_app, 1 gives failed, and any other code gives unknown.
                String type = "unknown";
                if (errorCode == 2) {
                    type = "expired";
                } else if (errorCode == 1001) {
                    type = "other_app";
                } else if (errorCode == 1) {
                    type = "failed";
                }

                checkLock = false;

                //监控
                ShareEvent.sendRequestRecogniseDataEvent(false, "hidden_mark", type);
                MonitorEvent.monitorShareTokenRecognise(false);
            }
        }));
    }

    /**
     * Shows the host-supplied recognition dialog, wrapped in a proxy, over the current top
     * activity. It does nothing if the token, the activity or the dialog is null.
     */
    private void tryShowTokenInfoDialog(final TokenInfoBean tokenInfoBean) {
        if (tokenInfoBean == null) {
            return;
        }
        Activity curTopActivity = ShareConfigManager.getInstance().getTopActivity();
        if(curTopActivity == null){
            return;
        }

        IRecognizeTokenDialog recognizeTokenDialog = ShareConfigManager.getInstance().getRecognizeTokenDialog(curTopActivity, tokenInfoBean);
        if (recognizeTokenDialog == null) {
            return;
        }
        final RecognizeTokenDialogProxy dialog = new RecognizeTokenDialogProxy(curTopActivity, tokenInfoBean, recognizeTokenDialog);
        dialog.show();
    }

    /**
     * Public entry for QR results, which is also reached from checkImageToken via the main looper.
     */
    public void dealWithQrScanResult(final ImageCheckResult imageCheckResult) {
        checkLock = true;
        if (imageCheckResult == null || TextUtils.isEmpty(imageCheckResult.getQrScan())) {
            checkLock = false;
            return;
        }
        // The top activity is looked up when the posted task runs, not when it is posted, and it
        // may be null.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Activity currentActivity = ShareConfigManager.getInstance().getTopActivity();
                ShareConfigManager.getInstance().handleQrScanResult(currentActivity, imageCheckResult.getQrScan());
            }
        });
        // The lock is cleared as soon as the task is posted, before the handler receives the QR
        // string.
        checkLock = false;
    }

    /**
     * Holder class that creates the singleton when it is first referenced, through the JVM's
     * class-initialisation guarantee.
     */
    private static class Singleton{

        private static ImageCheckerManager sInstance = new ImageCheckerManager();

    }
}
