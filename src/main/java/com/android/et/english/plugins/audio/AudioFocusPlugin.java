/*
 * Exposes transient audio focus to Dart over one method channel. requestAudioFocus asks the system
 * for exclusive transient focus on the music stream. releaseAudioFocus abandons that focus. Both
 * answer true only when the result is AUDIOFOCUS_REQUEST_GRANTED. The same listener instance is
 * passed to request and abandon, which lets the system match them. The listener logs focus changes
 * and gives focus up only on a permanent loss.
 */
package com.android.et.english.plugins.audio;

import android.content.Context;
import android.media.AudioManager;

import com.ss.android.agilelogger.ALog;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * @description 全局音频焦点管理
 */
public class AudioFocusPlugin implements MethodChannel.MethodCallHandler {
    public static String PLUGIN_KEY = "com.android.et.english.plugins.audio.AudioFocusPlugin";
    private static final String TAG = "AudioFocusPlugin";
    private static final String AUDIO_FOCUS_METHOD_CHANNEL = "com.et.tangyuan/audio_focus_plugin";

    private PluginRegistry.Registrar mRegistrar;
    private AudioManager mAudioManager;

    private AudioFocusPlugin(PluginRegistry.Registrar registrar) {
        this.mRegistrar = registrar;
        if (null != mRegistrar) {
            // With a null registrar, mAudioManager stays null and every call is answered
            // notImplemented.
            mAudioManager = (AudioManager) mRegistrar.context().getSystemService(Context.AUDIO_SERVICE);
        }
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        AudioFocusPlugin plugin = new AudioFocusPlugin(registrar);
        MethodChannel channel = new MethodChannel(registrar.messenger(), AUDIO_FOCUS_METHOD_CHANNEL);
        channel.setMethodCallHandler(plugin);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (null == mAudioManager) {
            result.notImplemented();
            return;
        }
        int ret = 0;
        switch (call.method) {
            case "requestAudioFocus": {
                // GAIN_TRANSIENT_EXCLUSIVE asks for temporary focus during which other audio
                // should not play, not even ducked.
                ret = mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
                // Any result other than AUDIOFOCUS_REQUEST_GRANTED is reported to Dart as false.
                if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    result.success(true);
                } else {
                    result.success(false);
                }
                ALog.i(TAG, "request audio focus:" + ret);
                break;
            }
            case "releaseAudioFocus": {
                // Abandon must use the same listener object as the request; any result other than
                // granted is sent back as false.
                ret = mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
                if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    result.success(true);
                } else {
                    result.success(false);
                }
                ALog.i(TAG, "release audio focus:" + ret);
                break;
            }
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * This is a field initializer, so it exists before the constructor body runs and the same
     * instance is used for both request and abandon.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int i) {
            if (i == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                ALog.i(TAG, "audio focus loss transient");
            } else if (i == AudioManager.AUDIOFOCUS_GAIN) {
                ALog.i(TAG, "audio focus gain");
            } else if (i == AudioManager.AUDIOFOCUS_LOSS) {
                // On a permanent loss, focus is abandoned here. Transient loss and regain are only
                // logged and change no playback state.
                mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
                ALog.i(TAG, "audio focus loss");
            }
        }
    };
}
