/*
 * Checks that SdkCloudService hands every uploaded action to its registered interceptors and also
 * records it as an AppLog event. The service is built from CloudOptions with debug on and
 * handleTypeIfError set to 1. Two uploads follow: a status-0 action with a Bundle extra, then a
 * status-3 action with an empty message and no JSON extra.
 */
package com.bytedance.ug.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import com.ss.android.common.applog.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkCloudServiceTest {
    @Test
    public void uploadsEachActionThenPassesItThroughTheInterceptors() throws Exception {
        CloudOptions options = new CloudOptions(RuntimeEnvironment.getApplication(), "share_sdk", "1.0");
        options.debug = true;
        options.handleTypeIfError = 1;
        SdkCloudService service = new SdkCloudService(options);
        List<Action> seen = new ArrayList<>();
        // The interceptor only collects actions, so the test can check their order, sequence
        // numbers and filled-in messages.
        service.addInterceptor(seen::add);

        Bundle extra = new Bundle();
        extra.putString("channel", "wx");
        service.uploadAction("share", 0, null, extra);
        // With debug on and handleTypeIfError 1, this error-status upload is the one the toast
        // assertion below relies on.
        service.uploadAction("share", 3, "", (JSONObject) null);

        assertEquals(2, seen.size());
        // The second upload carries launchSequence 2, so the service numbers its uploads from 1
        // upward.
        assertEquals(2, seen.get(1).launchSequence);
        assertEquals("其他错误", seen.get(1).message);
        assertNotNull(ShadowToast.getLatestToast());
        List<JSONObject> events = AppLog.getEvents();
        // Each upload is expected to add one event, so size minus 2 is the first upload's event.
        JSONObject first = events.get(events.size() - 2);
        assertEquals("ug_sdk_action_check", first.getString("event"));
        assertEquals("share_sdk", first.getJSONObject("params").getString("sdk_name"));
        // The Bundle extra reaches the event as a JSON string of its entries.
        assertEquals("{\"channel\":\"wx\"}", first.getJSONObject("params").getString("extra"));
    }
}
