/*
 * Keeps a plain view's background in step with the app-wide night mode by remembering its
 * background resource id and reloading it when the mode flips. The id comes from
 * android:background in the constructor or from setBackgroundColorRes and
 * setBackgroundDrawableRes. An inner EventBusObject is registered on MessageBus on attach and on
 * becoming visible, and unregistered on detach and on hiding. At those same attach and show
 * points, adjustNightModeIfNeed compares the AppCompatDelegate default with the cached mNightMode
 * and runs the handler to apply changes missed in the meantime.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AppCompatDelegate;

import com.ss.android.messagebus.MessageBus;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.night.NightModeChangedEvent;

public class NightModeView extends View {

    private static final String ANDROID_XMLNS = "http://schemas.android.com/apk/res/android";

    private EventBusObject busObject = null;
    /**
     * Last mode applied to this view; it counts as night only for MODE_NIGHT_YES.
     */
    private boolean mNightMode;

    /**
     * Id reloaded on a mode change, taken from XML or from the last non-zero id passed to either
     * Res setter; 0 disables reloading.
     */
    private int mBackgroundResId;

    public NightModeView(Context context) {
        this(context, null);
    }

    public NightModeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NightModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            mBackgroundResId = attrs.getAttributeResourceValue(ANDROID_XMLNS, "background",
                    mBackgroundResId);
        }
        init();
    }

    private void init() {
        mNightMode = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
        busObject = new EventBusObject();
    }

    @Deprecated
    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
    }

    @Deprecated
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    @Deprecated
    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
    }

    public void setBackgroundColorRes(@ColorRes int colorRes) {
        // Zero leaves both the stored id and the background unchanged; the same holds for
        // setBackgroundDrawableRes.
        if (colorRes != 0) {
            mBackgroundResId = colorRes;
            int color = getResources().getColor(colorRes);
            super.setBackgroundColor(color);
        }
    }

    public void setBackgroundDrawableRes(@DrawableRes int drawableRes) {
        if (drawableRes != 0) {

            mBackgroundResId = drawableRes;

            Drawable drawable = getResources().getDrawable(drawableRes);
            super.setBackgroundDrawable(drawable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registered on attach regardless of visibility; any mode change made while the view was
        // detached is then applied.
        MessageBus.getInstance().register(busObject);
        adjustNightModeIfNeed();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MessageBus.getInstance().unregister(busObject);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            MessageBus.getInstance().register(busObject);
            adjustNightModeIfNeed();
        } else {
            MessageBus.getInstance().unregister(busObject);
        }
    }

    private void adjustNightModeIfNeed() {
        boolean isNightMode = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
        if (isNightMode == mNightMode) {
            return;
        }
        // Example: with the cache false and the default MODE_NIGHT_YES, this sets true and reloads
        // the background once; a repeat call returns early.
        mNightMode = isNightMode;
        if (busObject != null) {
            busObject.onNightModeChanged(mNightMode);
        }
    }

    class EventBusObject {
        @Subscriber
        public void onNightModeChanged(NightModeChangedEvent event) {
            onNightModeChanged(event.isNightMode);
        }

        private void onNightModeChanged(boolean isNightMode) {

            // Updated here so that the next adjustNightModeIfNeed sees no change.
            mNightMode = isNightMode;
            if (mBackgroundResId != 0) {
                // The current background's type picks the loader: a ColorDrawable gets getColor,
                // any other drawable gets getDrawable, and a null background is left alone.
                if (getBackground() instanceof ColorDrawable) {
                    setBackgroundColor(getResources().getColor(mBackgroundResId));
                } else {
                    if (getBackground() != null) {
                        setBackground(getResources().getDrawable(mBackgroundResId));
                    }
                }
            }
        }
    }

}
