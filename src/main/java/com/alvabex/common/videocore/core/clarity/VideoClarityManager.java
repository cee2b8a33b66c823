/*
 * Chooses the clarity level a video plays or preloads at. Clarity levels are small integer keys in
 * SparseArrays, with 0 the lowest; the preload mapping ties 0–3 to 360p through 1080p. The manager
 * keeps the chosen level and an auto-mode flag. getVideoInfoWithClarity turns the VideoInfo array
 * into a key-to-definition array, asks getDefaultDefinition for a definition and converts it back
 * to a key through getClarity. It then falls back to key 0 and finally to findSuiteVideoInfo.
 * Settings come from the injected VideoCoreConfig, or from the context default when none was
 * given.
 */
package com.alvabex.common.videocore.core.clarity;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alvabex.common.videocore.api.VideoCoreContext;
import com.alvabex.common.videocore.utils.VideoClarityUtils;
import com.ss.ttvideoengine.model.VideoInfo;
import com.ss.ttvideoengine.model.VideoRef;

import java.util.Arrays;
import java.util.List;

public class VideoClarityManager implements IClarityManager {

    public static final int VIDEO_CLARITY_UNKNOW = -1;

    /**
     * Chosen clarity key, -1 until set; in auto mode getAutoModeVideoInfo also overwrites it with
     * the key it picks on Wi-Fi.
     */
    private int sVideoClarity = VIDEO_CLARITY_UNKNOW;
    private int sDefaultOfflineClarity = VIDEO_CLARITY_UNKNOW;

    /**
     * Starts true; only setDefaultVideoClarity changes it, and nothing in this class sets it back
     * to true.
     */
    private boolean isAutoMode = true;

    private VideoCoreContext.VideoCoreConfig mCoreConfig;
    private VideoInfo sCurrentVideoInfo;

    public VideoClarityManager(VideoCoreContext.VideoCoreConfig coreConfig) {
        mCoreConfig = coreConfig;
    }

    @Override
    public void setDefaultVideoClarity(int videoClarity) {
        // -1 is ignored, so it cannot be used to return to auto mode.
        if (videoClarity == VIDEO_CLARITY_UNKNOW) {
            return;
        }
        sVideoClarity = videoClarity;
        isAutoMode = false;
    }

    @Override
    public boolean isAutoMode() {
        return isAutoMode;
    }

    @Override
    public VideoInfo findSuiteVideoInfo(VideoRef videoRef) {
        VideoInfo videoInfo = null;
        if (videoRef != null) {
            // Tried lowest first, so the lowest definition the VideoRef offers wins.
            List<String> definitions = Arrays.asList("360p", "480p", "720p", "1080p");
            for (String definition : definitions) {
                videoInfo = videoRef.getVideoInfoWithClarity(definition);
                if (videoInfo != null) {
                    break;
                }
            }
        }

        return videoInfo;
    }

    @Override
    public VideoInfo findSuiteVideoInfo(SparseArray<VideoInfo> videoInfoSparseArray) {

        if (videoInfoSparseArray != null && videoInfoSparseArray.size() > 0) {

            // VIDEO_CLARITY_UNKNOW + 1 is key 0; keys 0 to 3 are tried in order, so the lowest
            // present key wins and a key above 3 is never returned.
            if (videoInfoSparseArray.get(VIDEO_CLARITY_UNKNOW + 1) != null) {
                return videoInfoSparseArray.get(VIDEO_CLARITY_UNKNOW + 1);
            } else if (videoInfoSparseArray.get(VIDEO_CLARITY_UNKNOW + 2) != null) {
                return videoInfoSparseArray.get(VIDEO_CLARITY_UNKNOW + 2);
            } else if (videoInfoSparseArray.get(VIDEO_CLARITY_UNKNOW + 3) != null) {
                return videoInfoSparseArray.get(VIDEO_CLARITY_UNKNOW + 3);
            } else if (videoInfoSparseArray.get(VIDEO_CLARITY_UNKNOW + 4) != null) {
                return videoInfoSparseArray.get(VIDEO_CLARITY_UNKNOW + 4);
            }
        }
        return null;
    }

    @Override
    public int getDefaultVideoClarity() {
        // Devices that cannot play HD get key 0, whatever level was chosen.
        if (!VideoClarityUtils.canPlayHDVideo()) {
            return 0;
        }

        int videoClarity = sVideoClarity;

        if (sVideoClarity == VIDEO_CLARITY_UNKNOW) {
            videoClarity = 0;
        }
        return videoClarity;
    }

    @Override
    public VideoInfo getVideoInfoWithClarity(SparseArray<VideoInfo> videoInfoSparseArray) {
        if (videoInfoSparseArray == null) {
            return null;
        }

        SparseArray<String> urlSparseArray = new SparseArray<>();

        for (int i = 0; i < videoInfoSparseArray.size(); i++) {
            int key = videoInfoSparseArray.keyAt(i);

            VideoInfo videoInfo = videoInfoSparseArray.get(key);

            if (videoInfo != null) {
                urlSparseArray.put(key, videoInfo.mDefinition);
            }
        }

        // Example: entries {0:360p, 1:480p} with manual clarity 2; getDefaultDefinition walks 2
        // then 1 and returns 480p, getClarity turns that into a key, and the entry under that key
        // becomes the current info.
        VideoInfo currentVideoInfo = videoInfoSparseArray.get(getClarity(getDefaultDefinition(urlSparseArray)));


        if (currentVideoInfo != null) {
            sCurrentVideoInfo = currentVideoInfo;

        } else {
            // 如果找不到匹配清晰度的地址，则选择最低清晰度，最低清晰度为0
            sCurrentVideoInfo = videoInfoSparseArray.get(0);
        }

        // Reached only when neither the chosen key nor key 0 has an entry; with fallback enabled
        // the first present of keys 0–3 is used, which after the key-0 miss means 1, 2 or 3.
        if (sCurrentVideoInfo == null) {
            ensureCoreConfig();
            boolean fallbackEnable = mCoreConfig.isVideoClarityFallbackEnable();
            if (fallbackEnable) {
                sCurrentVideoInfo = findSuiteVideoInfo(videoInfoSparseArray);
            }

        }
        // The result is also cached in sCurrentVideoInfo and may be null.
        return sCurrentVideoInfo;
    }


