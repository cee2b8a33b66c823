/*
 * Drives VESDKHelper in the order an activity would: initVESDK, initEffectSDK, one effect list
 * fetch, then release. The effect host comes from the effect.host system property, set to a
 * TestServer that answers an empty category list. The finally block clears the property and
 * releases again, so later tests start without that host or a live effect manager even when an
 * assertion fails midway.
 */
package com.android.et.english.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.et.english.TestServer;
import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;
import com.ss.android.ugc.effectmanager.effect.listener.IFetchEffectChannelListener;
import com.ss.android.ugc.effectmanager.effect.model.EffectChannelResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** VESDKHelper as MainActivity.initConfig and onDestroy drive it. */
@RunWith(RobolectricTestRunner.class)
public class VESDKHelperTest {
    @Test
    public void effectManagerAsksItsHostThroughTheAppNetwork() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try (TestServer server = new TestServer("{\"categoryResponseList\":[]}")) {
            // server.url("") gives the base address with no path; the property must be set before
            // the init calls read it.
            System.setProperty("effect.host", server.url(""));
            VESDKHelper.initVESDK(activity);
            VESDKHelper.getInstance().initEffectSDK(activity);
            assertTrue(VESDKHelper.isInited);
            // initEffectSDK is expected to have made the et_effect folder under the activity's
            // external files dir.
            assertTrue(new File(activity.getExternalFilesDir(null), "et_effect").isDirectory());

            // The listener may be called on another thread, so the future carries the response or
            // the failure back; get waits at most 5 s.
            CompletableFuture<EffectChannelResponse> answer = new CompletableFuture<>();
            VESDKHelper.getInstance().getEffectManager().fetchEffectList("et-filter", false,
                    new IFetchEffectChannelListener() {
                        @Override
                        public void onSuccess(EffectChannelResponse response) {
                            answer.complete(response);
                        }

                        @Override
                        public void onFail(ExceptionResult result) {
                            answer.completeExceptionally(new AssertionError(result.getMsg()));
                        }
                    });
            assertTrue(answer.get(5, TimeUnit.SECONDS).getCategoryResponseList().isEmpty());
            // Proves the list was fetched from this server over the network.
            assertEquals("GET", server.take().method);

            VESDKHelper.getInstance().release();
            // After release the manager must be null, so no caller can keep using a released one.
            assertNull(VESDKHelper.getInstance().getEffectManager());
        } finally {
            System.clearProperty("effect.host");
            VESDKHelper.getInstance().release();
        }
    }
}
