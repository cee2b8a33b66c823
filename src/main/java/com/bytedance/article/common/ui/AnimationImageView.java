/*
 * Shows one of two drawable resources for a selected and an unselected state, and toggles between
 * them on click with a two-phase view animation. The first phase fades and shrinks the image over
 * 100 ms; a posted runnable then swaps the image and plays a 200 ms fade-and-grow, and a second
 * runnable flips the selection. While isInAnimation is set, clicks are dropped and setSelected
 * only records the request, which is applied when the animation ends. A separate scale-press
 * animator gives click feedback without changing state.
 */
package com.bytedance.article.common.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.ss.android.uiview.R;

public class AnimationImageView extends ImageView {

    /**
     * The *1 animations make up the out phase (opacity 1 to 0, scale 1 to 0.6); the *2 animations
     * make up the in phase, the reverse. Both scale around the view's centre.
     */
    AlphaAnimation alphaAnimation1 = new AlphaAnimation(1.0f, 0f);
    AlphaAnimation alphaAnimation2 = new AlphaAnimation(0f, 1.0f);

    ScaleAnimation scaleAnimation2 = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    ScaleAnimation scaleAnimation1 = new ScaleAnimation(1.0f, 0.6f, 1.0f, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    OvershootInterpolator overshootInterpolator = new OvershootInterpolator(2.0f);

    /**
     * Passing false lets each child keep its own interpolator, so only the scale animations
     * overshoot.
     */
    AnimationSet animationSet1 = new AnimationSet(false);
    AnimationSet animationSet2 = new AnimationSet(false);

    public int selectedResDay;
    public int unselectedResDay;

    public int selectedRes;
    public int unselectedRes;

    /**
     * startRes is the drawable for the current state and endRes the one shown after a toggle;
     * initRes derives both, and animationSet1Finish swaps them mid-toggle.
     */
    public int startRes;
    public int endRes;

    private boolean isSelected = false;
    /**
     * Set by innerOnClick and innerOnClickWithoutChange; cleared by the finish runnables, by the
     * animator's end listener or by clearAnimation.
     */
    private boolean isInAnimation = false;

    private static final int DURATION1 = 100;
    private static final int DURATION2 = 200;
    private boolean isNight = false;

    private Runnable animationSet1Finish;
    private Runnable animationSet2Finish;

    /**
     * False only while innerOnClickWithoutChange is running; the other animation paths set it back
     * to true.
     */
    protected boolean isChangeState = true;

    public AnimationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationImageView(Context context) {
        this(context, null);
    }

    /**
     * Stores the new resource ids and redraws straight away for the current selection.
     */
    public void setResource(int selectedResDay, int unselectedResDay, boolean isNight) {
        this.selectedResDay = selectedResDay;
        this.unselectedResDay = unselectedResDay;
        tryRefreshTheme(isNight);
    }

    @Override
    public void setSelected(boolean selected) {
        setSelected(selected, false);
    }

    /**
     * -1 means no pending request, 1 means selected, 0 means unselected. It holds the latest
     * outside setSelected call so it can be applied once an animation ends.
     */
    private int mSetSelectedWhenAnimating = -1;

    /**
     * An outside call always records its value before the isInAnimation check, so during an
     * animation it is kept rather than lost. Example: the view is unselected, a click starts the
     * toggle, and setSelected(false) arrives mid-animation, leaving pending = 0. At the end
     * isSelected flips to true, but the pending 0 wins here and the view ends up unselected.
     */
    private void setSelected(boolean selected, boolean calledFromAnimation) {
        if (!calledFromAnimation) {
            mSetSelectedWhenAnimating = selected ? 1 : 0;
        }
        if (isInAnimation) return;
        if (mSetSelectedWhenAnimating != -1) {
            isSelected = mSetSelectedWhenAnimating == 1 ? true : false;
            mSetSelectedWhenAnimating = -1;
        } else {
            isSelected = selected;
        }

        // Recomputes start and end from the final state and shows the start image.
        initRes(isSelected);
        setImageResource(startRes);
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public boolean isInAnimation() {
        return isInAnimation;
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.AnimationImageView, defStyleAttr, 0);
            selectedResDay = a.getResourceId(R.styleable.AnimationImageView_selectedResDay, 0);
            unselectedResDay = a.getResourceId(R.styleable.AnimationImageView_unselectedResDay, 0);
            // isSelected is still false here, so the initial drawable is the unselected one.
            tryRefreshTheme(isNight);

            a.recycle();
        }
        alphaAnimation1.setDuration(DURATION1);
        alphaAnimation2.setDuration(DURATION2);

        scaleAnimation1.setDuration(DURATION1);
        scaleAnimation1.setInterpolator(overshootInterpolator);

        scaleAnimation2.setDuration(DURATION2);
        scaleAnimation2.setInterpolator(overshootInterpolator);

        animationSet1.addAnimation(alphaAnimation1);
        animationSet1.addAnimation(scaleAnimation1);

        animationSet2.addAnimation(alphaAnimation2);
        animationSet2.addAnimation(scaleAnimation2);

        // Fires DURATION1 after the out phase starts, just as it finishes. It shows endRes and
        // swaps start and end so startRes matches the visible image, then plays the in phase and
        // schedules animationSet2Finish to run when that phase ends.
        animationSet1Finish = new Runnable() {
            @Override
            public void run() {
                setImageResource(endRes);
                int temp = startRes;
                startRes = endRes;
                endRes = temp;
                startAnimation(animationSet2);
                postDelayed(animationSet2Finish, DURATION2);
            }
        };

        // Plays only the in phase and ends without toggling the selection.
        animationSet3Finish = new Runnable() {
            @Override
            public void run() {
                startAnimation(animationSet2);
                postDelayed(animationSet4Finish, DURATION2);
            }
        };

        // Ends a full toggle: isSelected is flipped, then passed through setSelected so that any
        // request deferred during the animation can override it.
        animationSet2Finish = new Runnable() {
            @Override
            public void run() {
                // Must be cleared before setSelected is called, or that call would return early at
                // the isInAnimation check.
                isInAnimation = false;
                isSelected = !isSelected;
                setSelected(isSelected, true);
                isChangeState = true;
            }
        };

        animationSet4Finish = new Runnable() {
            @Override
            public void run() {
                isInAnimation = false;
                isChangeState = true;
            }
        };

        setImageResource(startRes);
    }

