package com.bytedance.mediachooser.baseui;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener whose callbacks do nothing; override the ones needed.
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
