/*
 * Base fragment that pauses media while the phone rings and resumes it once the call ends, and
 * that routes audio focus through AudioManagerHelper. Subclasses supply playback by overriding
 * pausePlayer, startPlayer, isPlaying and the two focus callbacks. The phone listener is created
 * in onCreate, listens only between onResume and onPause, and reports to handleCallSteteChanged,
 * which uses mNeedRestart to remember that a call interrupted playback.
 */
package com.bytedance.mediachooser.video;

import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ss.android.common.app.AbsFragment;

import java.lang.ref.WeakReference;

public class BaseMediaFragment extends AbsFragment implements AudioFocusChangeListener {
    /**
     * Set when ringing pauses active playback; cleared when the idle state restarts it.
     */
    private boolean mNeedRestart;
    private MyPhoneStateListener mPhoneListener;
    private TelephonyManager mTelephonyManager;
    private AudioManagerHelper mAudioManagerHelper;

    /**
     * Holds the fragment weakly so the telephony registration does not keep it alive; events are
     * dropped once the fragment is collected.
     */
    private static class MyPhoneStateListener extends PhoneStateListener {
        private WeakReference<BaseMediaFragment> mediaFragmentRef = null;

        public MyPhoneStateListener(BaseMediaFragment fragment) {
            mediaFragmentRef = new WeakReference<BaseMediaFragment>(fragment);
        }

        public void onCallStateChanged(int state, String incomingNumber) {
            if (mediaFragmentRef != null && mediaFragmentRef.get() != null) {
                mediaFragmentRef.get().handleCallSteteChanged(state);
            }
        }
    }

    protected void pausePlayer() {
    }

    protected void startPlayer() {
    }

    protected boolean isPlaying() {
        return false;
    }

    /**
     * Off-hook and other states are ignored. For example, playing, then ringing pauses and sets
     * the flag, then idle starts again and clears it. Idle with no flag pauses instead.
     */
    public void handleCallSteteChanged(int state) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (this.mNeedRestart) {
                    startPlayer();
                    this.mNeedRestart = false;
                } else {
                    pausePlayer();
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                if (isPlaying()) {
                    pausePlayer();
                    this.mNeedRestart = true;
                }
                break;
        }
        return;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before requestAudioFocus or abandonAudioFocus, which use this helper without a
        // null check.
        mAudioManagerHelper = new AudioManagerHelper(getContext().getApplicationContext(), this);
        this.mPhoneListener = new MyPhoneStateListener(this);
        this.mTelephonyManager = ((TelephonyManager) getActivity().getSystemService("phone"));
    }

    public void onResume() {
        super.onResume();
        if ((this.mTelephonyManager != null) && (this.mPhoneListener != null)) {
            this.mTelephonyManager.listen(this.mPhoneListener, 32);
        }
    }

    public void onPause() {
        super.onPause();
        if ((this.mTelephonyManager != null) && (this.mPhoneListener != null)) {
            // Stops call-state events while the fragment is not resumed, undoing the registration
            // in onResume.
            this.mTelephonyManager.listen(this.mPhoneListener, 0);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // onPause has already stopped listening by this point, so only the references are dropped.
        this.mPhoneListener = null;
        this.mTelephonyManager = null;
    }

    public void lossAudioFocus() {
    }

    public void gainAudioFocus() {
    }

    public void requestAudioFocus() {
        mAudioManagerHelper.requestAudioFocus(getContext().getApplicationContext());
    }

    public void abandonAudioFocus() {
        mAudioManagerHelper.abandonAudioFocus(getContext().getApplicationContext());
    }
}
