// Stands in for the video engine SDK's com.ss.ttvideoengine.TTVideoEngine: playback is handed on to
// android.media.MediaPlayer; the engine-wide options, the data loader and preloading are no-ops.
package com.ss.ttvideoengine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ss.ttvideoengine.model.VideoInfo;
import com.ss.ttvideoengine.model.VideoModel;
import com.ss.ttvideoengine.preloader.TTAVPreloaderItem;
import com.ss.ttvideoengine.utils.Error;

import java.util.HashMap;

/**
 * One video on one MediaPlayer. A direct or local URL is played as given; with a VideoModel, the URL
 * of its stream of the configured resolution; with a DataSource, the URL that it builds for the video
 * id. Playback states: 0 stopped, 1 playing, 2 paused, 3 error.
 */
public class TTVideoEngine {
    private final MediaPlayer player = new MediaPlayer();
    private VideoEngineListener listener;
    private String url;
    private AssetFileDescriptor asset;
    private DataSource dataSource;
    private VideoModel model;
    private Resolution resolution = Resolution.Standard;
    private SeekCompletionListener seekListener;
    private PlaybackParams params;
    private boolean preparing, prepared, wantPlay, released, muted, rendered;
    private int state, startTime;
    private float left = 1f, right = 1f;
    private long playingSince;
    private int watched;

