/*
 * Keeps an image view's picture and XML background in step with the app-wide night mode by
 * remembering the resource ids they came from and loading those ids again when the mode flips. The
 * constructor captures the android:src and android:background ids, and the typed setters keep the
 * image id current. While the view is attached and visible, an inner EventBusObject is registered
 * on MessageBus so that a NightModeChangedEvent reaches its handler. On attach and on becoming
 * visible, adjustNightModeIfNeed compares the AppCompatDelegate default with the cached mNightMode
 * and runs the same handler directly, which catches flips missed while unregistered.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;

import com.ss.android.messagebus.MessageBus;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.night.NightModeChangedEvent;

public class NightModeImageView extends AppCompatImageView {

    private static final String TAG = NightModeImageView.class.getSimpleName();
    private static final String ANDROID_XMLNS = "http://schemas.android.com/apk/res/android";

    /**
     * Subscriber instance handed to MessageBus; it is created in init, so it is non-null once
     * construction finishes.
     */
    private EventBusObject busObject = null;
    /**
     * Mode last applied to this view; it is true only when the default night mode is
     * MODE_NIGHT_YES, so MODE_NIGHT_FOLLOW_SYSTEM and every other value count as day.
     */
    private boolean mNightMode;
    /**
     * Tracks whether busObject is currently registered, so repeated attach and visibility
     * callbacks register or unregister it at most once per change.
     */
    private boolean mIsNightModeRegisted;


    /**
     * Image id reloaded on a mode change; 0 means the current image came from a raw drawable or
     * was never set, and the image is then left as it is.
     */
    private int mImageSrcResId;
    /**
     * Background id reloaded on a mode change; it is only assigned from the android:background
     * attribute in the constructor.
     */
    private int mBackgroundResId;


    public NightModeImageView(Context context) {
        this(context, null);
    }

    public NightModeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NightModeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {

            // Read after super() so that the id survives any setImageDrawable call made while the
            // parent constructor applies src, since that call zeroes mImageSrcResId; a
            // non-reference value such as a literal color leaves the default 0.
            mImageSrcResId = attrs.getAttributeResourceValue(ANDROID_XMLNS, "src",
                    mImageSrcResId);

            mBackgroundResId = attrs.getAttributeResourceValue(ANDROID_XMLNS, "background",
                    mBackgroundResId);
        }
        init();
    }


    private void init() {
        busObject = new EventBusObject();
        mNightMode = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
    }

    /**
     * @deprecated please use setBackgroundRes(@DrawableRes int backgroundResId)
     */
    @Deprecated
    @Override
    public void setBackgroundDrawable(Drawable background) {

        super.setBackgroundDrawable(background);
    }

    /**
     * @deprecated please use setBackgroundRes(@DrawableRes int backgroundResId)
     */
    @Deprecated
    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
    }

    public void setBackgroundRes(@DrawableRes int backgroundResId) {
        // A zero id clears the background by passing null, whereas setBackgroundColorRes ignores
        // zero.
        Drawable background = null;
        if (backgroundResId != 0) {
            background = getResources().getDrawable(backgroundResId);
        }

        super.setBackgroundDrawable(background);
    }

    /**
     * @deprecated please use setBackgroundColorRes(@ColorRes int backgroundResId)
     */
    @Deprecated
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        super.setBackgroundColor(color);
    }

    public void setBackgroundColorRes(@ColorRes int colorRes) {
        if (colorRes != 0) {
            int color = getResources().getColor(colorRes);
            super.setBackgroundColor(color);
        }
    }


    /**
     * @deprecated please use setImageResourceId(@DrawableRes int imageResId)
     */
    @Deprecated
    @Override
    public void setImageDrawable(Drawable drawable) {
        // A raw drawable has no id to reload, so it is excluded from night-mode updates.
        this.mImageSrcResId = 0;
        super.setImageDrawable(drawable);
    }

    /**
     * @deprecated please use setImageResourceId(@DrawableRes int imageResId)
     */
    @Deprecated
    @Override
    public void setImageResource(@DrawableRes int resId) {
        // The id is stored after the super call, so if that call routes through setImageDrawable
        // and zeroes the field, the id is restored.
        super.setImageResource(resId);
        this.mImageSrcResId = resId;
    }

    public void setImageResourceId(@DrawableRes int imageResId) {
        // Stored even when 0, which turns off image reloading without touching the current image.
        this.mImageSrcResId = imageResId;
        if (this.mImageSrcResId != 0) {
            // Goes to super directly because this class's setImageDrawable would reset the id just
            // stored.
            super.setImageDrawable(getResources().getDrawable(imageResId));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A hidden view stays unregistered until onVisibilityChanged registers it once it is
        // shown.
        if (getVisibility() == VISIBLE) {
            registerNightModeListener();
        }
        // Runs even when the view is hidden, so a mode change made while it was detached is
        // applied on reattach.
        adjustNightModeIfNeed();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unRegisterNightModeListener();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Showing the view registers it and catches up on any change missed while hidden; hiding
        // it stops event delivery, so an invisible view does no reloading.
        if (visibility == VISIBLE) {
            registerNightModeListener();
            adjustNightModeIfNeed();
        } else {
            unRegisterNightModeListener();
        }
    }

    private void registerNightModeListener() {
        if (!mIsNightModeRegisted) {
            MessageBus.getInstance().register(busObject);
            mIsNightModeRegisted = true;
        }
    }

    private void unRegisterNightModeListener() {
        if (mIsNightModeRegisted) {
            MessageBus.getInstance().unregister(busObject);
            mIsNightModeRegisted = false;
        }
    }

    //<editor-fold desc="Night Mode">
    public void adjustNightModeIfNeed() {
        // Example: with the cache false and the default MODE_NIGHT_YES, the result is true, so
        // mNightMode becomes true and the handler reloads; a second call returns at the check.
        boolean isNightMode = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
        if (isNightMode == mNightMode) {
            return;
        }
        mNightMode = isNightMode;
        if (busObject != null) {
            busObject.onNightModeChanged(mNightMode);
        }
    }

    //</editor-fold>

    class EventBusObject {
        @Subscriber
        public void onNightModeChanged(NightModeChangedEvent event) {
            onNightModeChanged(event.isNightMode);
        }

        private void onNightModeChanged(boolean isNightMode) {

            // Updated here as well, so a later adjustNightModeIfNeed sees no difference and does
            // not reload again.
            mNightMode = isNightMode;
            // The current background type decides how mBackgroundResId is read: as a color for a
            // ColorDrawable when it names a color, otherwise as a drawable. A null background is
            // left alone. A zero id leaves the background alone.
            if (getBackground() instanceof ColorDrawable && mBackgroundResId != 0
                    && "color".equals(getResources().getResourceTypeName(mBackgroundResId))) {
                setBackgroundColorRes(mBackgroundResId);
            } else {
                if (getBackground() != null && mBackgroundResId != 0) {
                    setBackgroundRes(mBackgroundResId);
                }
            }

            // Goes through setImageResourceId, which keeps the id and bypasses the overridden
            // setImageDrawable.
            if (mImageSrcResId != 0) {
                setImageResourceId(mImageSrcResId);
            }

        }
    }


}
