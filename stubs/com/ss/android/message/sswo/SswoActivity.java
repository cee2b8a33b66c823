// Stands in for the push SDK's keep-alive screen SswoActivity: keep-alive is not rebuilt, the
// screen is never shown, so it is always finished.
package com.ss.android.message.sswo;

import android.app.Activity;

public class SswoActivity extends Activity {
    public static boolean isFinish() {
        return true;
    }
}
