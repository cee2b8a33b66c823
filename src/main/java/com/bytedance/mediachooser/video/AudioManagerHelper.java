/*
 * Wraps the system AudioManager to request and abandon transient audio focus on the music stream,
 * and turns focus changes into gainAudioFocus or lossAudioFocus calls on the given listener. The
 * constructor builds the single system listener that both request and abandon use. Abandoning
 * clears the manager, so the next call fetches it again from the passed context.
 */
package com.bytedance.mediachooser.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;

public class AudioManagerHelper {
    private AudioManager mAudioManager;
    /**
     * The same object must go to both requestAudioFocus and abandonAudioFocus so the system
     * matches the abandon to the earlier request.
     */
    public OnAudioFocusChangeListener mAudioFocusChangeListener;

    public AudioManagerHelper(Context context, final AudioFocusChangeListener listener) {
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mAudioFocusChangeListener = new OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                // All three gain kinds map to gainAudioFocus and all three loss kinds to
                // lossAudioFocus; other values are ignored, and a null listener makes both no-ops.
                switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    if (listener != null) {
                        listener.gainAudioFocus();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (listener != null) {
                        listener.lossAudioFocus();
                    }
                    break;
                }
                }
        };
    }

    /**
     * Fetches the manager again if an earlier abandonAudioFocus cleared it.
     */
    public void requestAudioFocus(Context context) {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        if (mAudioManager != null && mAudioFocusChangeListener != null) {
            mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    public void abandonAudioFocus(Context context) {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        if (mAudioManager != null && mAudioFocusChangeListener != null) {
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        }
        // Cleared after abandoning; the next request reloads it from the context.
        mAudioManager = null;
    }
}
