/*
 * Checks that AbSdkHelper.init places the device in the launch tab experiment with the value "yes"
 * or "no", and that a second init keeps that value. It then logs one event and expects the last
 * recorded event to carry the version id of the assigned group.
 */
package com.android.et.english.plugins.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bytedance.dataplatform.app.Experiments;
import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The launch tab experiment: one group per device, kept, and its exposure in the analytics events. */
@RunWith(RobolectricTestRunner.class)
public class AbSdkHelperTest {

    @Test
    public void theDeviceKeepsItsGroupAndExposureTagsTheEvents() {
        Application app = RuntimeEnvironment.getApplication();
        AbSdkHelper.init(app);
        String value = Experiments.getLaunchTabAtMachine(true);
        assertTrue(value.equals("yes") || value.equals("no"));
        // The second init must not reassign the group, so the value read back here has to equal
        // the first one.
        AbSdkHelper.init(app);
        assertEquals(value, Experiments.getLaunchTabAtMachine(false));

        AppLog.onEventV3("launch", null);
        List<JSONObject> events = AppLog.getEvents();
        // The value "yes" must give version 2103334, and "no" must give 2103333.
        assertEquals(value.equals("yes") ? "2103334" : "2103333",
                events.get(events.size() - 1).optString("ab_sdk_version"));
    }
}
