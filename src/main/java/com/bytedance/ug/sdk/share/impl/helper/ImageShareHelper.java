package com.bytedance.ug.sdk.share.impl.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bytedance.ug.sdk.share.api.callback.GetImageCallback;
import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.impl.callback.ImageShareCallback;
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;
import com.bytedance.ug.sdk.share.impl.manager.ShareSdkManager;
import com.bytedance.ug.sdk.share.impl.utils.FileUtils;
import com.bytedance.ug.sdk.share.impl.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Gets a share's image into a file that another app can read.
 */
public class ImageShareHelper {

    /**
     * Whether url is a file on this device rather than a web address.
     */
    public boolean isLocalUrl(String url) {
        return !TextUtils.isEmpty(url) && new File(url).exists();
    }

    /**
     * Fetches the content's image through the host's image config and saves it: into the album
     * when toAlbum (the callback then gets its album URI), else into the share folder. The callback
     * runs on the main thread.
     */
    public void shareImage(ShareContent content, final ImageShareCallback callback, final boolean toAlbum) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        ShareConfigManager.getInstance().getImageBitmap(content.getImageUrl(), new GetImageCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                final String path = save(bitmap, toAlbum);
                mainHandler.post(() -> {
                    if (path != null) {
                        callback.onShareSuccess(path);
                    } else {
                        callback.onShareFailed();
                    }
                });
            }

            @Override
            public void onFailed() {
                mainHandler.post(callback::onShareFailed);
            }
        });
    }

    /**
     * Saves bitmap into the share folder; its path, or null when that fails.
     */
    public String getSaveImagePath(Bitmap bitmap) {
        return save(bitmap, false);
    }

    private static String save(Bitmap bitmap, boolean toAlbum) {
        Context context = ShareSdkManager.getInstance().getAppContext();
        String name = "share_" + System.currentTimeMillis();
        if (toAlbum) {
            return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, null);
        }
        File file = new File(FileUtils.getShareDir(context), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        } catch (IOException e) {
            Logger.e(e.toString());
            return null;
        }
    }
}