    private void initRes(boolean isSelected) {
        startRes = isSelected ? selectedRes : unselectedRes;
        endRes = isSelected ? unselectedRes : selectedRes;
    }

    /**
     * A null listener is ignored, so any earlier wrapper stays installed. Clicks during an
     * animation are dropped along with the caller's listener. With interruption enabled no
     * animation runs, but the listener is still called.
     */
    @Override
    public void setOnClickListener(final OnClickListener l) {
        if (l == null) {
            return;
        }
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInAnimation) return;
                if (mInterruptAnimation) {
                    isInAnimation = false;
                } else {
                    innerOnClick();
                }
                l.onClick(v);
            }
        });
    }

    private Runnable animationSet3Finish;
    private Runnable animationSet4Finish;

    /**
     * Press feedback without a state change: the scale goes 1 to 0.8 over 100 ms, then, after a 50
     * ms delay, 0.8 to 1 over 100 ms. The AnimatorSet is built once on first use and reused; its
     * end listener clears isInAnimation.
     */
    public void innerOnClickWithoutChange() {
        isChangeState = false;
        isInAnimation = true;

        if (multiAnimator == null) {
            PropertyValuesHolder scaleXDown = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.8f);
            PropertyValuesHolder scaleYDown = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.8f);

            PropertyValuesHolder scaleXUp = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.0f);
            PropertyValuesHolder scaleYUp = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.0f);

            ObjectAnimator oa1 = ObjectAnimator.ofPropertyValuesHolder(this, scaleXDown, scaleYDown).setDuration(100);
            oa1.setInterpolator(new OvershootInterpolator(1.0f));
            ObjectAnimator oa2 = ObjectAnimator.ofPropertyValuesHolder(this, scaleXUp, scaleYUp).setDuration(100);
            oa2.setInterpolator(new OvershootInterpolator(1.0f));
            oa2.setStartDelay(50);

            multiAnimator = new AnimatorSet();
            multiAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    isInAnimation = false;
                }
            });
            multiAnimator.playSequentially(oa1, oa2);
        }

        multiAnimator.start();
    }

    AnimatorSet multiAnimator;

    /**
     * The runnable is posted with the out-phase duration so the image swap lines up with the end
     * of that phase.
     */
    public void innerOnClick() {
        isInAnimation = true;
        isChangeState = true;
        startAnimation(animationSet1);
        postDelayed(animationSet1Finish, DURATION1);
    }

    private boolean mInterruptAnimation = false;

    public void setInterruptAnimation(boolean interruptAnimation) {
        mInterruptAnimation = interruptAnimation;
    }

    /**
     * Copies the stored ids into the active ones and recomputes start and end for the current
     * selection; a start id of 0 clears the drawable instead of loading a resource.
     */
    public void tryRefreshTheme(boolean isNight) {
        this.isNight = isNight;
        selectedRes = selectedResDay;
        unselectedRes = unselectedResDay;
        initRes(isSelected);

        if (startRes == 0) {
            setImageDrawable(null);
        } else {
            setImageDrawable(getDrawable(getContext().getResources(), startRes));
        }
    }

    /**
     * On API 21 and above, uses the theme-aware overload with a null theme; a null Resources gives
     * null.
     */
    public static Drawable getDrawable(Resources res, @DrawableRes int id) {
        if (res == null) {
            return null;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return res.getDrawable(id, null);
        } else {
            return res.getDrawable(id);
        }
    }

    /**
     * Only the view animation is cleared. Runnables already posted by innerOnClick stay scheduled,
     * but the flag is reset so clicks are accepted again.
     */
    @Override
    public void clearAnimation() {
        super.clearAnimation();
        isInAnimation = false;
    }

    @Override
    public String toString() {
        return "AnimationImageView{" +
                "alphaAnimation1=" + alphaAnimation1 +
                ", alphaAnimation2=" + alphaAnimation2 +
                ", scaleAnimation2=" + scaleAnimation2 +
                ", scaleAnimation1=" + scaleAnimation1 +
                ", overshootInterpolator=" + overshootInterpolator +
                ", animationSet1=" + animationSet1 +
                ", animationSet2=" + animationSet2 +
                ", selectedResDay=" + selectedResDay +
                ", unselectedResDay=" + unselectedResDay +
                ", selectedRes=" + selectedRes +
                ", unselectedRes=" + unselectedRes +
                ", startRes=" + startRes +
                ", endRes=" + endRes +
                ", isSelected=" + isSelected +
                ", isInAnimation=" + isInAnimation +
                ", isNight=" + isNight +
                ", animationSet1Finish=" + animationSet1Finish +
                ", animationSet2Finish=" + animationSet2Finish +
                ", isChangeState=" + isChangeState +
                ", mSetSelectedWhenAnimating=" + mSetSelectedWhenAnimating +
                ", mInterruptAnimation=" + mInterruptAnimation +
                '}';
    }
}
