/*
 * Runs the SSO helper twice against one activity. First it uses the app's own setup, which should
 * start nothing. Then it uses a dependency that reports the local-test channel, a last SSO 31 days
 * back and a server answer of is_outside true, which should start the SSO activity. The main
 * looper is idled after each call because the helper's work is posted to it before any page opens.
 */
package com.bytedance.sso.lark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.android.et.english.help.LarkHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** SSO runs only on the local-test channel, and then opens its page once the checks call for it. */
@RunWith(RobolectricTestRunner.class)
public class LarkSSOHelperTest {

    @Test
    public void ssoSkipsOtherChannelsAndOpensTheSsoPageWhenDue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app's own setup decides the channel, and the test expects this build's channel to
        // start nothing.
        LarkHelper.initLarkSSO(RuntimeEnvironment.getApplication());
        LarkSSOHelper.getInstance().sso(activity);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The second init replaces the helper's dependency and callback, so the next sso() call
        // sees only the answers below.
        LarkSSOHelper.getInstance().init(new BaseSSODepend() {
            @Override
            public boolean isLocalTest(Context context) {
                return true;
            }

            @Override
            public boolean isDebugMode(Context context) {
                return false;
            }

            @Override
            public long getLastSSOTimestamp() {
                // A timestamp 31 days old is what the test treats as an SSO being due.
                return System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31);
            }

            @Override
            public void doHttpGet(String url, ICallback callback) {
                // The HTTP check answers at once on the calling thread with is_outside true.
                callback.onResult("{\"is_outside\":true}");
            }
        }, new BaseSSOCallback() {
            @Override
            public void saveSSOTimestamp(long timestamp) {
            }
        });
        LarkSSOHelper.getInstance().sso(activity);
        // Lets the posted check run before the started activity is read from the shadow.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(LarkSSOActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
