package com.android.et.english;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.facebook.soloader.SoLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app in a test as Android would: MainApplication, the launcher activity, "agree" on the
 * first launch's consent dialog, then MainActivity with its first frame and delayed set-up. Test
 * classes that use it carry StartApp's @Config and @GraphicsMode (Fresco under Robolectric).
 */
public final class AppLauncher {
    private AppLauncher() {
    }

    public static SplashActivity launch() {
        SoLoader.setInTestMode();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    /** The activity that the app started last, created and resumed, after 4 s of the main looper. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        T activity = Robolectric.buildActivity(type, next).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return activity;
    }

    public static MainActivity start() {
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.findViewById(R.id.ok_button).performClick();
        }
        return next(MainActivity.class);
    }
}
