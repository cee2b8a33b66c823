/*
 * Serves the player plugin's preload requests through one shared instance. init routes the
 * engine's queued playback events into the app's logs. preloadById wraps a video id in a
 * PreloaderVidItem whose listener builds the request URL through VideoUrlDepend and whose callback
 * logs preload errors, then queues it on the static engine preloader. cancelPreloadById removes a
 * queued task by id.
 */
package com.android.et.english.video;

import android.text.TextUtils;

import com.android.et.english.MainApplication;
import com.bytedance.flutter.plugin.videoplayer.IVideoPreloader;
import com.ss.android.agilelogger.ALog;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.ttvideoengine.IPreLoaderItemCallBackListener;
import com.ss.ttvideoengine.PreLoaderItemCallBackInfo;
import com.ss.ttvideoengine.PreloaderVidItem;
import com.ss.ttvideoengine.PreloaderVidItemListener;
import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.log.VideoEventListener;
import com.ss.ttvideoengine.log.VideoEventManager;
import com.ss.ttvideoengine.model.VideoInfo;
import com.ss.ttvideoengine.preloader.TTAVPreloaderItem;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPreLoaderManager implements IVideoPreloader {

    /**
     * The holder class is loaded, and INSTANCE built, on the first getInstance call; JVM class
     * initialisation makes that happen once even across threads.
     */
    public static VideoPreLoaderManager getInstance() {
        return VideoPreLoaderManager.LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        static VideoPreLoaderManager INSTANCE = new VideoPreLoaderManager();
    }

    /**
     * Sets static engine state and registers the listener below on VideoEventManager.instance;
     * each further call passes a new listener to setListener.
     */
    public void init() {
        TTVideoEngine.setTTDNSServerHost("dig.bdurl.net");
        VideoEventManager.instance.setLoggerVersion(2);
        VideoEventManager.instance.setListener(new VideoEventListener() {
            @Override
            public void onEvent() {
                JSONArray jsonArray = VideoEventManager.instance.popAllEvents();
                // The try wraps the whole loop, so a JSONException at one index skips that entry
                // and all later ones in the batch.
                try {
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            AppLog.recordMiscLog(
                                    MainApplication.getInstance().getApplicationContext(),
                                    "video_playq",
                                    jsonArray.getJSONObject(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEventV2(String event) {
                // Every object in the batch is tagged with params_for_special and sent as an event
                // named by the callback argument.
                JSONArray jsonArray = VideoEventManager.instance.popAllEventsV2();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Here the try sits inside the loop, so a bad entry is skipped and the
                        // rest are still sent.
                        try {
                            JSONObject object = jsonArray.getJSONObject(i);
                            object.putOpt("params_for_special", "videoplayer_monitor");
                            AppLogNewUtils.onEventV3(event, object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void preloadById(String vid, boolean bulletSubtitle, int res, int preloadSize) {
        // res goes through getResolution; preloadSize is passed through unchanged.
        PreloaderVidItem item = new PreloaderVidItem(vid, getResolution(res), preloadSize, false);
        PreloaderVidItemListener listener = new PreloaderVidItemListener() {
            @Override
            public String apiString(
                    Map<String, String> extMap, String vid, int dynamicVideo) {
                // Uses the same constant arguments as ETDataSourceFactory, but with the vid and
                // map that this callback receives.
                return VideoUrlDepend.urlWithVideoId(
                        0,
                        vid,
                        0,
                        "",
                        1,
                        0,
                        extMap,
                        null
                );
            }

            @Override
            public String authString(String vid, int dynamicVideo) {
                return "";
            }

            @Override
            public void onUsingUrlInfos(List<VideoInfo> infos) {
            }
        };
        // The URL listener is set through the public field and the result callback through a
        // setter, both before addTask queues the item.
        item.mListener = listener;

        IPreLoaderItemCallBackListener itemCallBackListener = new IPreLoaderItemCallBackListener() {
            @Override
            public void preloadItemInfo(PreLoaderItemCallBackInfo info) {
                if (info == null) {
                    return;
                }
                // Only callbacks with key 3 that carry a preloadError are logged; callbacks with
                // any other key are ignored.
                if (info.getKey() == 3) {
                    com.ss.ttvideoengine.utils.Error errorType = info.preloadError;
                    if (errorType != null) {
                        ALog.e("VideoPreloadManager",
                                "preload fail, code:" + errorType.code + " msg:" + errorType.description);
                    }
                }
            }
        };
        item.setCallBackListener(itemCallBackListener);
        TTVideoEngine.addTask(item);
    }

    @Override
    public void cancelPreloadById(String vid, boolean url, int level) {
        // Cancels by vid alone; url and level are not used.
        TTVideoEngine.cancelPreloadTask(vid);
    }

    @Override
    public void increasePreloadCiteCount(String videoId) {
        getTaskIdByVid(videoId);
    }

    @Override
    public void decreasePreloadCiteCount(String videoId) {
        getTaskIdByVid(videoId);
    }

    @Override
    public TTAVPreloaderItem getPreloadItemById(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return null;
        }
        getTaskIdByVid(videoId);
        return null;
    }

    private long getTaskIdByVid(String vid) {
        if (TextUtils.isEmpty(vid)) {
            return 0;
        }
        return 0;
    }

    /**
     * Values 0 to 4 map to the labelled levels. Any other value, negatives included, falls back to
     * SuperHigh just as 2 does, so for example 7 gives SuperHigh.
     */
    private static Resolution getResolution(int resol) {
        Resolution resolution;
        if (resol == 0) { // 标准
            resolution = Resolution.Standard;
        } else if (resol == 1) { // 高清
            resolution = Resolution.High;
        } else if (resol == 2) { // 超清
            resolution = Resolution.SuperHigh;
        } else if (resol == 3) { // 蓝光
            resolution = Resolution.ExtremelyHigh;
        } else if (resol == 4) { // 4K
            resolution = Resolution.FourK;
        } else {
            resolution = Resolution.SuperHigh;
        }

        return resolution;
    }
}
