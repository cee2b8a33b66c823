package com.alvabex.common.videocore.api;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.alvabex.common.videocore.core.clarity.IClarityManager;
import com.bytedance.common.utility.NetworkUtils;

/**
 * What the video framework needs from the app that hosts it: the application context, the
 * default playback config and the host's services. The host calls init before it creates a
 * controller.
 */
public class VideoCoreContext {
    private static Context sAppContext;
    private static VideoCoreConfig sDefaultCoreConfig = new VideoCoreConfig();
    private static HostContext sHostContext = new HostContext();

    /**
     * A null config or host keeps the defaults.
     */
    public static void init(Context context, VideoCoreConfig config, HostContext host) {
        sAppContext = context.getApplicationContext();
        sDefaultCoreConfig = config != null ? config : new VideoCoreConfig();
        sHostContext = host != null ? host : new HostContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static VideoCoreConfig getDefaultCoreConfig() {
        return sDefaultCoreConfig;
    }

    public static HostContext getHostContext() {
        return sHostContext;
    }

    /**
     * Playback switches. The defaults turn the optional features off and put no limit on the
     * Wi-Fi clarity; a host overrides the getters it wants otherwise. Clarity levels run 0
     * (360p) to 3 (1080p).
     */
    public static class VideoCoreConfig {
        private int mDefaultOfflineClarity;

        public boolean isEnableTTPlayer() {
            return true;
        }

        public boolean isEnableTTPlayerInterProcess() {
            return false;
        }

        public boolean isVideoEngineFallbackForceLite() {
            return false;
        }

        public boolean isVideoKeepPosEnabled() {
            return false;
        }

        public boolean isVideoClarityFallbackEnable() {
            return false;
        }

        /**
         * Null: the controller plays the lowest clarity.
         */
        public IClarityManager getClarityManager() {
            return null;
        }

        public int getVideoPreloadResolution() {
            return 0;
        }

        /**
         * The highest clarity level chosen on Wi-Fi.
         */
        public int getWifiDefinition() {
            return 3;
        }

        public int getDefaultOfflineClarity() {
            return mDefaultOfflineClarity;
        }

        public void setDefaultOfflineClarity(int clarity) {
            mDefaultOfflineClarity = clarity;
        }
    }

    /**
     * The host's services, here done with the platform's means; a host overrides what it has
     * its own of.
     */
    public static class HostContext {

        /**
         * The engine's network client; null lets the engine use its own.
         */
        public Object createVideoNetClient() {
            return null;
        }

        public void showToast(Context context, String text) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }

        public boolean isWifiOn() {
            return sAppContext != null && NetworkUtils.isWifi(sAppContext);
        }

        /**
         * The activity in front; null when the host does not track it.
         */
        public Activity getTopActivity() {
            return null;
        }
    }
}
