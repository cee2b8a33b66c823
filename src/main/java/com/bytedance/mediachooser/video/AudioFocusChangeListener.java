/*
 * Two callbacks for when audio focus is gained or lost.
 */
package com.bytedance.mediachooser.video;

public interface AudioFocusChangeListener {
    void gainAudioFocus();

    void lossAudioFocus();
}
