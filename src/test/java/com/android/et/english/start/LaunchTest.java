/*
 * Drives the app's launch path under Robolectric: the consent dialogs on first start, how
 * MainActivity redirects to SplashActivity until consent exists, and what MainActivity passes on
 * afterwards. Consent lives in SplashActivity's shared preferences, which consented() reads after
 * each step. Deep links are watched on the Dart side through DartSide.listen on the FlutterView,
 * and the looper clock is advanced by hand to find when the delayed set-up fires. The last tests
 * feed permission results and an activity result straight into MainActivity and check who receives
 * them.
 */
package com.android.et.english.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.et.english.AppLauncher;
import com.android.et.english.DartSide;
import com.android.et.english.MainActivity;
import com.android.et.english.R;
import com.android.et.english.SplashActivity;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.applog.AppLog;
import com.ss.android.image.ShadowImagePipelineConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;
import io.flutter.view.FlutterView;

/** The launch flow (consent, first frame, delayed set-up) and what MainActivity hands on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagePipelineConfig.class, instrumentedPackages = "com.facebook.imagepipeline.core")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
    /**
     * Method channel that MainActivity posts "deepLink" calls on; both deep-link tests listen on
     * it and compare whole call maps.
     */
    private static final String DEEP_LINK = "com.et.tangyuan/deep_link";

    /**
     * KEY_FIRST defaults to true, so a fresh preferences file reads as "not consented"; consent
     * counts as given only once the flag has been written as false.
     */
    private static boolean consented() {
        return !RuntimeEnvironment.getApplication().getSharedPreferences(SplashActivity.SP_NAME, 0)
                .getBoolean(SplashActivity.KEY_FIRST, true);
    }

    @Test
    public void agreeRecordsConsentAndLaterLaunchesGoStraightToMain() {
        // The first launch has no stored flag, so the consent dialog is expected; its span text
        // must carry the bracketed policy title.
        AppLauncher.launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertTrue(((TextView) consent.findViewById(R.id.span_text)).getText().toString().contains("《隐私政策》"));
        // Clicking OK must dismiss the dialog and write the flag before MainActivity is started,
        // and MainActivity must then stay up instead of redirecting back.
        consent.findViewById(R.id.ok_button).performClick();
        assertFalse(consent.isShowing());
        assertTrue(consented());
        assertFalse(AppLauncher.next(MainActivity.class).isFinishing());

        // The second launch shows no new dialog: getShownDialogs counts every dialog shown during
        // this test, so the total stays at 1 and the splash goes straight to MainActivity.
        AppLauncher.launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void denyShowsTheConfirmDialogWhoseConfirmAgrees() {
        // Deny does not close the consent dialog; it stacks a second confirm dialog on top, so
        // both must be showing and no consent recorded yet.
        AppLauncher.launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.deny_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm != consent && confirm.isShowing() && consent.isShowing());
        assertFalse(consented());
        // Confirm counts as agreeing: it closes both dialogs, writes the flag and lets
        // MainActivity stay up.
        confirm.findViewById(R.id.confirm_button).performClick();
        assertFalse(confirm.isShowing() || consent.isShowing());
        assertTrue(consented());
        assertFalse(AppLauncher.next(MainActivity.class).isFinishing());
    }

    @Test
    public void mainBeforeConsentForwardsToSplashWithItsLink() {
        // Without consent MainActivity finishes at once and starts SplashActivity with the same
        // data URI, so a link that opened the app survives the consent step.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ettyapp://lesson?id=7"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, link).setup();
        assertTrue(main.get().isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link.getData(), next.getData());
        // The finished redirect is destroyed while the splash it started runs on (an ended
        // process would end this run here).
        main.destroy();
    }

    @Test
    public void firstFrameClearsFullScreenAndInitConfigRuns3sLaterWithoutDeviceId() {
        SplashActivity splash = AppLauncher.launch();
        splash.getIntent().setData(Uri.parse("ettyapp://lesson?id=7"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        // The stand-in AppLog has its id at once; on a device the id may still be on its way.
        ReflectionHelpers.setStaticField(AppLog.class, "sDeviceId", null);
        // The splash's started intent builds MainActivity, so the link set on the splash intent
        // above is the one MainActivity reads.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        // After one looper pass the first frame has been drawn and the full-screen flag must be
        // cleared from the window.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        List<Object> links = DartSide.listen(main.getFlutterView(), DEEP_LINK, null);
        // The delayed set-up, and with it the deep link, must not run before 3 s: nothing at 2900
        // ms, then the call arrives once another 100 ms makes 3000 ms.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertTrue(links.isEmpty());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(map("method", "deepLink", "args", map("page", "lesson", "params", map("id", "7"))), links.get(0));
    }

    @Test
    public void newIntentLinkReachesTheDartSide() {
        MainActivity main = AppLauncher.start();
        List<Object> links = DartSide.listen(main.getFlutterView(), DEEP_LINK, null);
        // A link arriving through onNewIntent is posted at once, with no looper idle, so the call
        // list is already filled when it is read.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/s/course?id=3&from=")));
        // Here the page "course" comes from the path "/s/course", and "from=" with no value is
        // kept as an empty string instead of being dropped.
        assertEquals(Collections.singletonList(map("method", "deepLink",
                "args", map("page", "course", "params", map("id", "3", "from", "")))), links);
    }

    @Test
    @Config(shadows = ShadowPermissions.class, instrumentedPackages = "com.ss.android.common.app.permission")
    public void permissionResultsGoToPermissionsManagerUnlessTheCodeIsAFragmentOne() {
        MainActivity main = AppLauncher.start();
        // notified is static and AppLauncher.start may already have reported permissions, so it is
        // emptied before the two calls are counted.
        ShadowPermissions.notified.clear();
        // Request code 0x0105 must not reach PermissionsManager, while the plain code 5 just below
        // must reach it exactly once.
        main.onRequestPermissionsResult(0x0105, new String[]{"android.permission.CAMERA"}, new int[]{0});
        assertTrue(ShadowPermissions.notified.isEmpty());
        main.onRequestPermissionsResult(5, new String[]{"android.permission.CAMERA"}, new int[]{0});
        assertEquals(1, ShadowPermissions.notified.size());
    }

    @Test
    public void activityResultFinishesTheQQShareOfTheSharePlugin() {
        // An installed package with a version name is recorded in the shadow package manager so
        // the share plugin finds its share target.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.versionName = "8.2.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        MainActivity main = AppLauncher.start();
        FlutterView view = main.getFlutterView();
        List<ByteBuffer> answers = new ArrayList<>();
        // A "share" call is encoded as Dart would send it; answers collects the plugin's binary
        // reply, if any.
        view.dispatchFromDart("com.et.tangyuan/share_plugin", StandardMethodCodec.INSTANCE.encodeMethodCall(
                new MethodCall("share", map("shareType", 3, "title", "Lesson", "targetUrl", "https://lesson.example/1"))),
                answers::add);
        ShadowLooper.idleMainLooper();
        // The plugin holds its reply while the activity it started for a result is open, so
        // nothing has been answered yet.
        assertTrue(answers.isEmpty());
        ShadowActivity.IntentForResult toQQ = shadowOf(main).getNextStartedActivityForResult();
        // Feeding RESULT_OK back through MainActivity must reach the share plugin, which then
        // replies with the encoded success value 1.
        shadowOf(main).receiveResult(toQQ.intent, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        assertEquals(StandardMethodCodec.INSTANCE.encodeSuccessEnvelope(1), answers.get(0));
    }

    /**
     * Builds a HashMap from alternating key and value arguments, e.g. map("id", "7") gives {id=7};
     * keys must be Strings, an odd count throws ArrayIndexOutOfBoundsException and a repeated key
     * keeps its last value. HashMap equality ignores order, so nested maps compare by content.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Records what reaches PermissionsManager.notifyPermissionsChange. */
    @Implements(PermissionsManager.class)
    public static class ShadowPermissions {
        /**
         * Static because Robolectric calls the shadow on an instance it makes itself; it outlives
         * each test, hence the clear before use.
         */
        static final List<String[]> notified = new ArrayList<>();

        @Implementation
        protected void notifyPermissionsChange(Activity activity, String[] permissions, int[] grantResults) {
            // Only the permission names are kept; the activity and grant results play no part in
            // the assertions.
            notified.add(permissions);
        }
    }
}
