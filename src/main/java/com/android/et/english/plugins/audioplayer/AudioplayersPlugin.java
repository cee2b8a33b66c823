/*
 * Serves audio commands from Dart, keyed by playerId. onMethodCall finds or creates the Player for
 * that id, runs the command and answers. Each Player owns one MediaPlayer, which setUrl loads
 * asynchronously. Until onPrepared fires, start, seek and volume requests are only stored in
 * mPlaying, mSeekTo and mVolume, and onPrepared applies them. Player events go back to Dart
 * through send, on the same channel. A released player is dropped from the map, so the next call
 * with its id starts a fresh one.
 */
package com.android.et.english.plugins.audioplayer;

import android.media.MediaPlayer;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Audio players over MediaPlayer, one per "playerId", on the channel of the audioplayers Dart
 * package. Answers 1 to each command; calls back "audio.onDuration", "audio.onComplete" and
 * "audio.onError" with {playerId, value}.
 */
public class AudioplayersPlugin implements MethodChannel.MethodCallHandler {
    public static String PLUGIN_KEY = "com.android.et.english.plugins.audioplayer.AudioplayersPlugin";
    private static final String CHANNEL = "xyz.luan/audioplayers";

    private final MethodChannel mChannel;
    /**
     * A player is added on the first call of any kind that names its id. Only the "release"
     * command removes it from the map.
     */
    private final Map<String, Player> mPlayers = new HashMap<>();

    private AudioplayersPlugin(MethodChannel channel) {
        mChannel = channel;
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), CHANNEL);
        // The handler keeps the channel so it can call events back on it.
        channel.setMethodCallHandler(new AudioplayersPlugin(channel));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String playerId = call.argument("playerId");
        Player player = mPlayers.get(playerId);
        if (player == null) {
            player = new Player(playerId);
            mPlayers.put(playerId, player);
        }
        try {
            switch (call.method) {
                case "play":
                    // Order matters here: the volume is stored first and then setUrl loads. A new
                    // URL clears mPrepared, so the seek that follows is kept in mSeekTo and
                    // applied in onPrepared. If the same URL is already prepared, the seek happens
                    // at once.
                    if (call.argument("volume") != null) {
                        player.setVolume(call.argument("volume"));
                    }
                    player.setUrl(call.argument("url"));
                    if (call.argument("position") != null) {
                        player.seek(call.argument("position"));
                    }
                    player.play();
                    break;
                case "setUrl":
                    player.setUrl(call.argument("url"));
                    break;
                case "resume":
                    player.play();
                    break;
                case "pause":
                    player.pause();
                    break;
                case "stop":
                    player.stop();
                    break;
                case "release":
                    player.release();
                    mPlayers.remove(playerId);
                    break;
                case "seek":
                    player.seek(call.argument("position"));
                    break;
                case "setVolume":
                    player.setVolume(call.argument("volume"));
                    break;
                case "setReleaseMode":
                    // "ReleaseMode.LOOP" as the Dart enum prints it.
                    String mode = call.argument("releaseMode");
                    player.setReleaseMode(ReleaseMode.valueOf(mode.substring(mode.indexOf('.') + 1)));
                    break;
                case "getDuration":
                    // Before preparing completes, the duration comes back as null and the position
                    // as 0, and the MediaPlayer is not queried.
                    result.success(player.mPrepared ? player.mMediaPlayer.getDuration() : null);
                    return;
                case "getCurrentPosition":
                    result.success(player.mPrepared ? player.mMediaPlayer.getCurrentPosition() : 0);
                    return;
                default:
                    result.notImplemented();
                    return;
            }
        } catch (IOException e) {
            result.error("audio.onError", e.getMessage(), null);
            return;
        }
        result.success(1);
    }

    private void send(String method, String playerId, Object value) {
        Map<String, Object> args = new HashMap<>();
        args.put("playerId", playerId);
        args.put("value", value);
        mChannel.invokeMethod(method, args);
    }

    private final class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener {
        private final String mId;
        private MediaPlayer mMediaPlayer;
        private String mUrl;
        private boolean mPrepared;
        /**
         * Whether playback is wanted. onPrepared starts the player only when this is set.
         */
        private boolean mPlaying;
        /**
         * A seek requested before preparing, in ms. The value -1 means there is none.
         */
        private int mSeekTo = -1;
        private float mVolume = 1;
        private ReleaseMode mReleaseMode = ReleaseMode.RELEASE;

        Player(String id) {
            mId = id;
        }

        /** A local path or a URL; the same one again keeps the loaded media. */
        void setUrl(String url) throws IOException {
            if (url.equals(mUrl) && mMediaPlayer != null) {
                return;
            }
            mUrl = url;
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setOnErrorListener(this);
            } else {
                // Reset returns the existing player to its idle state, where a new data source can
                // be set.
                mMediaPlayer.reset();
            }
            mPrepared = false;
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.setLooping(mReleaseMode == ReleaseMode.LOOP);
            mMediaPlayer.prepareAsync();
        }

        void play() throws IOException {
            mPlaying = true;
            // After a release the MediaPlayer is gone but mUrl is kept, so resume reloads that
            // URL, and onPrepared starts it because mPlaying is already true. While the player is
            // still loading, only the flag is set.
            if (mMediaPlayer == null && mUrl != null) {
                String url = mUrl;
                mUrl = null;
                setUrl(url);
            } else if (mPrepared) {
                mMediaPlayer.start();
            }
        }

        void pause() {
            mPlaying = false;
            if (mPrepared) {
                mMediaPlayer.pause();
            }
        }

        /** Back to the start; in RELEASE mode the player is released too. */
        void stop() {
            if (mReleaseMode == ReleaseMode.RELEASE) {
                release();
                return;
            }
            pause();
            // In LOOP mode, stop keeps the media loaded. The player is paused at position 0, or 0
            // is stored as the pending seek if it is not prepared yet.
            seek(0);
        }

        void release() {
            // Clearing both flags means a later resume reloads the URL instead of calling into the
            // released MediaPlayer.
            mPlaying = false;
            mPrepared = false;
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }

        void seek(int position) {
            if (mPrepared) {
                mMediaPlayer.seekTo(position);
            } else {
                mSeekTo = position;
            }
        }

        void setVolume(double volume) {
            // The value is stored so that onPrepared can apply it to a MediaPlayer created later.
            mVolume = (float) volume;
            if (mMediaPlayer != null) {
                mMediaPlayer.setVolume(mVolume, mVolume);
            }
        }

        void setReleaseMode(ReleaseMode mode) {
            mReleaseMode = mode;
            if (mMediaPlayer != null) {
                mMediaPlayer.setLooping(mode == ReleaseMode.LOOP);
            }
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            mPrepared = true;
            mp.setVolume(mVolume, mVolume);
            // The pending seek is applied and cleared before the duration is sent and playback
            // starts.
            if (mSeekTo >= 0) {
                mp.seekTo(mSeekTo);
                mSeekTo = -1;
            }
            send("audio.onDuration", mId, mp.getDuration());
            if (mPlaying) {
                mp.start();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            mPlaying = false;
            // In RELEASE mode a finished track frees its MediaPlayer, and a later resume reloads
            // mUrl from the start.
            if (mReleaseMode == ReleaseMode.RELEASE) {
                release();
            }
            send("audio.onComplete", mId, null);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mPlaying = false;
            send("audio.onError", mId, "MediaPlayer error with what:" + what + " extra:" + extra);
            // Returning true marks the error as handled, so the MediaPlayer does not also call
            // onCompletion.
            return true;
        }
    }
}
