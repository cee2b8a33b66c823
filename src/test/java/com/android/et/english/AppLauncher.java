package com.android.et.english;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.facebook.soloader.SoLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Starts the app in a test as Android would: MainApplication, the launcher activity, "agree" on the
 * first launch's consent dialog, then MainActivity with its first frame and delayed set-up. Test
 * classes that use it carry StartApp's @Config and @GraphicsMode (Fresco under Robolectric).
 */
public final class AppLauncher {
    private AppLauncher() {
    }

    public static SplashActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return (SplashActivity) launch(launch).get();
    }

    /** Creates and resumes the app's activity that intent goes to. */
    public static ActivityController<? extends Activity> launch(Intent intent) {
        return launch(intent, created -> { });
    }

    /** As launch(intent), handing the activity to created between its creation and its first layout. */
    public static ActivityController<? extends Activity> launch(Intent intent, Consumer<Activity> created) {
        SoLoader.setInTestMode();
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).create();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        created.accept(controller.get());
        return controller.start().postCreate(null).resume().visible().topActivityResumed(true);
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