    public TTVideoEngine(Context context, int type) {
        player.setOnPreparedListener(mp -> onPrepared());
        player.setOnSeekCompleteListener(mp -> endSeek(true));
        player.setOnCompletionListener(mp -> {
            stopWatch(0);
            wantPlay = false;
            listener.onPlaybackStateChanged(this, 0);
            listener.onCompletion(this);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            fail(new Error(what, "MediaPlayer error " + what + "/" + extra));
            return true;
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                listener.onLoadStateChanged(this, what == MediaPlayer.MEDIA_INFO_BUFFERING_START ? 2 : 1);
            }
            return false;
        });
        player.setOnBufferingUpdateListener((mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    public static void setHTTPDNSFirst(boolean first) {
    }

    public static void setForceUseLitePlayer(boolean force) {
    }

    public static void setStringValue(int key, String value) {
    }

    public static void setIntValue(int key, int value) {
    }

    public static void startDataLoader(Context context) {
    }

    public static void setTTDNSServerHost(String host) {
    }

    /** Preloading only fills the engine's cache; MediaPlayer streams without it, so tasks are dropped. */
    public static void addTask(PreloaderVidItem item) {
    }

    public static void cancelPreloadTask(String videoId) {
    }

    public void setNetworkClient(Object client) {
    }

    public void configResolution(Resolution resolution) {
        this.resolution = resolution;
    }

    /** The stand-in plays one stream: that of the configured resolution. */
    public Resolution[] supportedResolutionTypes() {
        return new Resolution[]{resolution};
    }

    /** The stand-in fetches no video info, so the listener is never called. */
    public void setVideoInfoListener(VideoInfoListener listener) {
    }

    /** The DataSource builds the URL of the video id itself. */
    public void setVideoID(String videoId) {
    }

    public void setVideoModel(VideoModel model) {
        this.model = model;
    }

    /** The stand-in's preloader items hold no data, so the video is loaded as if none were given. */
    public void setPreloaderItem(TTAVPreloaderItem item) {
    }

    /** Request options of the play-info fetch, which the stand-in doesn't make. */
    public void setPlayAPIVersion(int version, String authorization) {
    }

    public void setTag(String tag) {
    }

    /** MediaPlayer plays no encrypted streams: keys are not used. */
    public void setEncodedKey(String key) {
    }

    public void setDecryptionKey(String key) {
    }

    public void setCacheControlEnabled(boolean enabled) {
    }

    public void setDefaultFileCacheDir(String dir) {
    }

    public void setIntOption(int key, int value) {
    }

    public void setListener(VideoEngineListener listener) {
        this.listener = listener;
    }

    public void setDirectURL(String url) {
        this.url = url;
    }

    public void setLocalURL(String path) {
        this.url = path;
    }

    public void setDataSource(AssetFileDescriptor asset) {
        this.asset = asset;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void setStartTime(int ms) {
        startTime = ms;
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void setVolume(float left, float right) {
        this.left = left;
        this.right = right;
        setIsMute(muted);
    }

    public float getVolume() {
        return left;
    }

    /** MediaPlayer's gains run from 0 to 1. */
    public float getMaxVolume() {
        return 1f;
    }

    public void setIsMute(boolean mute) {
        muted = mute;
        player.setVolume(mute ? 0f : left, mute ? 0f : right);
    }

    public void setPlaybackParams(PlaybackParams params) {
        this.params = params;
        if (prepared) {
            player.setPlaybackParams(params);
        }
    }

    /** Loads the source; the listener hears onPrepared, or onError when it can't be played. */
    public void prepare() {
        if (preparing || prepared || released) {
            return;
        }
        preparing = true;
        try {
            if (asset != null) {
                player.setDataSource(asset);
            } else if (url == null && model != null) {
                String[] names = {"360p", "480p", "720p", "1080p"};
                VideoInfo info = model.videoRef == null ? null
                        : model.videoRef.getVideoInfoWithClarity(names[Math.min(resolution.ordinal(), 3)]);
                player.setDataSource(info == null ? null : info.mUrl);
            } else {
                player.setDataSource(url != null || dataSource == null ? url
                        : dataSource.apiForFetcher(new HashMap<>(), 0));
            }
            listener.onPrepare(this);
            player.prepareAsync();
        } catch (Exception e) {
            fail(new Error(-1, String.valueOf(e)));
        }
    }

    public void play() {
        wantPlay = true;
        if (prepared) {
            start();
        } else {
            prepare();
        }
    }

    public void pause() {
        wantPlay = false;
        if (state == 1) {
            player.pause();
            stopWatch(2);
            listener.onPlaybackStateChanged(this, 2);
        }
    }

    public void pauseByInterruption() {
        pause();
    }

    public int getPlaybackState() {
        return state;
    }

    public boolean isStarted() {
        return state == 1 || state == 2;
    }

    public void release() {
        if (state == 1) {
            stopWatch(0);
        }
        released = true;
        prepared = false;
        endSeek(false);
        player.release();
    }

    /** Seeks to ms; the listener always hears the end. Before preparing, ms becomes the start time. */
    public void seekTo(int ms, SeekCompletionListener listener) {
        if (!prepared) {
            startTime = ms;
            listener.onCompletion(!released);
            return;
        }
        endSeek(false);
        seekListener = listener;
        player.seekTo(ms);
    }

    public int getCurrentPlaybackTime() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getVideoWidth() {
        return prepared ? player.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return prepared ? player.getVideoHeight() : 0;
    }

    /** The time spent playing, in ms. */
    public int getWatchedDuration() {
        return watched + (state == 1 ? (int) (SystemClock.elapsedRealtime() - playingSince) : 0);
    }

    private void onPrepared() {
        preparing = false;
        prepared = true;
        if (startTime > 0) {
            player.seekTo(startTime);
        }
        if (params != null) {
            player.setPlaybackParams(params);
        }
        listener.onPrepared(this);
        if (wantPlay) {
            start();
        }
    }

    private void start() {
        player.start();
        if (state != 1) {
            state = 1;
            playingSince = SystemClock.elapsedRealtime();
            listener.onPlaybackStateChanged(this, 1);
        }
        if (!rendered) {
            rendered = true;
            listener.onVideoSizeChanged(this, player.getVideoWidth(), player.getVideoHeight());
            listener.onRenderStart(this);
        }
    }

    private void stopWatch(int newState) {
        watched = getWatchedDuration();
        state = newState;
    }

    private void endSeek(boolean success) {
        SeekCompletionListener l = seekListener;
        seekListener = null;
        if (l != null) {
            l.onCompletion(success);
        }
    }

    private void fail(Error error) {
        if (state == 1) {
            stopWatch(3);
        }
        state = 3;
        preparing = false;
        listener.onPlaybackStateChanged(this, 3);
        listener.onError(error);
    }
}
