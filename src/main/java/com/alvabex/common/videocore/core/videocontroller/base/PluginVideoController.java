/*
 * Drives one video engine on behalf of a plugin host. play() builds a fresh engine, picks a source
 * from the PlayerEntity, and then either starts at once or lets a plugin take over. View surface
 * callbacks, engine listener callbacks and a 500 ms handler poll feed playback state back in. Each
 * change is reported to plugins as events, to registered monitors through the status dispatcher,
 * and into the data context. A start made before a surface exists is queued as a pending doPlay
 * that surfaceCreated or textureViewCreated runs later. releaseMedia saves progress, frees the
 * engine and resets the per-video fields so play() can be called again.
 */
package com.alvabex.common.videocore.core.videocontroller.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.alvabex.common.videocore.R;
import com.alvabex.common.videocore.api.IVideoControllerMonitor;
import com.alvabex.common.videocore.api.IVideoFullscreen;
import com.alvabex.common.videocore.api.VideoCoreContext;
import com.alvabex.common.videocore.core.VideoStatusDispatcher;
import com.alvabex.common.videocore.core.context.VideoBaseDataContext;
import com.alvabex.common.videocore.core.event.plugin.BufferUpdateEvent;
import com.alvabex.common.videocore.core.event.plugin.CommonPluginEvent;
import com.alvabex.common.videocore.core.event.plugin.DefinitionChangeEvent;
import com.alvabex.common.videocore.core.event.plugin.FullScreenChangeEvent;
import com.alvabex.common.videocore.core.event.plugin.NetworkChangeEvent;
import com.alvabex.common.videocore.core.event.plugin.ProgressChangeEvent;
import com.alvabex.common.videocore.core.event.plugin.VideoInfoReadyEvent;
import com.alvabex.common.videocore.core.mediaview.videoview.IVideoView;
import com.alvabex.common.videocore.core.mediaview.videoview.IVideoViewCallback;
import com.alvabex.common.videocore.core.plugincore.IVideoPluginCommand;
import com.alvabex.common.videocore.core.plugincore.IVideoPluginEvent;
import com.alvabex.common.videocore.core.plugincore.stub.BaseVideoPluginHost;
import com.alvabex.common.videocore.core.state.PlayerState;
import com.alvabex.common.videocore.core.videocontroller.DefaultDataSource;
import com.alvabex.common.videocore.core.videocontroller.VideoLogger;
import com.alvabex.common.videocore.helper.VideoPref;
import com.alvabex.common.videocore.utils.VideoClarityUtils;
import com.alvabex.common.videocore.utils.VideoCommonUtils;
import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.SeekCompletionListener;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.VideoEngineListener;
import com.ss.ttvideoengine.VideoInfoListener;
import com.ss.ttvideoengine.model.VideoInfo;
import com.ss.ttvideoengine.model.VideoModel;
import com.ss.ttvideoengine.model.VideoRef;

import java.util.ArrayList;

/**
 * T is the type returned by PlayerEntity.getArticleModel and handed to monitors as the data
 * source. DataContext mirrors volume, definitions, clarity count, duration and progress for
 * plugins to read.
 */
