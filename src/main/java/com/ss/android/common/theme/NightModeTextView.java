/*
 * A text view that remembers resource ids for its text color, background and compound drawables,
 * taken from XML or from the Res setters. When night mode flips, it reads those ids from resources
 * again. It listens to NightModeManager only while it is attached and visible. On attach, and
 * whenever it becomes visible, it first checks AppCompatDelegate's default mode, so it catches
 * switches that happened while it was not listening. mNightMode holds the mode last applied, which
 * lets repeated notifications of the same mode do nothing.
 */
package com.ss.android.common.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatTextView;

import com.ss.android.night.NightModeManager;

public class NightModeTextView extends AppCompatTextView implements INightModeView, NightModeManager.Listener {
    private static final String ANDROID_XMLNS = "http://schemas.android.com/apk/res/android";
    private boolean mNightMode;

    private int mTextColorRes;
    private int mDrawableLeftRes;
    private int mDrawableRightRes;
    private int mDrawableTopRes;
    private int mDrawableBottomRes;
    private int mBackgroundRes;
    private boolean mIsRegistered;

    public NightModeTextView(Context context) {
        this(context, null);
    }

    public NightModeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NightModeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starting from the current default mode means an early refresh in that same mode is
        // skipped.
        mNightMode = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
        if (attrs != null) {
            // getAttributeResourceValue returns the default 0 when the attribute is missing or
            // holds a literal value such as a hex color, so only resource references are refreshed
            // later.
            mTextColorRes = attrs.getAttributeResourceValue(ANDROID_XMLNS, "textColor", mTextColorRes);
            mDrawableLeftRes = attrs.getAttributeResourceValue(ANDROID_XMLNS, "drawableLeft", mDrawableLeftRes);
            mDrawableRightRes = attrs.getAttributeResourceValue(ANDROID_XMLNS, "drawableRight", mDrawableRightRes);
            mDrawableTopRes = attrs.getAttributeResourceValue(ANDROID_XMLNS, "drawableTop", mDrawableTopRes);
            mDrawableBottomRes = attrs.getAttributeResourceValue(ANDROID_XMLNS, "drawableBottom", mDrawableBottomRes);
            mBackgroundRes = attrs.getAttributeResourceValue(ANDROID_XMLNS, "background", mBackgroundRes);
        }
    }

    @Override
    public void tryRefreshTheme(boolean nightMode) {
        // The guard makes repeated calls cheap; only a real change of mode reloads resources.
        if (mNightMode == nightMode) {
            return;
        }
        mNightMode = nightMode;
        if (mTextColorRes != 0) {
            setTextColorRes(mTextColorRes);

        }
        if (mBackgroundRes != 0) {
            // The kind of the current background decides how the stored id is read: a
            // ColorDrawable means a color resource, any other drawable means a drawable resource,
            // and a null background is left alone.
            if (getBackground() instanceof ColorDrawable) {
                setBackgroundColor(getResources().getColor(mBackgroundRes));
            } else if (getBackground() != null) {
                setBackgroundDrawable(getResources().getDrawable(mBackgroundRes));
            }
        }
        // Zero ids keep the drawables already set, so views without compound drawables are
        // unaffected.
        setCompoundDrawablesRes(mDrawableLeftRes, mDrawableTopRes, mDrawableRightRes, mDrawableBottomRes);
    }

    private void tryRefreshTheme() {
        tryRefreshTheme(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES);
    }

    /**
     * Raw colors are not recorded, so a later refresh replaces this color with mTextColorRes when
     * that id is nonzero.
     */
    @Deprecated
    @Override
    public void setTextColor(@ColorInt int color) {
        super.setTextColor(color);
    }

    /**
     * The id is stored so that refreshes reuse it, and it must name a color resource.
     */
    public void setTextColorRes(@ColorRes int colorRes) {
        mTextColorRes = colorRes;
        super.setTextColor(getResources().getColor(mTextColorRes));
    }

    @Deprecated
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        super.setBackgroundColor(color);
    }

    /**
     * Unlike setBackgroundResource, this does not store the id, so a theme refresh does not apply
     * it again.
     */
    public void setBackgroundColorRes(@ColorRes int colorRes) {
        if (colorRes == 0) {
            return;
        }
        super.setBackgroundColor(getResources().getColor(colorRes));
    }

    @Override
    public void setBackgroundResource(@DrawableRes int resId) {
        // Storing 0 turns off background refresh, while the current background is kept because
        // super is not called.
        mBackgroundRes = resId;
        if (resId != 0) {
            super.setBackgroundResource(mBackgroundRes);
        }
    }


    @Deprecated
    @Override
    public void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
    }

    public void setCompoundDrawablesRes(@DrawableRes int left, @DrawableRes int top, @DrawableRes int right, @DrawableRes int bottom) {
        // getCompoundDrawables returns the slots in the order left, top, right, bottom, which the
        // indexes below rely on.
        Drawable[] old = getCompoundDrawables();

        Drawable leftDraw = left != 0 ? getResources().getDrawable(left) : null;
        // A zero id keeps the existing drawable in that slot, so this method cannot clear a
        // drawable.
        if (leftDraw == null) {
            leftDraw = old[0];
        }

        Drawable topDraw = top != 0 ? getResources().getDrawable(top) : null;
        if (topDraw == null) {
            topDraw = old[1];
        }

        Drawable rightDraw = right != 0 ? getResources().getDrawable(right) : null;
        if (rightDraw == null) {
            rightDraw = old[2];
        }

        Drawable bottomDraw = bottom != 0 ? getResources().getDrawable(bottom) : null;
        if (bottomDraw == null) {
            bottomDraw = old[3];
        }

        // The intrinsic-bounds variant sizes each drawable itself; the plain setCompoundDrawables
        // needs bounds already set.
        super.setCompoundDrawablesWithIntrinsicBounds(leftDraw, topDraw, rightDraw, bottomDraw);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An invisible view neither refreshes nor listens until onVisibilityChanged reports it
        // visible.
        if (getVisibility() == VISIBLE) {
            tryRefreshTheme();
            registerNightModeListener();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unRegisterNightModeListener();
    }

    /**
     * This also fires when an ancestor's visibility changes, with changedView being that ancestor.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            tryRefreshTheme();
            registerNightModeListener();
        } else {
            unRegisterNightModeListener();
        }
    }

    /**
     * mIsRegistered stops attach and visibility changes from registering the same view twice.
     */
    private void registerNightModeListener() {
        if (!mIsRegistered) {
            NightModeManager.registerListener(this);
            mIsRegistered = true;
        }
    }

    private void unRegisterNightModeListener() {
        if (mIsRegistered) {
            NightModeManager.unregisterListener(this);
            mIsRegistered = false;
        }
    }


    @Override
    public void onNightModeChanged(boolean nightModeOn) {
        tryRefreshTheme(nightModeOn);
    }

}
