/*
 * Checks NotificationUtils against Robolectric's notification manager shadow. Notifications report
 * as enabled by default and as off once the shadow is switched off. The settings helper starts an
 * activity with the app notification settings action and the app's package name as an extra.
 */
package com.android.et.english.plugins.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {

    @Test
    public void answersWhetherNotificationsAreOnAndOpensTheirSettings() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(NotificationUtils.isNotificationEnabled(app));
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(NotificationUtils.isNotificationEnabled(app));

        NotificationUtils.gotoNotificationSetting(app);
        // getNextStartedActivity takes the recorded intent. It would be null if nothing had been
        // started, which would fail on getAction.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
        assertEquals(app.getPackageName(), started.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
