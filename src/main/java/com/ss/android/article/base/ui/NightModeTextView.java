/*
 * Keeps a text view's text color, background and four compound drawables in step with the app-wide
 * night mode by remembering their resource ids and reloading those ids when the mode flips. The
 * ids come from the android: XML attributes in the constructor and from the Res setters
 * afterwards. An inner EventBusObject is registered on MessageBus while the view is attached and
 * visible, and it receives NightModeChangedEvent. adjustNightModeIfNeed runs on attach and on
 * becoming visible; it compares the AppCompatDelegate default with the cached mNightMode and calls
 * the same handler to catch flips missed while unregistered.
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatTextView;

import com.bytedance.common.utility.Logger;
import com.ss.android.messagebus.MessageBus;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.night.NightModeChangedEvent;

public class NightModeTextView extends AppCompatTextView {

    private static final String TAG = NightModeTextView.class.getSimpleName();
    private static final String ANDROID_XMLNS = "http://schemas.android.com/apk/res/android";

    private EventBusObject busObject = null;

    /**
     * Last mode applied to this view; it counts as night only for MODE_NIGHT_YES.
     */
    private boolean mNightMode;
    /**
     * Guards against registering busObject twice or unregistering it when it is not registered.
     */
    private boolean mIsNightModeRegisted;

    /**
     * Resource ids reloaded on a mode change; 0 means there is nothing to reload for that
     * property.
     */
    private int mTextColorRes;
    private int mBackgroundRes;
    private int mDrawableLeftRes;
    private int mDrawableTopRes;
    private int mDrawableRightRes;
    private int mDrawableBottomRes;

    public NightModeTextView(Context context) {
        this(context, null);
    }

    public NightModeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NightModeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {


            // Only resource references yield an id; a literal such as a hex color leaves 0, so
            // that text color is never reloaded.
            mTextColorRes = attrs.getAttributeResourceValue(ANDROID_XMLNS, "textColor", mTextColorRes);

            Logger.d(TAG, mTextColorRes + " = mTextColorRes in ");

            // Only the absolute left, top, right and bottom attributes are read; drawableStart and
            // drawableEnd are not recorded.
            mDrawableLeftRes = attrs.getAttributeResourceValue(ANDROID_XMLNS, "drawableLeft", mDrawableLeftRes);
            mDrawableRightRes = attrs.getAttributeResourceValue(ANDROID_XMLNS, "drawableRight", mDrawableRightRes);
            mDrawableTopRes = attrs.getAttributeResourceValue(ANDROID_XMLNS, "drawableTop", mDrawableTopRes);
            mDrawableBottomRes = attrs.getAttributeResourceValue(ANDROID_XMLNS, "drawableBottom", mDrawableBottomRes);
            mBackgroundRes = attrs.getAttributeResourceValue(ANDROID_XMLNS, "background", mBackgroundRes);

        }

        init();

    }

    private void init() {
        busObject = new EventBusObject();
        mNightMode = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }
    /**
     * @deprecated please use setTextColorRes(@ColorRes int colorRes)
     */
    @Deprecated
    @Override
    public void setTextColor(@ColorInt int color) {
        super.setTextColor(color);
    }

    public void setTextColorRes(@ColorRes int colorRes) {
        this.mTextColorRes = colorRes;
        // getColorStateList keeps selector colors working for each state; colorRes must name a
        // color resource, and the handler calls this only with a non-zero id.
        super.setTextColor(getResources().getColorStateList(colorRes));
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
        // Zero is ignored and leaves both the stored id and the background unchanged.
        if (colorRes == 0) {
            return;
        }
        this.mBackgroundRes = colorRes;
        super.setBackgroundColor(getResources().getColor(colorRes));
    }

    @Override
    public void setBackgroundResource(@DrawableRes int resId) {
        // The id is recorded even when 0, which stops background reloading, but a zero id leaves
        // the current background in place.
        this.mBackgroundRes = resId;
        if (resId != 0) {
            super.setBackgroundResource(resId);
        }
    }


    /**
     * @deprecated please use setCompoundDrawablesRes(@DrawableRes int leftRes, @DrawableRes int topRes, @DrawableRes int rightRes, @DrawableRes int bottomRes)
     */
    @Deprecated
    @Override
    public void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
    }

    public void setCompoundDrawablesRes(@DrawableRes int leftRes, @DrawableRes int topRes, @DrawableRes int rightRes, @DrawableRes int bottomRes) {
        Drawable left = null;
        Drawable top = null;
        Drawable right = null;
        Drawable bottom = null;

        // Current drawables, indexed 0 to 3 as left, top, right and bottom, used for each side
        // that is not given a loadable id.
        Drawable[] rawCompound = getCompoundDrawables();

        if (leftRes != 0) {
            left = getResources().getDrawable(leftRes);
        }
        // A zero id keeps the current side and its stored id, so this method cannot clear a side;
        // for example, (0, topId, 0, 0) replaces only the top and records topId.
        if (left == null) {
            left = rawCompound[0];
        } else {
            this.mDrawableLeftRes = leftRes;
        }

        if (topRes != 0) {
            top = getResources().getDrawable(topRes);
        }
        if (top == null) {
            top = rawCompound[1];
        } else {
            this.mDrawableTopRes = topRes;
        }


        if (rightRes != 0) {
            right = getResources().getDrawable(rightRes);
        }
        if (right == null) {
            right = rawCompound[2];
        } else {
            this.mDrawableRightRes = rightRes;
        }


        if (bottomRes != 0) {
            bottom = getResources().getDrawable(bottomRes);
        }
        if (bottom == null) {
            bottom = rawCompound[3];
        } else {
            this.mDrawableBottomRes = bottomRes;
        }


        // The WithIntrinsicBounds variant sizes each drawable to its own dimensions; freshly
        // loaded drawables would otherwise need their bounds set before setCompoundDrawables.
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);

    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Catches up on a mode change made while the view was detached before it starts listening
        // for new ones.
        adjustNightModeIfNeed();

        // A hidden view stays unregistered until onVisibilityChanged shows it.
        if (getVisibility() == VISIBLE) {
            registerNightModeListener();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unRegisterNightModeListener();
    }


    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.d(TAG, "onVisibilityChanged()");
        // Showing the view registers it and applies any missed change; hiding it stops event
        // delivery.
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


    private void adjustNightModeIfNeed() {
        // Example: with the cache true and the default MODE_NIGHT_NO, the result is false, so
        // mNightMode becomes false and every stored id is reloaded once.
        boolean isNightMode = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
        if (isNightMode == mNightMode) {
            return;
        }
        mNightMode = isNightMode;
        if (busObject != null) {
            busObject.onNightModeChanged(mNightMode);
        }
    }


    class EventBusObject {
        @Subscriber
        public void onNightModeChanged(NightModeChangedEvent event) {
            // MessageBus delivery forwards just the flag, so bus events and adjustNightModeIfNeed
            // share one handler.
            onNightModeChanged(event.isNightMode);
        }

        private void onNightModeChanged(boolean isNightMode) {
            Logger.d(TAG, "onNightModeChanged()");
            // Set here too, so a following adjustNightModeIfNeed finds no change.
            mNightMode = isNightMode;
            if (mTextColorRes != 0) {
                setTextColorRes(mTextColorRes);
            }
            if (mBackgroundRes != 0) {
                // The current background's type picks the loader: a ColorDrawable is refilled with
                // getColor, any other drawable is reloaded with getDrawable, and a null background
                // stays null.
                if (getBackground() instanceof ColorDrawable) {
                    setBackgroundColor(getResources().getColor(mBackgroundRes));
                } else {
                    if (getBackground() != null) {
                        setBackgroundDrawable(getResources().getDrawable(mBackgroundRes));
                    }
                }
            }
            // Called unconditionally; sides whose stored id is 0 keep their current drawable, so
            // only recorded sides are reloaded.
            setCompoundDrawablesRes(mDrawableLeftRes, mDrawableTopRes, mDrawableRightRes, mDrawableBottomRes);
        }
    }
}
