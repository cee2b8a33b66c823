/*
 * Shows the verification dialog on a real activity and follows one failing load. BdTuring is
 * initialised with a config bound to the activity and given device, install and challenge values.
 * The dialog is opened with a callback, and its WebView is found as the first child of the content
 * frame. A host-lookup error is then fed to the WebView's client, which should reach onFail,
 * dismiss the dialog and, once the main looper runs, clear the dialog reference.
 */
package com.bytedance.bdturing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.bdturing.domain.SettingsDataImg;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The verification dialog on an activity. */
@RunWith(RobolectricTestRunner.class)
public class BdTuringTest {

    @Test
    public void callbackGetsTheFailureWhenThePageCantBeHad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BdTuring turing = BdTuring.getInstance().init(new BdTuringConfig.Builder()
                .appId("1").appName("app").appVersion("1.0").language("en").channel("test")
                .build(activity));
        turing.getConfig().setDeviceId("d1").setInstallId("i1").setChallengeCode(1105);
        // A one-element array lets the anonymous callback hand a value back: 0 means not called, 1
        // means onSuccess ran, and otherwise it holds onFail's code.
        int[] failed = {0};
        turing.showVerifyDialog(activity, 2, new BdTuringCallback() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                failed[0] = 1;
            }

            @Override
            public void onFail(int code, JSONObject data) {
                failed[0] = code;
            }
        });

        VerifyDialog dialog = turing.getDialog();
        assertTrue(dialog.isShowing());
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadow = shadowOf(webView);
        String url = shadow.getLastLoadedUrl();
        // The page URL is the default image-settings URL followed by a query string that carries
        // the challenge code set above.
        assertTrue(url.startsWith(new SettingsDataImg().mUrl + "?"));
        assertTrue(url.contains("challenge_code=1105"));

        // What the WebView reports when the page's host can't be found.
        shadow.getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", url);
        assertEquals(WebViewClient.ERROR_HOST_LOOKUP, failed[0]);
        assertFalse(dialog.isShowing());
        // The dialog reference is cleared by a posted task, so the looper must run before it reads
        // null.
        ShadowLooper.idleMainLooper();
        assertNull(turing.getDialog());
    }
}
