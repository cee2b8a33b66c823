/*
 * Checks that AccountHelper.init gives the account SDK's global config a network object and an
 * event log that both run through the app. The first test sends a GET through that network to a
 * local TestServer, then idles the main looper so the boot refresh posted by init runs and leaves
 * its last AppLog event. The second counts AppLog events before init so only events logged after
 * it are checked. The third checks how a 500 answer and a plain exception map to the SDK's error
 * codes.
 */
package com.android.et.english.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.android.et.english.TestServer;
import com.bytedance.sdk.account.INetWork;
import com.bytedance.sdk.account.impl.BDAccountDelegate;
import com.ss.android.TTHeader;
import com.ss.android.TTResponse;
import com.ss.android.account.TTAccountInit;
import com.ss.android.common.applog.AppLog;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** AccountHelper sets the refusing account SDK up over the app's network and event log. */
@RunWith(RobolectricTestRunner.class)
public class AccountHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void initRoutesAccountRequestsAndEventsThroughTheApp() throws Exception {
        AccountHelper.init(app);
        try (TestServer server = new TestServer("user")) {
            // The network is read back from TTAccountInit's config, so this call works only if
            // init installed one; the single header must reach the server unchanged.
            TTResponse response = TTAccountInit.getConfig().getNetwork().executeGet(
                    10000, server.url("/user"), Collections.singletonList(new TTHeader("X-Test", "yes")));
            assertEquals(200, response.statusCode);
            assertEquals("user", response.body);
            // take returns the request the server queued, so this proves the header was passed on
            // rather than dropped.
            assertEquals("yes", server.take().headers.getFirst("X-Test"));
        }
        // The boot refresh finds no account server and says so through AppLog.
        ShadowLooper.idleMainLooper();
        List<JSONObject> events = AppLog.getEvents();
        // Only the last event is read, because events from earlier tests can still be in AppLog.
        JSONObject params = events.get(events.size() - 1).getJSONObject("params");
        assertEquals("boot", params.getString("scene"));
        assertEquals(BDAccountDelegate.ERROR_NO_SERVER, params.getInt("error_code"));
    }

    @Test
    public void doOnDestroyStopsTheRefresh() {
        // Counted before init so the sublist below holds only events from this test.
        int before = AppLog.getEvents().size();
        AccountHelper.init(app);
        // doOnDestroy runs before the looper is idled, so a refresh that init posted must be
        // cancelled before it runs; no EVENT_USER_INFO event may follow the count.
        AccountHelper.doOnDestroy(app);
        ShadowLooper.idleMainLooper();
        assertFalse(AppLog.getEvents().subList(before, AppLog.getEvents().size()).stream()
                .anyMatch(e -> BDAccountDelegate.EVENT_USER_INFO.equals(e.optString("event"))));
    }

    @Test
    public void serverErrorsMapToTheAccountSdkCodes() throws Exception {
        AccountHelper.init(app);
        INetWork network = TTAccountInit.getConfig().getNetwork();
        // 1 is neither of the expected codes, so if executeGet throws nothing the assertion below
        // fails.
        int code = 1;
        try (TestServer server = new TestServer("")) {
            network.executeGet(10000, server.url("/fail"), null);
        } catch (Exception e) {
            code = network.checkResponseException(app, e);
        }
        // A 500 from /fail must map to -16, while an exception that carries no server answer maps
        // to 0.
        assertEquals(-16, code);
        assertEquals(0, network.checkResponseException(app, new IllegalStateException()));
    }
}
