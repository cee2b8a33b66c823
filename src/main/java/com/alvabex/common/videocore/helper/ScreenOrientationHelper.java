/*
 * Tracks physical device rotation through an orientation sensor listener and reports snapped
 * screen orientations to registered listeners. Raw angles within 9 degrees of 0, 90, 180 or 270
 * are mapped to an ActivityInfo orientation constant. Readings between those bands are dropped,
 * and listeners hear only when the snapped value differs from the last one reported. Callers pair
 * startTrack with stopTrack, and reset clears the remembered orientation so the next matching
 * reading is reported again. If the sensor listener fails to construct, the tracking calls do
 * nothing and peekLastOrientation returns -1.
 */
package com.alvabex.common.videocore.helper;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.Settings;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakContainer;
import com.alvabex.common.videocore.common.OnScreenOrientationChangedListener;
import com.alvabex.common.videocore.common.SSOrientationEventListener;

public class ScreenOrientationHelper {

    private final Context context;
    final WeakContainer<OnScreenOrientationChangedListener> listeners = new WeakContainer<>();

    private EventHelper mOrientationEventListener;

    public ScreenOrientationHelper(Context context) {
        // Keeps only the application context, so the helper does not hold the caller's context,
        // such as an activity, for its own lifetime.
        this.context = context.getApplicationContext();
        try {
            // A construction failure is logged rather than thrown, leaving the listener null; each
            // method below checks for that.
            mOrientationEventListener = new EventHelper(this.context);
        } catch (Exception e) {
            Logger.throwException(e);
        }
    }

    public void reset() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.lastOrientation = -1;
        }
    }

    public int peekLastOrientation() {
        if (mOrientationEventListener == null) {
            return -1;
        }
        return mOrientationEventListener.lastOrientation;
    }

    public void startTrack() {
        try {
            if (mOrientationEventListener != null) {
                mOrientationEventListener.enable();
            }
        } catch (IllegalStateException e) {
            // A failure to enable tracking is logged instead of propagated to the caller.
            Logger.throwException(e);
        }
    }

    public void stopTrack() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
    }

    public void addOnScreenOrientationChangedListener(OnScreenOrientationChangedListener
                                                              listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeOnScreenOrientationChangedListener(OnScreenOrientationChangedListener
                                                                 listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public boolean isSystemAutoRotateEnabled() {
        // Reads the system auto-rotate setting; a missing value defaults to 0 and counts as
        // disabled.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }


    private class EventHelper extends SSOrientationEventListener {

        /**
         * -1 means nothing has been reported yet, or reset has been called since.
         */
        private int lastOrientation = -1;

        public EventHelper(Context context) {
            super(context);
        }

        /**
         * 8 -> (90·-9 , 90·+9), 9 -> (180·-9, 180·+9)  0 -> (270·-9, 270·+9)
         */
        @Override
        public void onOrientationChanged(int angle) {
            if (angle < 0 || angle >= 360) {
                return;
            }
            // Receives the raw angle before snapping, so it also sees readings that fall between
            // the bands.
            handleLandscapePortraitChanged(angle);
            angle = convertOrientation(angle);
            // Suppresses repeats: readings of 5 and then 352 degrees both snap to portrait, so
            // only the first one notifies.
            if (lastOrientation == angle) {
                return;
            }

            // An out-of-band angle such as 45 leaves lastOrientation untouched, so the next
            // in-band reading is compared with the last real orientation.
            if (angle != -1) {
                lastOrientation = angle;
                for (OnScreenOrientationChangedListener listener : listeners) {
                    listener.onScreenOrientationChanged(angle);
                }
            }
        }

        /**
         * 将方向角度转换为系统可识别的角度，在一定偏差范围内是系统可识别的
         */
        private int convertOrientation(int angle) {
            // Bands are inclusive and wrap around zero: 3 and 355 map to portrait, 81 and 99 map
            // to reverse landscape, and 80 falls through to -1.
            if (angle <= 9 || 360 - angle <= 9) {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if (Math.abs(angle - 90) <= 9) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            } else if (Math.abs(angle - 180) <= 9) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            } else if (Math.abs(angle - 270) <= 9) {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                return -1;
            }
        }
    }

}
