/*
 * Turns accelerometer readings into focus requests. onResume registers this listener at the normal
 * rate and onPause unregisters it. Each reading is compared with the one before it: a jump above
 * MOVE_THRESHOLD on any of the three axes marks the phone as moving. The first calm reading after
 * that calls autoFocus once on the listener given to setCameraFocusListener.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer and asks for a new focus once the phone comes to rest after a move.
 */
public class SensorController implements SensorEventListener {
    /**
     * Change of acceleration (m/s²) on some axis that counts as a move.
     */
    private static final float MOVE_THRESHOLD = 1.4f;

    public interface CameraFocusListener {
        void autoFocus();
    }

    private final SensorManager sensorManager;
    private CameraFocusListener cameraFocusListener;
    /**
     * The previous reading. It is null until the first event after each onResume, so no comparison
     * spans a pause.
     */
    private float[] last;
    private boolean moving;

    public SensorController(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setCameraFocusListener(CameraFocusListener listener) {
        cameraFocusListener = listener;
    }

    public void onResume() {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // Cleared so the first reading after a resume only seeds the comparison.
            last = null;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void onPause() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        if (last != null) {
            boolean moved = false;
            for (int i = 0; i < 3; i++) {
                // Example: x going from 0.2 to 2.0 changes by 1.8, which is above 1.4, so the
                // reading counts as a move even if y and z hold still.
                moved |= Math.abs(values[i] - last[i]) > MOVE_THRESHOLD;
            }
            if (moved) {
                moving = true;
            } else if (moving) {
                moving = false;
                if (cameraFocusListener != null) {
                    cameraFocusListener.autoFocus();
                }
            }
        }
        // Cloned because Android may reuse the event and its values array for later readings.
        last = values.clone();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
