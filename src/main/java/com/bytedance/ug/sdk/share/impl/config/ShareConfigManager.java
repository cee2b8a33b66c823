/*
 * Holds the host's ShareConfig and answers the SDK's questions from it: keys, feature flags, the
 * top activity, networking, images, page opening and event forwarding. A default config from an
 * empty builder stands until init replaces it, so calls made before init read that default.
 * Feature flags and the album count come from the app config's extra JSON, with fallbacks. Channel
 * icons and names come from DependManager, and QR codes in album images are read with ZXing.
 */
package com.bytedance.ug.sdk.share.impl.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;

import com.bytedance.ug.sdk.share.R;
import com.bytedance.ug.sdk.share.api.callback.GetImageCallback;
import com.bytedance.ug.sdk.share.api.depend.IShareDownloadConfig;
import com.bytedance.ug.sdk.share.api.depend.IShareEventConfig;
import com.bytedance.ug.sdk.share.api.depend.IShareLifecycleConfig;
import com.bytedance.ug.sdk.share.api.depend.ShareConfig;
import com.bytedance.ug.sdk.share.api.entity.ShareMonitorEvent;
import com.bytedance.ug.sdk.share.api.entity.TokenInfoBean;
import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;
import com.bytedance.ug.sdk.share.api.ui.IRecognizeTokenDialog;
import com.bytedance.ug.sdk.share.impl.manager.DependManager;
import com.bytedance.ug.sdk.share.impl.manager.ShareSdkManager;
import com.bytedance.ug.sdk.share.impl.share.api.IShareChannelDepend;
import com.bytedance.ug.sdk.share.impl.utils.FileUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;

/**
 * The host's parts given to ShareSdk.init, and what the SDK asks of them.
 */
public class ShareConfigManager {
    /**
     * A default built from an empty builder, so every method has a config to read before init
     * runs.
     */
    private ShareConfig mConfig = new ShareConfig.Builder().build();

    private ShareConfigManager() {
    }

    public static ShareConfigManager getInstance() {
        return SingleHolder.sInstance;
    }

    /**
     * Replaces the whole config; nothing from the previous one is kept.
     */
    public void init(ShareConfig config) {
        mConfig = config;
    }

    public boolean isDebug() {
        return mConfig.isDebug();
    }

    /**
     * The lifecycle config's top activity when the host gives one, else the one that
     * ShareSdk.register follows.
     */
    public Activity getTopActivity() {
        IShareLifecycleConfig lifecycleConfig = mConfig.getLifecycleConfig();
        return lifecycleConfig != null ? lifecycleConfig.getTopActivity() : ShareSdkManager.getInstance().getTopActivity();
    }

    public String getQQKey() {
        return getKey("qq");
    }

    public String getWxKey() {
        return getKey("wechat");
    }

    private String getKey(String name) {
        JSONObject keys = mConfig.getKeyConfig().getKeys();
        // optString gives an empty string for a missing name; null comes back only when the key
        // config has no keys object.
        return keys != null ? keys.optString(name) : null;
    }

    /**
     * A channel's icon comes from its depend; 0 for channels without one.
     */
    public int getResourceIcon(ShareChannelType channel) {
        IShareChannelDepend depend = DependManager.getChannel(channel);
        return depend != null ? depend.getChannelIcon() : 0;
    }

    /**
     * A channel's name comes from its depend; null for channels without one.
     */
    public String getResourceIconText(ShareChannelType channel) {
        IShareChannelDepend depend = DependManager.getChannel(channel);
        return depend != null ? depend.getChannelName() : null;
    }

    public boolean hasPermission(Context context, String permission) {
        // Delegated to the host's permission config.
        return mConfig.getPermissionConfig().hasPermission(context, permission);
    }

    public boolean isEnableToken() {
        // Flags read false when the extra config lacks them or there is no app config.
        return getExtraConfig().optBoolean("enable_token");
    }

    public boolean isEnableHiddenWatermark() {
        return getExtraConfig().optBoolean("enable_hidden_watermark");
    }

    public boolean isEnableQrcodeParse() {
        return getExtraConfig().optBoolean("enable_qrcode_parse");
    }

