package com.bytedance.article.common.utils;

import android.content.Context;

import com.bytedance.article.common.settings.ImageLocalSettings;
import com.bytedance.news.common.settings.SettingsManager;
import com.ss.android.common.util.NetworkStatusMonitor;

/**
 * Image loading settings
 */
public class ImageSettingsHelper {
    private ImageLocalSettings mLocalSettings;

    private ImageSettingsHelper() {
        mLocalSettings = SettingsManager.obtain(ImageLocalSettings.class);
    }

    /**
     * The holder class defers creating the instance to the first getInstance call, and class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final ImageSettingsHelper INSTANCE = new ImageSettingsHelper();
    }

    public static ImageSettingsHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * get load image preference settings
     *
     * @return int in range 0..2; out-of-range stored values fall back to 0. 2: download image only on WIFI
     */
    public int getLoadImagePref() {
        // Stored values are not checked on write, so the range is enforced here on read.
        int pref = mLocalSettings.getLoadImagePref();
        if (pref < 0 || pref > 2) {
            pref = 0;
        }

        return pref;
    }

    /**
     * set load image preference settings
     *
     * @param aPref 2: download image only on WIFI
     */
    public void setLoadImagePref(int aPref) {
        // Any int is stored unchanged. Values outside 0..2 read back as 0 through
        // getLoadImagePref.
        mLocalSettings.setLoadImagepref(aPref);
    }

    public boolean getIsImageDisplayModeChangedByUser() {
        return mLocalSettings.getIsImageDisplayModeChangedByUser();
    }

    public void setIsImageDisplayModeChangedByUser(boolean isChanged) {
        mLocalSettings.setIsImageDisplayModeChangedByUser(isChanged);
    }

    public boolean getAllowAvatarImage(Context context) {
        NetworkStatusMonitor monitor = NetworkStatusMonitor.getIns(context);
        // Reads the raw stored value, not the clamped one. Any value other than 2 allows avatars
        // on every network, and 2 allows them only on WIFI.
        return mLocalSettings.getLoadImagePref() != 2 || monitor.isWifiOn();
    }

    /**
     * Get the time when image cache was last cleared
     *
     * @return time when image cache was last cleared
     */
    public long getClearCacheTime() {
        return mLocalSettings.getClearCacheTime();
    }

    /**
     * notify clear cache
     *
     * @param clearCacheTime time when image cache was cleared
     */
    public void setClearCacheTime(long clearCacheTime) {
        mLocalSettings.setClearCacheTime(clearCacheTime);
    }

}
