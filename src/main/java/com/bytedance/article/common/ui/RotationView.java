/*
 * Cycles through child views as a ViewFlipper that can also be moved by a horizontal swipe, and
 * tells registered listeners the new child index. Touch handling is split: onInterceptTouchEvent
 * records the down position and claims the gesture once it passes the paging touch slop.
 * onTouchEvent then picks the previous or next child by swipe direction, swaps in matching
 * animations and restarts automatic flipping. The animation setters remember the last non-null
 * pair, so setDisplayedChild can restore it after an unanimated switch.
 */
package com.bytedance.article.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import androidx.core.view.ViewConfigurationCompat;

import com.ss.android.uiview.R;

import java.util.ArrayList;
import java.util.List;

public class RotationView extends ViewFlipper {
    /**
     * Called in order of registration; null is rejected, but the same listener may be added twice
     * and is then called twice.
     */
    private List<OnPositionListener> mlisteners = new ArrayList<>();
    /**
     * Gates both interception and swipe navigation; with false, touches pass through and the view
     * changes child only by flipping or by direct calls.
     */
    private boolean mSlideEnable = true;
    private float mTouchSlop;
    /**
     * X of the last ACTION_DOWN, written by whichever of the two touch methods sees it; every
     * swipe distance is measured from it.
     */
    private float startX;
    /**
     * Read from the roll_direction attribute and defaults to HORIZONTAL; only HORIZONTAL installs
     * the left animations in the constructor.
     */
    private int mRollDirction;
    private final int HORIZONTAL = 1;
    private final int VERTICAL = 2;
    /**
     * Last non-null animations passed to the setters, which setDisplayedChild applies again.
     */
    private Animation mOutAnimation, mInAnimation;
    private Animation mLeftInAnimation;
    private Animation mLeftOutAnimation;
    private Animation mRightInAnimation;
    private Animation mRightOutAnimation;

    public RotationView(Context context) {
        this(context, null);
    }

    public RotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotationView);
        mRollDirction = a.getInt(R.styleable.RotationView_roll_direction, HORIZONTAL);
        a.recycle();
        mLeftInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.left_in);
        mLeftOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.left_out);
        mRightInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.right_in);
        mRightOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.right_out);
        // With VERTICAL no animation is set here, so children switch without animation until one
        // is set.
        if (mRollDirction == HORIZONTAL) {
            setInAnimation(mLeftInAnimation);
            setOutAnimation(mLeftOutAnimation);
        }
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // The density-scaled paging slop is the threshold for every swipe check below.
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    @Override
    public void showNext() {
        // Listeners get the index after the switch; setDisplayedChild, showFirstItem and
        // showLastItem do not notify them.
        super.showNext();
        for (OnPositionListener listener : mlisteners) {
            listener.onPosition(getDisplayedChild());
        }
    }

    @Override
    public void showPrevious() {
        super.showPrevious();
        for (OnPositionListener listener : mlisteners) {
            listener.onPosition(getDisplayedChild());
        }
    }

    public void showFirstItem() {
        if (getChildCount() > 0) {
            setDisplayedChild(0);
        }
    }

    @Override
    public void setInAnimation(Animation inAnimation) {
        super.setInAnimation(inAnimation);
        // Null still reaches the base class, so animation can be turned off, but it is not
        // remembered.
        if (inAnimation != null) {
            this.mInAnimation = inAnimation;
        }
    }

    @Override
    public void setOutAnimation(Animation outAnimation) {
        super.setOutAnimation(outAnimation);
        if (outAnimation != null) {
            this.mOutAnimation = outAnimation;
        }
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        // Applies the remembered pair again, which undoes a null set by
        // setDisplayedChildWithoutAimation.
        setInAnimation(mInAnimation);
        setOutAnimation(mOutAnimation);
        super.setDisplayedChild(whichChild);
    }

    /**
     * Clears the animations on the base class only; the next setDisplayedChild call restores the
     * remembered ones.
     */
    public void setDisplayedChildWithoutAimation(int whichChild) {
        setInAnimation(null);
        setOutAnimation(null);
        super.setDisplayedChild(whichChild);
    }

    public void showLastItem() {
        int count = getChildCount();
        if (count > 0) {
            setDisplayedChild(count - 1);
        }
    }

    public void addOnPositionListener(OnPositionListener listener) {
        if (listener != null) {
            mlisteners.add(listener);
        }
    }

    public void setSlideEnable(boolean slideEnable) {
        this.mSlideEnable = slideEnable;
    }

    public void removeAllListener() {
        mlisteners.clear();
    }

    public interface OnPositionListener {
        void onPosition(int position);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                float curX = ev.getX();
                startX = curX;
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // Example: with a slop of 16 and a down at x 100, a move to 117 or to 83 is
                // claimed, and child views stop getting the gesture.
                if (mSlideEnable && Math.abs(ev.getX() - startX) > mTouchSlop) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mSlideEnable && ev.getX() - startX > mTouchSlop) {
                    return true;
                } else if (mSlideEnable && startX - ev.getX() > mTouchSlop) {
                    return true;
                } else {
                    // A tap or short drag that was not claimed resets to the left animations used
                    // for forward moves.
                    setInAnimation(mLeftInAnimation);
                    setOutAnimation(mLeftOutAnimation);
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                float curX = ev.getX();
                startX = curX;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the gesture while it is in progress;
                    // this is released on UP or CANCEL.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // Dragging pauses automatic flipping, and only a swipe that passes the slop
                // restarts it.
                stopFlipping();
                return true;
            case MotionEvent.ACTION_UP:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }

                // A finger moving right (x grows) goes to the previous child with the right
                // animations, and a finger moving left goes to the next child; these animations
                // stay set for later automatic flips.
                if (mSlideEnable && ev.getX() - startX > mTouchSlop) {
                    setInAnimation(mRightInAnimation);
                    setOutAnimation(mRightOutAnimation);
                    showPrevious();
                    startFlipping();
                } else if (mSlideEnable && startX - ev.getX() > mTouchSlop) {
                    setInAnimation(mLeftInAnimation);
                    setOutAnimation(mLeftOutAnimation);
                    showNext();
                    startFlipping();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