    /**
     * How many of the newest album images a token check reads.
     */
    public int getCheckAlbumImageNum() {
        // Example: extra {"check_album_image_num": 3} gives 3; no entry, or no extra config, gives
        // 5.
        return getExtraConfig().optInt("check_album_image_num", 5);
    }

    private JSONObject getExtraConfig() {
        JSONObject extra = mConfig.getAppConfig() != null ? mConfig.getAppConfig().getExtraConfig() : null;
        // Falls back to an empty JSON object for a missing app config or extra config, so flag and
        // count readers get their defaults instead of a null.
        return extra != null ? extra : new JSONObject();
    }

    /**
     * The text of the QR code in the image at path, or null when it holds none.
     */
    public String getQrDecodeStr(String path) {
        Bitmap bitmap = FileUtils.getBitmapFromSD(path);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Holds one ARGB int per pixel, in rows of width ints. Example: a 1080 by 1920 image needs
        // 2,073,600 ints, about 8 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // Any decoding failure, including an image with no QR code, returns null instead of
            // throwing.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Whether the host handled a recognised token itself. The share config has no token handler,
     * so the SDK's dialog shows it.
     */
    public boolean handleRecognizeToken(Activity activity, TokenInfoBean tokenInfo) {
        return false;
    }

    /**
     * The SDK's dialog for a recognised token: its title and description; confirming runs onOpen.
     */
    public IRecognizeTokenDialog getRecognizeTokenDialog(final Activity activity, TokenInfoBean tokenInfo) {
        // Built on the given activity. The title and message come from the info passed to show,
        // and the cancel button only closes the dialog.
        return (info, onOpen) -> new AlertDialog.Builder(activity)
                .setTitle(info.getTitle())
                .setMessage(info.getDescription())
                .setPositiveButton(R.string.share_sdk_confirm, (dialog, which) -> onOpen.run())
                .setNegativeButton(R.string.share_sdk_cancel, null)
                .show();
    }

    /**
     * A QR code read from the album is a link: the host's page opener takes it.
     */
    public void handleQrScanResult(Activity activity, String qrText) {
        openPage(activity, qrText);
    }

    public void openPage(Context context, String uri) {
        // Handed to the host's app config, which decides how the uri opens.
        mConfig.getAppConfig().openPage(context, uri);
    }

    public String getDeviceId() {
        return mConfig.getAppConfig().getDeviceId();
    }

    public String getAppId() {
        return mConfig.getAppConfig().getAppId();
    }

    /**
     * maxLength goes through unchanged, and any exception from the host's network config reaches
     * the caller.
     */
    public String executeGet(int maxLength, String url) throws Exception {
        return mConfig.getNetworkConfig().executeGet(maxLength, url);
    }

    public int checkResponseException(Throwable e) {
        // The host maps a network failure to an int code.
        return mConfig.getNetworkConfig().checkResponseException(e);
    }

    public String getHost() {
        return mConfig.getNetworkConfig().getHost();
    }

    public void getImageBitmap(String url, GetImageCallback callback) {
        // The result arrives through the callback, when and how the host's image config decides.
        mConfig.getImageConfig().getImageBitmap(url, callback);
    }

    public IShareDownloadConfig getDownloadConfig() {
        return mConfig.getDownloadConfig();
    }

    public void onAppLogEvent(String eventName, JSONObject params) {
        // Each event forward is dropped without error when the host gave no event config.
        IShareEventConfig eventConfig = mConfig.getEventConfig();
        if (eventConfig != null) {
            eventConfig.onAppLogEvent(eventName, params);
        }
    }

    public void onMonitorEvent(ShareMonitorEvent event) {
        IShareEventConfig eventConfig = mConfig.getEventConfig();
        if (eventConfig != null) {
            eventConfig.onMonitorEvent(event);
        }
    }

    public void onALogEvent(int level, String tag, String msg) {
        IShareEventConfig eventConfig = mConfig.getEventConfig();
        if (eventConfig != null) {
            eventConfig.onALogEvent(level, tag, msg);
        }
    }

    /**
     * The JVM's class initialisation creates the instance once, on the first getInstance call.
     */
    private static class SingleHolder {
        private static final ShareConfigManager sInstance = new ShareConfigManager();
    }
}