    @Override
    public String getDefaultDefinition(SparseArray<String> definitionSparseArray) {
        String definition = null;

        if (!isAutoMode) {
            // Walks down from the chosen key to 0 and takes the first present; e.g. chosen 3 with
            // keys {0,1} gives key 1's definition.
            for (int current = sVideoClarity; current >= 0; current--) {
                definition = definitionSparseArray.get(current);
                if (definition != null) {
                    break;
                }
            }
        } else {
            definition = getAutoModeVideoInfo(definitionSparseArray);
        }

        // Also catches an empty string found above and falls back to key 0's definition, which may
        // itself be null.
        if (TextUtils.isEmpty(definition)) {
            definition = definitionSparseArray.get(0);
        }

        return definition;
    }

    @Override
    public int getDefaultResolution4Preload(SparseArray<String> definitionSparseArray) {
        ensureCoreConfig();
        // This config value is kept when the chosen definition is null or is none of the four
        // strings below.
        int defaultResolution = mCoreConfig.getVideoPreloadResolution();

        String definition = null;
        // Same selection as getDefaultDefinition minus its final key-0 fallback; in auto mode it
        // can also update sVideoClarity.
        if (!isAutoMode) {
            for (int current = sVideoClarity; current >= 0; current--) {
                definition = definitionSparseArray.get(current);
                if (definition != null) {
                    break;
                }
            }
        } else {
            definition = getAutoModeVideoInfo(definitionSparseArray);
        }

        if ("360p".equals(definition)) {
            defaultResolution = 0;
        } else if ("480p".equals(definition)) {
            defaultResolution = 1;
        } else if ("720p".equals(definition)) {
            defaultResolution = 2;
        } else if ("1080p".equals(definition)) {
            defaultResolution = 3;
        }

        return defaultResolution;
    }

    private String getAutoModeVideoInfo(SparseArray<String> definitionSparseArray) {
        String definition = null;

        if (definitionSparseArray == null) {
            return definition;
        }

        // Off Wi-Fi, or when no present key is within the Wi-Fi limit, key 0 is used.
        if (VideoCoreContext.getHostContext().isWifiOn()) {
            // The loop walks the keys present from highest to lowest. For example, keys
            // {0,1,2} with a Wi-Fi limit of 1 pick key 1.
            for (int i = definitionSparseArray.size() - 1; i >= 0; i--) {
                int current = definitionSparseArray.keyAt(i);
                definition = definitionSparseArray.valueAt(i);

                ensureCoreConfig();
                // When a key passes this limit, it is also recorded in sVideoClarity while auto
                // mode stays on.
                int limited = mCoreConfig.getWifiDefinition();
                if (definition != null && current <= limited) {
                    sVideoClarity = current;
                    return definition;
                }

            }
        }
        // Both branches yield key 0's value, or null when it is absent.
        if (definitionSparseArray.get(0) == null)
            definition = null;
        else
            definition = definitionSparseArray.get(0);
        return definition;
    }

    @Override
    public int getDefaultOfflineClarity() {
        int defaultClarity = 0;
        if (!VideoClarityUtils.canPlayHDVideo()) {
            return 0;
        }
        // Loaded once from config, or 0 without one, and the stored value is reused afterwards;
        // the non-HD return above skips this load.
        if (sDefaultOfflineClarity == VIDEO_CLARITY_UNKNOW) {
            sDefaultOfflineClarity = mCoreConfig != null ? mCoreConfig.getDefaultOfflineClarity() : defaultClarity;
        }

        // offline clarity is capped at 1
        if (sDefaultOfflineClarity == 2
                || sDefaultOfflineClarity == 3) {
            // Only 2 and 3 are lowered; the lowered value is kept in the field but not written
            // back to config.
            sDefaultOfflineClarity = 1;
        }

        return sDefaultOfflineClarity;
    }

    @Override
    public void setDefaultOfflineClarity(int clarity) {
        // An unchanged value skips the config write; a new value is written through only when a
        // config is present.
        if (sDefaultOfflineClarity == clarity) {
            return;
        }
        sDefaultOfflineClarity = clarity;
        if (mCoreConfig != null) {
            mCoreConfig.setDefaultOfflineClarity(sDefaultOfflineClarity);
        }
    }

    @Override
    public int getClarity(String definition) {
        // Returns the second element of the pair VideoClarityUtils.convertDefinition builds for
        // the string.
        return VideoClarityUtils.convertDefinition(definition).second;
    }

    /**
     * Lazily fills in the context default config the first time a config-dependent path needs one.
     */
    private void ensureCoreConfig() {
        if (mCoreConfig == null)
            mCoreConfig = VideoCoreContext.getDefaultCoreConfig();
    }
}