public abstract class PluginVideoController<T, DataContext extends VideoBaseDataContext> extends BaseVideoPluginHost
        implements IBaseVideoController<T>, IVideoViewCallback, VideoEngineListener, WeakHandler.IHandler,
        VideoInfoListener {

    /**
     * Handler message code for the progress poll. resumeProgressUpdate posts it,
     * pauseProgressUpdate removes any queued copies, and handleMsg posts it again every 500 ms
     * while playing.
     */
    private static final int MSG_UPDATE_PROGRESS = 101;

    /**
     * Last model passed to onFetchedVideoInfo; releaseMedia clears it.
     */
    protected VideoModel             mVideoModel;
    /**
     * Entity of the current video. play sets it, retry reuses it to rebuild the engine, and
     * releaseMedia clears it, so a retry after a release only recreates the engine.
     */
    protected PlayerEntity<T>        mPlayerEntity;
    /**
     * Runnables held until a surface is valid. enqueueAction creates the list on first use;
     * execPendingActions, pauseVideo and releaseMedia empty it.
     */
    private   ArrayList<Runnable>    mPendingActions;
    private   boolean                mExecutingActions;                             // 执行mPendingActions, 防止重复
    /**
     * Holder from the last surfaceCreated. It is null for texture views and after a destroy, and
     * startVideo then falls back to the view's Surface.
     */
    private   SurfaceHolder          mSurfaceHolder;
    /**
     * Replaced by each createVideoEngine and set to null by releaseMedia; isVideoReleased reports
     * exactly that null.
     */
    protected TTVideoEngine          mVideoEngine;
    protected IVideoView             mVideoView;
    /**
     * True once a surface has been handed to the engine; while it is set, both surface-created
     * callbacks return early. Only textureViewDestroyed clears it.
     */
    private   boolean                mHasSetDisplay            = false;
    /**
     * While true, a newly created surface pauses the video instead of running queued actions. play
     * clears it when it starts the video itself.
     */
    protected boolean                mNeedReset                = false;
    private   AudioManager           mAudioManager;
    /**
     * Tracks whether mReceiver is registered, so repeated starts and pauses register and
     * unregister it only once.
     */
    private   boolean                mIsRegister               = false;
    private   boolean                mIsRotateEnable           = true;
    /**
     * Kept on the controller so startVideo can reapply it to each new engine.
     */
    private   boolean                mIsMute                   = false;
    private   VideoRenderMode        mRenderMode               = VideoRenderMode.RENDER_MODE_AUTO_FIT;
    private   String                 mCurrentDefinition;
    /**
     * Number of clarities on offer: 1 for a plain local or direct URL, or the count of non-null
     * entries for a fetched model.
     */
    private   int                    mClarityCount             = 0;
    /**
     * When false, restorePlayPosition ignores saved progress and uses the entity's start position.
     */
    private   boolean                mRemeberPos               = true;
    /**
     * The size last pushed to the view, either from the entity or from the selected video info.
     * releaseMedia zeroes it.
     */
    protected int                    mLastVideoWidth           = 0;
    protected int                    mLastVideoHeight          = 0;
    protected DataContext            mVideoDataContext;
    private   boolean                mIsFullScreen             = false;

    private IVideoFullscreen              mFullScreenListener;
    protected WeakHandler                 mHandler                  = new WeakHandler(this);
    private   VideoStatusDispatcher<T>    mVideoStatusDispatcher    = new VideoStatusDispatcher<>();
    protected VideoCoreContext.VideoCoreConfig mCoreConfig;
    /**
     * Written only by handleMsg from the engine. releaseMedia leaves it unchanged, and replay uses
     * it to send a zero-progress tick.
     */
    protected long                          mDuration;
    /**
     * Set by onCompletion. It stops releaseMedia from saving the progress of a finished video and
     * is one half of isVideoPlaybackCompleted.
     */
    protected boolean                       mIsComplete;
    /**
     * Count of buffer starts since the last play(). mCanCountBlocked is cleared by seekTo so that
     * buffering caused by the seek is not counted.
     */
    private   int                           mBlockedCount             = 0;
    private   boolean                       mCanCountBlocked          = true;
    /**
     * Last polled playback position. retry uses it as the start position for the rebuilt engine.
     */
    protected long                          mCurrent;
    /**
     * A single event object reused for every progress tick; its fields are overwritten each time.
     */
    private   ProgressChangeEvent           mProgressChangeEvent      = new ProgressChangeEvent();
    /**
     * Start position for the next startVideo, where -1 means none. startVideo, onCompletion and
     * releaseMedia all set it back to -1.
     */
    protected long                          mPendingSeekToPosition    = -1;
    /**
     * 该标记表明 Surface 是否存在
     */
    private   boolean                       mIsSurfaceValid           = false;
    /**
     * Set when a surface is destroyed. The next surface creation then does not auto-resume a
     * paused video, and clears the flag.
     */
    private   boolean                       pauseByDestroy;
    private   boolean                       mPausedByAudioFocusLoss;
    /**
     * Percent of the video played at the last resolution change, from configResolution. Errors and
     * releases reset it to 0.
     */
    private   int                           mClarityChangeTime;
    /**
     * Info chosen by getSelectVideoInfo for the last fetched model. It stays unchanged when the
     * selection yields null.
     */
    protected VideoInfo                     selectedVideoInfo;

    /**
     * Pauses only on permanent or transient focus loss, and only while playing; other focus
     * changes, such as gains, are ignored. mPausedByAudioFocusLoss lets callers tell this pause
     * from a user pause, and startVideo clears it.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if ((focusChange == AudioManager.AUDIOFOCUS_LOSS
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) && isVideoPlaying()) {
                VideoLogger.writeVideoLog("onAudioFocusChange");
                mPausedByAudioFocusLoss = true;
                if (mVideoEngine != null) {
                    // The engine is told about the interruption before pauseVideo runs the usual
                    // pause path, which also stops the poll and clears queued actions.
                    mVideoEngine.pauseByInterruption();
                    resumeOtherMusicPlayer();
                }
                pauseVideo();
            }
        }
    };

    /**
     * Creates the data context by reflection, so DataContext needs an accessible no-argument
     * constructor. If creation throws, the exception is printed and the context stays null, as it
     * does for a null class. The core config starts as the default until setCoreConfig replaces
     * it.
     */
    public PluginVideoController(Class<DataContext> dataContextClass) {
        if (dataContextClass != null) {
            try {
                mVideoDataContext = dataContextClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        mCoreConfig = VideoCoreContext.getDefaultCoreConfig();
    }

    public DataContext getVideoDataContext() {
        return mVideoDataContext;
    }

    // 设置视频核心配置
    public void setCoreConfig(VideoCoreContext.VideoCoreConfig coreConfig) {
        mCoreConfig = coreConfig;
    }

    public VideoCoreContext.VideoCoreConfig getCoreConfig() {
        return mCoreConfig;
    }

    /**
     * Maps simple commands to controller actions and then always passes the command on to the base
     * host. PAUSE acts only when the video is not already paused. FULLSCREEN toggles based on
     * mIsFullScreen, while ENTER and EXIT force one direction. Unknown codes reach only the base
     * host.
     */
    @Override
    public void execCommand(int command) {
        if (command == IVideoPluginCommand.VIDEO_HOST_CMD_PLAY) {
            startVideo();
        } else if (command == IVideoPluginCommand.VIDEO_HOST_CMD_SEEK_START) {
            // Stops progress ticks while a seek is being set up. onSeekComplete restarts the poll
            // once the engine finishes seeking.
            pauseProgressUpdate();
        } else if (command == IVideoPluginCommand.VIDEO_HOST_CMD_PAUSE) {
            if (!isVideoPaused()) {
                pauseVideo();
            }
        } else if (command == IVideoPluginCommand.VIDEO_HOST_CMD_FULLSCREEN) {
            if (isFullScreen()) {
                exitFullScreen();
            } else {
                enterFullScreen();
            }
        } else if (command == IVideoPluginCommand.VIDEO_HOST_CMD_ENTER_FULLSCREEN) {
            enterFullScreen();
        } else if (command == IVideoPluginCommand.VIDEO_HOST_CMD_EXIT_FULLSCREEN) {
            exitFullScreen();
        } else if (command == IVideoPluginCommand.VIDEO_HOST_CMD_RETRY) {
            retry();
        } else if (command == IVideoPluginCommand.VIDEO_HOST_CMD_REPLAY) {
            replay();
        }
        super.execCommand(command);
    }

    /**
     * Handles commands that carry parameters. The casts are unchecked: SEEK expects a Long,
     * SET_VOLUME an Integer, CONFIG_RESOLUTION a definition String and NOFITY_FULLSCREEN a
     * Boolean. A null parameter or a wrong type throws. Negative positions and volumes are
     * ignored, and the volume is applied equally to both channels.
     */
    @Override
    public void execCommand(IVideoPluginCommand command) {
        if (command != null) {
            if (command.getCommand() == IVideoPluginCommand.VIDEO_HOST_CMD_SEEK) {
                long position = (Long)command.getParams();
                if (position >= 0) {
                    seekTo(position);
                }
            } else if (command.getCommand() == IVideoPluginCommand.VIDEO_HOST_CMD_SET_VOLUME) {
                int volume = (Integer)command.getParams();
                if (volume >= 0) {
                    setVolume(volume, volume);
                }
            } else if (command.getCommand() == IVideoPluginCommand.VIDEO_HOST_CMD_CONFIG_RESOLUTION) {
                String Definition = (String)command.getParams();
                if (!TextUtils.isEmpty(Definition)) {
                    // The definition string is converted to a gear and goes through
                    // configResolution(gear), which counts as a user call.
                    configResolution(VideoClarityUtils.DefinitionToIntResolution(Definition));
                }
            } else if (command.getCommand() == IVideoPluginCommand.VIDEO_HOST_CMD_NOFITY_FULLSCREEN) {
                boolean fullscreen = (Boolean)command.getParams();
                if (fullscreen) {
                    enterFullScreen();
                } else {
                    exitFullScreen();
                }
            }
        }
        super.execCommand(command);
    }

    @Override
    public IVideoView getVideoView() {
        return mVideoView;
    }

    /**
     * Registers this controller as the view's callback so surface and fullscreen events reach it,
     * and pushes the stored rotate setting to the new view.
     */
    @Override
    public void setVideoView(IVideoView videoView) {
        mVideoView = videoView;
        if (mVideoView != null) {
            mVideoView.setVideoViewCallback(this);
            mVideoView.setRotateEnabled(mIsRotateEnable);
        }
    }

    @Override
    public void setRotateEnabled(boolean rotate) {
        mIsRotateEnable = rotate;
        if (getVideoView() != null) {
            getVideoView().setRotateEnabled(rotate);
        }
    }

    /**
     * Does nothing before an engine exists. After setting the gains, it reads back the engine's
     * volume and maximum, so the data context holds what the engine reports.
     */
    @Override
    public void setVolume(long leftGain, long rightGain) {
        if (mVideoEngine != null) {
            mVideoEngine.setVolume(leftGain, rightGain);
            mVideoDataContext.setVolume(mVideoEngine.getVolume());
            mVideoDataContext.setMaxVolume(mVideoEngine.getMaxVolume());
        }
    }

    @Override
    public void setIsMute(boolean isMute) {
        VideoLogger.writeVideoLog("setIsMute " + isMute);
        mIsMute = isMute;
        if (mVideoEngine != null) {
            mVideoEngine.setIsMute(mIsMute);
        }
    }

    /**
     * The mode is stored even without an engine, and startVideo reapplies it. The enum ordinal is
     * what gets passed, so reordering the VideoRenderMode constants changes the value the engine
     * receives.
     */
    @Override
    public void setRenderMode(VideoRenderMode renderMode) {
        mRenderMode = renderMode;
        if (mVideoEngine != null) {
            // 4: render mode option
            mVideoEngine.setIntOption(4, mRenderMode.ordinal());
        }
    }

    /**
     * This public entry always treats the resolution change as user-initiated.
     */
    @Override
    public void configResolution(int gear) {
        configResolution(gear, true);
    }

    /**
     * Repeats of the current state are ignored, so the listener, monitors and plugins each see a
     * transition only once.
     */
    @Override
    public void onSetFullScreen(boolean isFullScreen) {
        if (mIsFullScreen == isFullScreen) {
            return;
        }
        mIsFullScreen = isFullScreen;
        if (mFullScreenListener != null) {
            mFullScreenListener.onFullscreen(isFullScreen);
        }
        if (mVideoStatusDispatcher != null) {
            mVideoStatusDispatcher.onFullScreen(isFullScreen);
        }
        notifyVideoPluginEvent(new FullScreenChangeEvent(isFullScreen));
    }

    /**
     * Resets the buffer count and always builds a new engine, even when the entity is null.
     * Sources are tried in this order: preloader item, cached VideoModel, local URL, direct URL,
     * and finally fetch by video id. After the source, the keys are set and the start position is
     * recorded. Unless a plugin consumes TRY_PLAY, the video then starts.
     */
    @Override
    public void play(PlayerEntity<T> playerEntity) {
        mBlockedCount = 0;
        mPlayerEntity = playerEntity;
        createVideoEngine();
        if (playerEntity == null) {
            return;
        }
        // A call on the engine class, made after the engine above was already constructed.
        TTVideoEngine.setForceUseLitePlayer(mCoreConfig != null && mCoreConfig.isVideoEngineFallbackForceLite());
        VideoLogger.writeVideoLog("tryplay " + playerEntity.getVideoId());
        if (mVideoEngine != null) {
            if (getVideoView() != null) {
                // The entity's size seeds the view before any model info arrives;
                // onFetchedVideoInfo may later replace it.
                getVideoView().setVideoSize(playerEntity.getWidth(), playerEntity.getHeight());
                mLastVideoWidth = playerEntity.getWidth();
                mLastVideoHeight = playerEntity.getHeight();
            }
            if (playerEntity.getPreloaderItem() != null) {
                // 优先使用preloader
                mVideoEngine.setPreloaderItem(playerEntity.getPreloaderItem());
                if(playerEntity.getDataSource() != null) {
                    mVideoEngine.setDataSource(playerEntity.getDataSource());
                }else {
                    if(!TextUtils.isEmpty(playerEntity.getAuthorization())){
                        // Without a custom data source, an entity that carries authorization is
                        // marked with sp 2 before DefaultDataSource wraps it.
                        playerEntity.setSp(2);
                    }
                    mVideoEngine.setDataSource(new DefaultDataSource(playerEntity));
                }

                // The preloader's mResolution is used as an index into Resolution.values(), so an
                // out-of-range value throws ArrayIndexOutOfBoundsException.
                mVideoEngine.configResolution(Resolution.values()[playerEntity.getPreloaderItem().mResolution]);
                // On this path, the definitions come from what the engine reports as supported,
                // not from a fetched model.
                mVideoDataContext.setDefinitions(VideoClarityUtils.getDefinitions(mVideoEngine.supportedResolutionTypes()));

                setDefinition(playerEntity.getDefinition(), false);
            } else if (playerEntity.getVideoModel() != null) {
                VideoLogger.writeVideoLog("try play cache");
                // 使用videoEngine的缓存功能
                mVideoEngine.setVideoModel(playerEntity.getVideoModel());
                // The fetched-info step runs at once for the cached model. If a plugin consumes
                // VideoInfoReadyEvent, play returns here: no data source is set, no position is
                // restored and the video does not start.
                if(!onFetchedVideoInfo(playerEntity.getVideoModel())) {
                    if(playerEntity.getDataSource() != null) {
                        mVideoEngine.setDataSource(playerEntity.getDataSource());
                    }else {
                        if(!TextUtils.isEmpty(playerEntity.getAuthorization())){
                            playerEntity.setSp(2);
                        }
                        mVideoEngine.setDataSource(new DefaultDataSource(playerEntity));
                    }
                }else {
                    return;
                }
            } else if(!TextUtils.isEmpty(playerEntity.getLocalUrl())) {
                VideoLogger.writeVideoLog("try play local url");
                setDefinition(playerEntity.getDefinition(), false);
                // A single URL offers exactly one clarity.
                setClarityCount(1);
                mVideoEngine.setLocalURL(playerEntity.getLocalUrl());
            } else if(!TextUtils.isEmpty(playerEntity.getVideoUrl())) {
                VideoLogger.writeVideoLog("try play video url");
                setDefinition(playerEntity.getDefinition(), false);
                setClarityCount(1);
                mVideoEngine.setDirectURL(playerEntity.getVideoUrl());
            } else {
                VideoLogger.writeVideoLog("try play get url");
                // With no URL, the engine resolves the video by id. Authorization selects API
                // version 1 with that token; otherwise version 0 is used with an empty token.
                if (!TextUtils.isEmpty(playerEntity.getAuthorization())) {
                    mVideoEngine.setPlayAPIVersion(1, playerEntity.getAuthorization());
                } else {
                    mVideoEngine.setPlayAPIVersion(0, "");
                }
                if (TextUtils.isEmpty(playerEntity.getTag())) {
                    mVideoEngine.setTag("");
                } else {
                    mVideoEngine.setTag(playerEntity.getTag());
                }
                if(playerEntity.getDataSource() != null) {
                    mVideoEngine.setDataSource(playerEntity.getDataSource());
                }else {
                    if(!TextUtils.isEmpty(playerEntity.getAuthorization())){
                        playerEntity.setSp(2);
                    }
                    mVideoEngine.setDataSource(new DefaultDataSource(playerEntity));
                }
                mVideoEngine.setVideoID(playerEntity.getVideoId());
            }

            // Keys are set on every path, as an empty string when the entity has none.
            if(!TextUtils.isEmpty(playerEntity.getEnCodedKey())){
                mVideoEngine.setEncodedKey(playerEntity.getEnCodedKey());
            }else {
                mVideoEngine.setEncodedKey("");
            }
            if(!TextUtils.isEmpty(playerEntity.getDecryptionKey())){
                mVideoEngine.setDecryptionKey(playerEntity.getDecryptionKey());
            }else {
                mVideoEngine.setDecryptionKey("");
            }
        }
        // This runs even when the engine is null. Monitors receive the same position that
        // startVideo will use as the start time.
        restorePlayPosition(playerEntity.getVideoId(), playerEntity.getStartPosition());
        if (mVideoStatusDispatcher != null) {
            mVideoStatusDispatcher.onVideoSetDataSource(getDataSource(), mPendingSeekToPosition);
        }
        // If a plugin returns true for TRY_PLAY, it takes over starting, and mNeedReset keeps its
        // current value.
        if (!notifyVideoPluginEvent(new CommonPluginEvent(IVideoPluginEvent.VIDEO_PLUGIN_EVENT_TRY_PLAY))) {
            startVideo();
            mNeedReset = false;
        }
    }

    /**
     * A plugin consuming PLAY_START cancels the start entirely. Otherwise this takes audio focus,
     * watches connectivity, and reapplies mute, render mode and any pending start time to the
     * engine. It then plays right away on the current holder or view surface, or later through the
     * pending queue once a surface is created.
     */
    @Override
    public void startVideo() {
        if (notifyVideoPluginEvent(new CommonPluginEvent(IVideoPluginEvent.VIDEO_PLUGIN_EVENT_PLAY_START))) {
            return;
        }
        VideoLogger.writeVideoLog("startVideo");
        mPausedByAudioFocusLoss = false;
        registerNetReceiver();
        pauseOtherMusicPlayer();

        IVideoView videoView = getVideoView();
        if (videoView != null) {
            if (mIsRotateEnable) {
                videoView.enableAutoRotate();
            } else {
                videoView.disableAutoRotate();
            }
        }
        if (mVideoEngine != null) {
            mVideoEngine.setIsMute(mIsMute);
            setRenderMode(mRenderMode);
            // Only positive positions become a start time, so both 0 and -1 skip setStartTime. The
            // value is narrowed to int. Example: restored progress 42000 gives
            // setStartTime(42000), and the field is reset to -1 further down.
            if (mPendingSeekToPosition > 0) {
                mVideoEngine.setStartTime((int)mPendingSeekToPosition);
            }
        }
        mIsComplete = false;
        setKeepScreenOn(true);
        Surface surface = null;
        if (mVideoView != null) {
            surface = mVideoView.getSurface();
        }
        // The surface counts as missing when there is no holder and the view's Surface is null or
        // invalid. This overrides a stale mIsSurfaceValid.
        if (mSurfaceHolder == null && (surface == null || !surface.isValid())) {
            mIsSurfaceValid = false;
        }
        if (!mIsSurfaceValid) {
            // Toggling the view gets the surface callbacks to fire. Because the surface is invalid
            // here, execAction always queues doPlay, and execPendingActions in a surface-created
            // callback runs it later.
            reattachSurface();
            execAction(new Runnable() {
                @Override
                public void run() {
                    doPlay();
                }
            });
        } else {
            if (mVideoEngine != null) {
                if (mSurfaceHolder != null) {
                    mVideoEngine.setSurfaceHolder(mSurfaceHolder);
                } else if (surface != null) {
                    mVideoEngine.setSurface(surface);
                }
                doPlay();
            }
        }
        // Cleared even when playback is deferred, because the start time has already been given to
        // the engine above.
        mPendingSeekToPosition = -1;
        if (mVideoStatusDispatcher != null) {
            mVideoStatusDispatcher.onVideoResume();
        }
    }

    /**
     * Queued actions are cleared first, so a start still waiting for a surface will not run after
     * this pause. The method then stops the poll, gives back audio focus and stops listening for
     * network changes; all of this happens even without an engine.
     */
    @Override
    public void pauseVideo() {
        VideoLogger.writeVideoLog("pauseVideo");
        clearPendingActions();
        if (mVideoEngine != null) {
            mVideoEngine.pause();
        }
        pauseProgressUpdate();
        resumeOtherMusicPlayer();
        unregisterNetReceiver();

        notifyVideoPluginEvent(new CommonPluginEvent(IVideoPluginEvent.VIDEO_PLUGIN_EVENT_PLAY_PAUSE));
        if (mVideoStatusDispatcher != null) {
            mVideoStatusDispatcher.onVideoPause();
        }
    }

    /**
     * mCanCountBlocked is cleared before the engine check, so the next buffer start, which this
     * seek causes, is not counted. The position is narrowed to int, and completion arrives in
     * onSeekComplete through mSeekCompletionListener.
     */
    @Override
    public void seekTo(long position) {
        VideoLogger.writeVideoLog("seekTo" + position);
        mCanCountBlocked = false;
        if (mVideoEngine == null) {
            return;
        }

        mVideoEngine.seekTo((int)position, mSeekCompletionListener);
        if (mVideoStatusDispatcher != null) {
            mVideoStatusDispatcher.onVideoSeekStart(position);
        }
    }

    /**
     * Saves the position only for an unfinished video with positive progress and a video id. It
     * then releases the engine and view surface, drops focus, receiver, queue and poll, notifies
     * monitors and plugins, and resets the per-video fields. mCurrent and mDuration keep their
     * last values. Setting an empty definition also sends a DefinitionChangeEvent.
     */
    @Override
    public void releaseMedia() {
        VideoLogger.writeVideoLog("releaseMedia");
        if (mVideoEngine != null) {
            if (!mIsComplete) {
                final long currentPosition = getCurrentPosition();
                if(currentPosition > 0 && mPlayerEntity != null && !TextUtils.isEmpty(mPlayerEntity.getVideoId())){
                    VideoPref.pushVideoProgress(mPlayerEntity.getVideoId(), currentPosition, shouldMarkPushTime());
                }
            }
            mVideoEngine.release();
            mVideoEngine = null;
        }
        if (mVideoView != null) {
            mVideoView.releaseSurface(false);
        }
        resumeOtherMusicPlayer();
        unregisterNetReceiver();
        clearPendingActions();
        if (getVideoView() != null) {
            getVideoView().disableAutoRotate();
        }
        pauseProgressUpdate();

        if (mVideoStatusDispatcher != null) {
            mVideoStatusDispatcher.onVideoRelease();
        }
        notifyVideoPluginEvent(new CommonPluginEvent(IVideoPluginEvent.VIDEO_PLUGIN_EVENT_VIDEO_RELEASE));

        mNeedReset = false;
        mIsComplete = false;
        mPausedByAudioFocusLoss = false;
        mPendingSeekToPosition = -1;
        mClarityChangeTime = 0;

        mLastVideoWidth = 0;
        mLastVideoHeight = 0;

        mPlayerEntity = null;
        mVideoModel = null;
        setDefinition("", false);

        mVideoDataContext.reset();

        PlayerState.setCurrentState(PlayerState.State.STOPPED);
    }

    /**
     * When a duration is known, a zero-progress tick goes out first. That resets saved progress,
     * monitors and plugins to the start before startVideo runs.
     */
    @Override
    public void replay() {
        VideoLogger.writeVideoLog("replay");
        if (mVideoStatusDispatcher != null) mVideoStatusDispatcher.onClickReplay();
        notifyVideoPluginEvent(new CommonPluginEvent(IVideoPluginEvent.VIDEO_PLUGIN_EVENT_REPLAY));
        if(mDuration > 0) {
            onProgressAndTimeUpdate(0, mDuration);
        }
        startVideo();
    }

    /**
     * Rebuilds the engine for the stored entity using the id-based setup (or the entity's custom
     * data source), whichever path play originally took. It resumes from the last polled position
     * when that is positive; otherwise mPendingSeekToPosition keeps its current value. With no
     * entity, only the engine is recreated.
     */
    @Override
    public void retry() {
        VideoLogger.writeVideoLog("retry");
        if(mCurrent > 0) {
            mPendingSeekToPosition = mCurrent;
        }
        createVideoEngine();
        if (mPlayerEntity != null) {
            if (mVideoEngine != null) {
                if (!TextUtils.isEmpty(mPlayerEntity.getAuthorization())) {
                    mVideoEngine.setPlayAPIVersion(1, mPlayerEntity.getAuthorization());
                } else {
                    mVideoEngine.setPlayAPIVersion(0, "");
                }
                if (TextUtils.isEmpty(mPlayerEntity.getTag())) {
                    mVideoEngine.setTag("");
                } else {
                    mVideoEngine.setTag(mPlayerEntity.getTag());
                }
                if(mPlayerEntity.getDataSource() != null) {
                    mVideoEngine.setDataSource(mPlayerEntity.getDataSource());
                }else {
                    if(!TextUtils.isEmpty(mPlayerEntity.getAuthorization())){
                        mPlayerEntity.setSp(2);
                    }
                    mVideoEngine.setDataSource(new DefaultDataSource(mPlayerEntity));
                }
                mVideoEngine.setVideoID(mPlayerEntity.getVideoId());
            }
            mVideoStatusDispatcher.onVideoSetDataSource(getDataSource(), mPendingSeekToPosition);
            // The surface is re-attached before startVideo, which may then queue doPlay until the
            // new surface arrives.
            reattachSurface();
            startVideo();
        }
    }

    /**
     * State 1 is the value onPlaybackStateChanged maps to PLAYING.
     */
    @Override
    public boolean isVideoPlaying() {
        if (mVideoEngine != null) {
            return mVideoEngine.getPlaybackState() == 1;
        }
        return false;
    }

    /**
     * State 2 is the value onPlaybackStateChanged maps to PAUSED.
     */
    @Override
    public boolean isVideoPaused() {
        if (mVideoEngine != null) {
            return mVideoEngine.getPlaybackState() == 2;
        }
        return false;
    }

    @Override
    public boolean isVideoPausedByAudioFocus() {
        return mPausedByAudioFocusLoss;
    }

    @Override
    public boolean isVideoStarted() {
        if (mVideoEngine != null) {
            return mVideoEngine.isStarted();
        }
        return false;
    }

    @Override
    public boolean isVideoReleased() {
        return mVideoEngine == null;
    }

    @Override
    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    /**
     * Requires both engine state 0, which maps to STOPPED, and mIsComplete from onCompletion, so a
     * stop for any other reason does not count as completion.
     */
    @Override
    public boolean isVideoPlaybackCompleted() {
        return mVideoEngine != null && mVideoEngine.getPlaybackState() == 0 && mIsComplete;
    }

    @Override
    public void setRememberPos(boolean remember) {
        mRemeberPos = remember;
    }

    /**
     * Returns the last polled value rather than reading the engine live, so while playing it can
     * lag by up to one 500 ms poll interval.
     */
    @Override
    public long getCurrentPosition() {
        return mCurrent;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public float getVolume() {
        if (mVideoEngine != null) {
            return mVideoEngine.getVolume();
        }
        return 0;
    }

    @Override
    public float getMaxVolume() {
        if (mVideoEngine != null) {
            return mVideoEngine.getMaxVolume();
        }
        return 0;
    }

    @Override
    public void popVideoPos(String videoId) {
        VideoPref.popVideoPos(videoId);
    }

    /**
     * The base returns false. VideoPref receives this flag when storing and reading progress, so
     * subclasses can override it to change that behaviour.
     */
    @Override
    public boolean shouldMarkPushTime() {
        return false;
    }

    @Override
    public long getPlayDuration() {
        if (mVideoEngine != null) {
            return mVideoEngine.getWatchedDuration();
        }
        return 0;
    }

    @Override
    public String getCurrentDefinition() {
        return mCurrentDefinition;
    }

    @Override
    public int getClarityChangeTime() {
        return mClarityChangeTime;
    }

    @Override
    public int getClarityCount() {
        return mClarityCount;
    }

    /**
     * Always records the holder and marks the surface valid, but hands the surface to the engine
     * only once per display and only if an engine exists. After that, mNeedReset pauses the video;
     * otherwise queued actions run first, and a video still paused is restarted unless the pause
     * came from a surface destroy.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        VideoLogger.writeVideoLog("surfaceCreated");
        setKeepScreenOn(true);

        mSurfaceHolder = holder;
        mIsSurfaceValid = true;
        if (mHasSetDisplay) {
            return;
        }

        if (mVideoEngine == null) {
            return;
        }

        mVideoEngine.setSurfaceHolder(holder);

        mHasSetDisplay = true;
        if (mNeedReset) {
            pauseVideo();
        } else {
            execPendingActions();
            if (isVideoPaused() && !pauseByDestroy) {
                startVideo();
            }
            if (pauseByDestroy) {
                pauseByDestroy = false;
            }
        }
    }

    /**
     * Follows the same flow as surfaceCreated, for a TextureView. The view's Surface is preferred,
     * and the texture is wrapped only when no view is set. Auto-resume also requires the app to be
     * in the foreground and the screen to be interactive.
     */
    @Override
    public void textureViewCreated(SurfaceTexture surface) {
        VideoLogger.writeVideoLog("textureViewCreated");
        mIsSurfaceValid = true;
        setKeepScreenOn(true);
        mSurfaceHolder = null;
        if (mHasSetDisplay) {
            return;
        }
        if (mVideoEngine == null) {
            return;
        }
        Surface sSurface;
        if (mVideoView != null) {
            sSurface = mVideoView.getSurface();
        } else {
            sSurface = new Surface(surface);
        }
        mVideoEngine.setSurface(sSurface);

        mHasSetDisplay = true;
        if (mNeedReset) {
            pauseVideo();
        } else {
            execPendingActions();
            if (isVideoPaused() && !pauseByDestroy && VideoCommonUtils.isAppForeground(VideoCoreContext.getAppContext())&&
                    VideoCommonUtils.isScreenInteractive(VideoCoreContext.getAppContext())) {
                startVideo();
            }
            if (pauseByDestroy) {
                pauseByDestroy = false;
            }
        }
    }

    /**
     * Pauses playback and marks the pause as caused by the destroy. Unlike textureViewDestroyed,
     * it leaves mHasSetDisplay set.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        VideoLogger.writeVideoLog("surfaceDestroyed");
        mIsSurfaceValid = false;
        mSurfaceHolder = null;
        setKeepScreenOn(false);
        pauseVideo();
        pauseByDestroy = true;
    }

    /**
     * Does not pause. It clears mHasSetDisplay so the next textureViewCreated hands a fresh
     * surface to the engine.
     */
    @Override
    public void textureViewDestroyed(SurfaceTexture surface) {
        VideoLogger.writeVideoLog("textureViewDestroyed");
        mIsSurfaceValid = false;
        mSurfaceHolder = null;
        setKeepScreenOn(false);
        mHasSetDisplay = false;
        pauseByDestroy = true;
    }

    @Override
    public void setFullScreenListener(IVideoFullscreen listener) {
        mFullScreenListener = listener;
    }

    @Override
    public void registerVideoMonitor(IVideoControllerMonitor monitor) {
        if (mVideoStatusDispatcher != null) {
            mVideoStatusDispatcher.registerVideoControllerMonitor(monitor);
        }
    }

    @Override
    public void unregisterVideoMonitor(IVideoControllerMonitor monitor) {
        if (mVideoStatusDispatcher != null) {
            mVideoStatusDispatcher.unregisterVideoControllerMonitor(monitor);
        }
    }

    /**
     * Engine type comes from the config: with isEnableTTPlayer on, 1 for inter-process and 0
     * otherwise; with it off, 2; with no config, 0. The previous engine is released before
     * replacement. The new engine gets the host's network client and reports to this controller as
     * both listener and info listener.
     */
    protected void createVideoEngine() {
        boolean enableTTPlayer = true;
        boolean enableTTPlayerInterProcess = false;
        if (mCoreConfig != null) {
            enableTTPlayer = mCoreConfig.isEnableTTPlayer();
            enableTTPlayerInterProcess = mCoreConfig.isEnableTTPlayerInterProcess();
        }
        int engineType = 0;
        if (enableTTPlayer) {
            engineType = enableTTPlayerInterProcess ? 1 : 0;
        } else {
            engineType = 2;
        }

        if (mVideoEngine != null) {
            mVideoEngine.release();
        }
        mVideoEngine = new TTVideoEngine(VideoCoreContext.getAppContext(), engineType);
        mVideoEngine.setNetworkClient(VideoCoreContext.getHostContext().createVideoNetClient());
        mVideoEngine.setListener(this);
        mVideoEngine.setVideoInfoListener(this);
    }

    /**
     * Called from mReceiver on connectivity broadcasts while the receiver is registered, and
     * forwards the current network type to plugins. Subclasses can override it.
     */
    protected void onNetReceive(Context context, Intent intent) {
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(context);
        notifyVideoPluginEvent(new NetworkChangeEvent(networkType));
    }

    /**
     * Mirrors engine states into the global PlayerState. Playing restarts the poll and error stops
     * it. Pause and stop leave the poll to end at its next tick, because handleMsg reschedules
     * only while playing.
     */
    @Override
    public void onPlaybackStateChanged(TTVideoEngine ttVideoEngine, int playbackState) {
        VideoLogger.writeVideoLog("onPlaybackStateChanged playbackState:" + playbackState);
        switch (playbackState) {
            case 0:
                PlayerState.setCurrentState(PlayerState.State.STOPPED);
                break;
            case 1:
                resumeProgressUpdate();
                PlayerState.setCurrentState(PlayerState.State.PLAYING);
                break;
            case 2:
                PlayerState.setCurrentState(PlayerState.State.PAUSED);
                break;
            case 3:
                pauseProgressUpdate();
                PlayerState.setCurrentState(PlayerState.State.ERROR);
                break;
        }
    }

    /**
     * Load state 2 starts buffering, 1 ends it and 3 marks an error; other values are only logged.
     */
    @Override
    public void onLoadStateChanged(TTVideoEngine ttVideoEngine, int loadState) {
        VideoLogger.writeVideoLog("onLoadStateChanged loadState:" + loadState);
        switch (loadState) {
            case 2:
                onBufferStart();
                break;
            case 1:
                onBufferEnd();
                break;
            case 3:
                PlayerState.setCurrentState(PlayerState.State.ERROR);
                break;
        }
    }

    /**
     * Hook for subclasses, called with the running count after each buffer start.
     */
    protected void onBufferCount(int count) {
    }

    /**
     * Example: play buffers once and the count becomes 1. seekTo clears the flag, so the seek's
     * buffering is skipped and the flag is re-armed. The next stall raises the count to 2.
     * Monitors see buffering as a pause.
     */
    protected void onBufferStart() {
        VideoLogger.writeVideoLog("onBufferStart");
        if (mCanCountBlocked) {
            mBlockedCount++;
        } else {
            mCanCountBlocked = true;
        }
        onBufferCount(mBlockedCount);
        if (mVideoStatusDispatcher != null) {
            mVideoStatusDispatcher.onVideoPause();
        }
        notifyVideoPluginEvent(new CommonPluginEvent(IVideoPluginEvent.VIDEO_PLUGIN_EVENT_BUFFER_START));
    }

    protected void onBufferEnd() {
        VideoLogger.writeVideoLog("onBufferEnd");
        if (mVideoStatusDispatcher != null) {
            mVideoStatusDispatcher.onVideoResume();
        }
        notifyVideoPluginEvent(new CommonPluginEvent(IVideoPluginEvent.VIDEO_PLUGIN_EVENT_BUFFER_END));
    }

    /**
     * Called by the poll and by replay. It stores the progress in VideoPref for later resume, then
     * informs monitors and plugins through the shared event object.
     */
    protected void onProgressAndTimeUpdate(long current, long duration) {
        if(mPlayerEntity != null && !TextUtils.isEmpty(mPlayerEntity.getVideoId())){
            VideoPref.pushVideoProgress(mPlayerEntity.getVideoId(), current, shouldMarkPushTime());
        }
        if (mVideoStatusDispatcher != null) {
            mVideoStatusDispatcher.onPlayTime(current, duration);
        }
        if (mProgressChangeEvent != null) {
            mProgressChangeEvent.setDuration(duration);
            mProgressChangeEvent.setPosition(current);
            notifyVideoPluginEvent(mProgressChangeEvent);
        }

    }

    /**
     * Requests permanent audio focus on the music stream. The manager is fetched lazily because
     * resumeOtherMusicPlayer drops it. Failures are swallowed so playback can still start.
     */
    private void pauseOtherMusicPlayer() {
        if (VideoCoreContext.getAppContext() == null) {
            return;
        }
        if (mAudioManager == null) {
            mAudioManager = (AudioManager)(VideoCoreContext.getAppContext()
                    .getSystemService(Context.AUDIO_SERVICE));
        }
        try {
            mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        } catch (Throwable throwable) {
        }
    }

    /**
     * Abandoning focus and nulling the manager together means repeated calls, such as pause
     * followed by release, abandon focus only once.
     */
    void resumeOtherMusicPlayer() {
        if (mAudioManager != null && mAudioFocusListener != null) {
            mAudioManager.abandonAudioFocus(mAudioFocusListener);
            mAudioManager = null;
        }
    }

    /**
     * The flag is set before registering, so a null context or a failed registration still counts
     * as registered until unregisterNetReceiver runs.
     */
    private void registerNetReceiver() {
        if (mIsRegister) {
            return;
        }
        VideoLogger.writeVideoLog("registerNetReceiver");
        Context context = VideoCoreContext.getAppContext();
        mIsRegister = true;
        IntentFilter f = new IntentFilter();
        f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (context != null) {
            try {
                context.registerReceiver(mReceiver, f);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Errors from unregistering, such as for a receiver whose registration had failed, are
     * swallowed.
     */
    private void unregisterNetReceiver() {
        if (!mIsRegister) {
            return;
        }
        VideoLogger.writeVideoLog("unregisterNetReceiver");
        Context context = VideoCoreContext.getAppContext();
        mIsRegister = false;
        if (context != null) {
            try {
                context.unregisterReceiver(mReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Forwards to onNetReceive so subclasses can change the handling.
     */
    private final android.content.BroadcastReceiver mReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNetReceive(context, intent);
        }
    };

    /**
     * Called by the engine and by play for cached models. It stores the model, publishes the
     * supported infos, picks one, and applies that info's definition, clarity count, view size and
     * engine resolution. It returns true only when a plugin consumes VideoInfoReadyEvent; a null
     * model returns false and changes nothing.
     */
    @Override
    public boolean onFetchedVideoInfo(VideoModel videoModel) {
        if (videoModel != null) {
            this.mVideoModel = videoModel;
            VideoRef videoRef = videoModel.videoRef;
            mVideoDataContext.setVideoInfos(VideoClarityUtils.getSupportVideoInfos(videoRef));
            selectedVideoInfo = getSelectVideoInfo(videoRef);
            if(selectedVideoInfo != null) {
                VideoLogger.writeVideoLog("onFetchedVideoInfo " + selectedVideoInfo.mDefinition);
                setDefinition(selectedVideoInfo.mDefinition, false);
                updateVideoClarityInfo(selectedVideoInfo, videoRef);
                mLastVideoWidth = selectedVideoInfo.mVWidth;
                mLastVideoHeight = selectedVideoInfo.mVHeight;
                if (getVideoView() != null) {
                    getVideoView().setVideoSize(selectedVideoInfo.mVWidth, selectedVideoInfo.mVHeight);
                }
                if (mVideoEngine != null) {
                    // The engine resolution follows the selected definition, so the engine plays
                    // the clarity that is shown.
                    mVideoEngine.configResolution(VideoClarityUtils.DefinitionToResolution(selectedVideoInfo.mDefinition));
                }
            }
            VideoInfoReadyEvent event = new VideoInfoReadyEvent(videoRef);
            if (notifyVideoPluginEvent(event)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(TTVideoEngine ttVideoEngine, int width, int height) {
        VideoLogger.writeVideoLog("onVideoSizeChanged called :" + width + " " + height);
    }

    @Override
    public void onBufferingUpdate(TTVideoEngine ttVideoEngine, int percent) {
        notifyVideoPluginEvent(new BufferUpdateEvent(percent));
    }

    @Override
    public void onPrepare(TTVideoEngine ttVideoEngine) {
        VideoLogger.writeVideoLog("onPrepare");
    }

    /**
     * Volume and maximum are read into the data context once the engine is prepared.
     */
    @Override
    public void onPrepared(TTVideoEngine ttVideoEngine) {
        VideoLogger.writeVideoLog("onPrepared");
        if (mVideoStatusDispatcher != null) {
            mVideoStatusDispatcher.onVideoPrepared();
        }
        if(mVideoEngine != null) {
            mVideoDataContext.setVolume(mVideoEngine.getVolume());
            mVideoDataContext.setMaxVolume(mVideoEngine.getMaxVolume());
        }
        notifyVideoPluginEvent(new CommonPluginEvent(IVideoPluginEvent.VIDEO_PLUGIN_EVENT_PLAY_PREPARED));
    }

    /**
     * Sets PLAYING unconditionally, but monitors get a resume only when the engine reports it is
     * playing.
     */
    @Override
    public void onRenderStart(TTVideoEngine ttVideoEngine) {
        VideoLogger.writeVideoLog("onRenderStart");
        if (isVideoPlaying()) {
            if (mVideoStatusDispatcher != null) {
                mVideoStatusDispatcher.onVideoResume();
            }
        }
        notifyVideoPluginEvent(new CommonPluginEvent(IVideoPluginEvent.VIDEO_PLUGIN_EVENT_RENDER_START));
        PlayerState.setCurrentState(PlayerState.State.PLAYING);
    }

    /**
     * Clearing the pending start means a later startVideo plays from the start. Monitors get a
     * final tick at full duration, and the saved position is removed so the next play does not
     * resume near the end.
     */
    @Override
    public void onCompletion(TTVideoEngine ttVideoEngine) {
        VideoLogger.writeVideoLog("onCompletion");
        mIsComplete = true;
        mPendingSeekToPosition = -1;

        pauseProgressUpdate();
        setKeepScreenOn(false);
        notifyVideoPluginEvent(new CommonPluginEvent(IVideoPluginEvent.VIDEO_PLUGIN_EVENT_PLAY_COMPLETE));
        if (mVideoStatusDispatcher != null) {
            mVideoStatusDispatcher.onPlayTime(mDuration, mDuration);
            mVideoStatusDispatcher.onPlayComplete();
        }
        if(mPlayerEntity != null && !TextUtils.isEmpty(mPlayerEntity.getVideoId())) {
            VideoPref.popVideoPos(mPlayerEntity.getVideoId());
        }
        PlayerState.setCurrentState(PlayerState.State.STOPPED);
    }

    /**
     * Monitors see an error as a release, and plugins get PLAY_ERROR. The engine itself is kept;
     * retry builds a new one.
     */
    @Override
    public void onError(com.ss.ttvideoengine.utils.Error error) {
        VideoLogger.writeVideoLog("onError" + (error != null ? error.code : 0));
        setKeepScreenOn(false);
        if (mVideoStatusDispatcher != null) {
            mVideoStatusDispatcher.onVideoRelease();
        }
        mClarityChangeTime = 0;
        notifyVideoPluginEvent(new CommonPluginEvent(IVideoPluginEvent.VIDEO_PLUGIN_EVENT_PLAY_ERROR));
        PlayerState.setCurrentState(PlayerState.State.ERROR);
    }

    /**
     * Both listed groups release the media after a toast; they differ only in which string is
     * shown. Without a context the toast is skipped but the release still happens. Other statuses
     * are only logged.
     */
    @Override
    public void onVideoStatusException(int status) {
        VideoLogger.writeVideoLog("onVideoStatusException" + status);
        Context context = VideoCoreContext.getAppContext();
        switch (status) {
            case 3:
            case 4:
            case 20:
            case 30:
            case 1000:
                if (context != null) {
                    VideoCoreContext.getHostContext().showToast(context,
                            context.getResources().getString(R.string.video_play_state_unable_play));
                }
                releaseMedia();
                break;
            case 40:
            case 1002:
                if (context != null) {
                    VideoCoreContext.getHostContext().showToast(context,
                            context.getResources().getString(R.string.video_play_state_deleted));
                }
                releaseMedia();
                break;
        }
    }

    /**
     * The poll restarts whether or not the seek succeeded. Monitors get a resume only when the
     * video is not paused, and then seek-complete.
     */
    protected void onSeekComplete(boolean successful) {
        VideoLogger.writeVideoLog("onSeekCompletion" + successful);
        resumeProgressUpdate();
        if (mVideoStatusDispatcher != null) {
            if (!isVideoPaused()) {
                mVideoStatusDispatcher.onVideoResume();
            }
            mVideoStatusDispatcher.onVideoSeekComplete();
        }
    }

    /**
     * The copy is iterated so runnables can enqueue without a ConcurrentModificationException. The
     * flag stops re-entry when a runnable triggers a surface callback. The list is cleared after
     * the loop, which also drops anything added while the runnables ran.
     */
    private void execPendingActions() {
        if (mExecutingActions) {
            return;
        }
        if (mPendingActions == null || mPendingActions.isEmpty()) {
            return;
        }
        mExecutingActions = true;
        ArrayList<Runnable> actions = new ArrayList<>(mPendingActions);
        for (Runnable r : actions) {
            r.run();
        }
        mPendingActions.clear();
        mExecutingActions = false;
    }

    private void clearPendingActions() {
        if (mPendingActions == null || mPendingActions.isEmpty()) {
            return;
        }
        mPendingActions.clear();
    }

    /**
     * Runs the action now when the surface is valid; otherwise it waits until a surface-created
     * callback calls execPendingActions. A null action is ignored.
     */
    public void execAction(Runnable r) {
        if (r == null) {
            return;
        }
        if (mIsSurfaceValid) {
            r.run();
        } else {
            enqueueAction(r);
        }
    }

    private void enqueueAction(Runnable r) {
        if (mPendingActions == null) {
            mPendingActions = new ArrayList<>();
        }
        mPendingActions.add(r);
    }

    /**
     * Exceptions from the engine's play are reported through Logger.throwException instead of
     * propagating from doPlay.
     */
    protected void doPlay() {
        if (mVideoEngine != null) {
            try {
                mVideoEngine.play();
            } catch (Exception e) {
                Logger.throwException(e);
            }
        }
    }

    protected T getDataSource() {
        if (mPlayerEntity != null) {
            return mPlayerEntity.getArticleModel();
        }
        return null;
    }

    /**
     * Stores the definition, mirrors it into the data context and notifies plugins. releaseMedia
     * calls it with an empty string.
     */
    protected void setDefinition(String definition, boolean isFromUser) {
        mCurrentDefinition = definition;
        mVideoDataContext.setDefinition(mCurrentDefinition);
        notifyVideoPluginEvent(new DefinitionChangeEvent(IVideoPluginEvent.VIDEO_PLUGIN_EVENT_DEFINITION_CHANGE, definition, isFromUser));
    }

    /**
     * When keep-position is enabled and remembering is on, saved progress wins and the given
     * position is ignored; if nothing is saved, mPendingSeekToPosition keeps its previous value.
     * Otherwise the given position is used as is, and startVideo treats 0 or less as no start
     * time.
     */
    protected void restorePlayPosition(String videoId, long position) {
        if(mCoreConfig != null && mCoreConfig.isVideoKeepPosEnabled() && mRemeberPos){
            final Long miniPosition = VideoPref.tryGetVideoProgress(videoId, shouldMarkPushTime());
            if (miniPosition != null) {
                mPendingSeekToPosition = miniPosition;
            }
        }else {
            mPendingSeekToPosition = position;
        }
    }

    private void setKeepScreenOn(boolean isOn) {
        VideoLogger.writeVideoLog("setKeepScreenOn" + isOn);
        if (getVideoView() != null) {
            getVideoView().keepScreenOn(isOn);
        }
    }

    /**
     * Sends the tick immediately; handleMsg then keeps the chain going.
     */
    protected void resumeProgressUpdate() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
    }

    protected void pauseProgressUpdate() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
    }

    /**
     * Reads time and duration, mirrors them into the fields and data context, and reports only
     * when the duration is positive. An obj of true marks a forced tick, which reports only while
     * the position is under 500. The next poll is scheduled 500 ms later while playing and not
     * complete. Example: at 12000 of 60000 the tick is reported and the next one is queued.
     */
    @Override
    public void handleMsg(Message msg) {
        if (msg.what == MSG_UPDATE_PROGRESS) {
            if (mVideoEngine != null) {
                boolean forceRemove = false;
                if (msg.obj != null && (Boolean)msg.obj) {
                    forceRemove = true;
                }
                final int currentPlaybackTime = mVideoEngine.getCurrentPlaybackTime();
                final int duration = mVideoEngine.getDuration();
                mCurrent = currentPlaybackTime;
                mDuration = duration;
                mVideoDataContext.setDuration(mDuration);
                mVideoDataContext.setCurrent(mCurrent);
                if (duration > 0) {
                    if (!forceRemove || currentPlaybackTime < 500) {
                        onProgressAndTimeUpdate(currentPlaybackTime, duration);
                    }
                }
            }
            if (!isVideoPlaybackCompleted() && isVideoPlaying()) {
                Message newMsg = mHandler.obtainMessage(MSG_UPDATE_PROGRESS);
                mHandler.sendMessageDelayed(newMsg, 500);
            }
        }
    }

    /**
     * Selection has three stages: the clarity manager's choice among supported infos, then the
     * info at index 0 from VideoClarityUtils, then the manager's fallback search when the config
     * enables it. Any stage can be skipped when the manager is absent, and the result can still be
     * null.
     */
    private VideoInfo getSelectVideoInfo(VideoRef videoRef) {
        VideoInfo result = null;
        if(mCoreConfig != null && mCoreConfig.getClarityManager() != null){
            result = mCoreConfig.getClarityManager().getVideoInfoWithClarity(VideoClarityUtils.getSupportVideoInfos(videoRef));
        }
        if(result == null){
            result = VideoClarityUtils.getVideoInfo(videoRef, 0);
        }
        if(result == null && mCoreConfig != null && mCoreConfig.isVideoClarityFallbackEnable() && mCoreConfig.getClarityManager() != null){
            result =  mCoreConfig.getClarityManager().findSuiteVideoInfo(videoRef);
        }
        return result;
    }

    /**
     * Counts the non-null entries among the supported infos. Example: 4 slots with one null gives
     * a count of 3.
     */
    private void updateVideoClarityInfo(VideoInfo videoInfo, VideoRef videoRef) {
        int clarityCount = 0;
        SparseArray<VideoInfo> sparseArray = VideoClarityUtils.getSupportVideoInfos(videoRef);
        for (int i = sparseArray.size()-1; i >= 0; i--) {
            if(sparseArray.valueAt(i) != null) {
                clarityCount++;
            }
        }
        setClarityCount(clarityCount);
    }

    /**
     * Does nothing without an engine. The played percentage is recorded before switching. Gears 0
     * to 3 map to 360p, 480p, 720p and 1080p with matching engine resolutions. Any other gear
     * changes neither the definition nor the engine, but is still stored as the clarity manager's
     * default.
     */
    protected void configResolution(int gear, boolean isUserCall) {
        if (mVideoEngine == null) {
            return;
        }
        mClarityChangeTime = VideoCommonUtils.timeToPercent(mCurrent, mDuration);

        if (gear == 0) {
            setDefinition("360p", isUserCall);
            mVideoEngine.configResolution(Resolution.Standard);
        }

        if (gear == 1) {
            setDefinition("480p", isUserCall);
            mVideoEngine.configResolution(Resolution.High);
        }

        if (gear == 2) {
            setDefinition("720p", isUserCall);
            mVideoEngine.configResolution(Resolution.SuperHigh);
        }

        if (gear == 3) {
            setDefinition("1080p", isUserCall);
            mVideoEngine.configResolution(Resolution.ExtremelyHigh);
        }

        if(mCoreConfig != null && mCoreConfig.getClarityManager() != null){
            mCoreConfig.getClarityManager().setDefaultVideoClarity(gear);
        }
    }

    /**
     * Sets the view's surface to GONE and then VISIBLE. startVideo and retry rely on the surface
     * callbacks that follow to run the queued doPlay.
     */
    protected void reattachSurface() {
        if (getVideoView() != null) {
            getVideoView().setSurfaceViewVisible(View.GONE);
            getVideoView().setSurfaceViewVisible(View.VISIBLE);
        }
    }

    /**
     * Keeps the field and the data context in step.
     */
    private void setClarityCount(int clarityCount) {
        mClarityCount = clarityCount;
        mVideoDataContext.setClarityCount(mClarityCount);
    }

    /**
     * Only asks the view to exit; mIsFullScreen changes only when onSetFullScreen is called back.
     */
    public void exitFullScreen() {
        if(getVideoView() != null) {
            getVideoView().exitFullScreen();
        }
    }

    /**
     * Only asks the view to enter; mIsFullScreen changes only when onSetFullScreen is called back.
     */
    public void enterFullScreen() {
        if(getVideoView() != null) {
            getVideoView().enterFullScreen();
        }
    }

    /**
     * Routes the engine's seek completion to the overridable onSeekComplete.
     */
    private SeekCompletionListener mSeekCompletionListener = new SeekCompletionListener() {
        @Override
        public void onCompletion(boolean successful) {
            onSeekComplete(successful);
        }
    };
}
