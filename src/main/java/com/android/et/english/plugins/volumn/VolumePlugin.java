/*
 * Bridges the device's music-stream volume to Flutter over two channels. A method channel reports
 * the current volume as a fraction and toggles an intercept flag. A string message channel pushes
 * the new fraction after each adjustment. One lazily created instance, built from the application
 * context, handles method calls. registerWith must run before adjustStreamVolume, since it sets
 * the static AudioManager and message channel that method uses.
 */
package com.android.et.english.plugins.volumn;

import android.content.Context;
import android.media.AudioManager;

import com.android.et.english.MainApplication;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StringCodec;

public class VolumePlugin implements MethodChannel.MethodCallHandler {
    private static final String VOLUME_CHANNEL = "flutter_volume";
    private static final String VOLUME_CHANGED_CHANNEL = "flutter_volumeChanged";
    public static String PLUGIN_KEY = "com.android.et.english.plugins.volumn.VolumePlugin";
    /**
     * Flag 0 asks the system to show no volume UI and play no sound for the change.
     */
    private final static int FLAG_NOTHING = 0;
    /**
     * Defaults to false; set and cleared only by the start and stop listening calls, and read
     * through isInterceptVolume().
     */
    private boolean isInterceptVolume = false;


    /**
     * Obtained from the application context and used only for reading levels, while adjustments go
     * through the static sAudioManager from the activity.
     */
    private AudioManager mAudioManager;

    private VolumePlugin(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "getCurrentVolume":
                result.success(getCurrentVolume());
                break;
            case "startListeningDeviceVolume":
                isInterceptVolume = true;
                result.success(null);
                break;
            case "stopListeningDeviceVolume":
                isInterceptVolume = false;
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * Created on first getInstance() call with MainApplication's instance as context, then shared
     * by all registrations.
     */
    private static VolumePlugin instance = null;
    private static AudioManager sAudioManager;
    private static BasicMessageChannel<String> sVolumeChangedChannel;

    public static VolumePlugin getInstance() {
        if (instance == null) {
            synchronized (VolumePlugin.class) {
                if (instance == null) {
                    instance = new VolumePlugin(MainApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public boolean isInterceptVolume() {
        return  isInterceptVolume;
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {

        // registrar.activity() must be non-null here, or this line throws a NullPointerException.
        sAudioManager = (AudioManager) registrar.activity().getSystemService(Context.AUDIO_SERVICE);

        final MethodChannel channel = new MethodChannel(registrar.messenger(), VOLUME_CHANNEL);
        channel.setMethodCallHandler(getInstance());

        // StringCodec carries the volume as text, such as "0.5".
        sVolumeChangedChannel = new BasicMessageChannel<>(registrar.messenger(), VOLUME_CHANGED_CHANNEL, StringCodec.INSTANCE);
    }

    public void adjustStreamVolume(int direction) {
        // direction is an AudioManager adjustment such as ADJUST_RAISE or ADJUST_LOWER, applied to
        // the music stream.
        sAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, FLAG_NOTHING);
        // Sent after the adjustment so Dart gets the new level; it throws if registerWith has not
        // yet set the channel.
        sVolumeChangedChannel.send(String.valueOf(getCurrentVolume()));
    }

    double getCurrentVolume() {
        if (mAudioManager != null) {
            double currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            double maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Example: level 7 of max 15 gives 7.0 / 15.0 ≈ 0.467; dividing as doubles keeps the
            // fraction instead of truncating to 0.
            return currentVolume / maxVolume;
        }
        // Reached only when the system returned no AudioManager; Dart then sees 0.
        return 0;
    }
}
