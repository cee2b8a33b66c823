/*
 * Drives the account, security guard and share plugins of the app started by AppLauncher, sending
 * method calls through its FlutterView. DartSide.invoke is used where an answer comes at once.
 * send dispatches, idles the main looper once and returns whichever raw reply envelopes have
 * arrived. An empty list from send means no answer yet, and the list can still fill later, which
 * the captcha test relies on. map and send are package-level helpers that CameraPluginsTest also
 * uses.
 */
package com.android.et.english.start;

import static com.android.et.english.DartSide.invoke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.et.english.AppLauncher;
import com.android.et.english.DartSide;
import com.android.et.english.plugins.login.LoginPlugin;
import com.android.et.english.wxapi.WXEntryActivity;
import com.bytedance.bdturing.BdTuring;
import com.ss.android.image.ShadowImagePipelineConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;
import io.flutter.view.FlutterView;

/** Sign-in, captcha and sharing, called from the Dart side's place on the started app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagePipelineConfig.class, instrumentedPackages = "com.facebook.imagepipeline.core")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountSharePluginsTest {
    private static final String ACCOUNT = "com.et.tangyuan/account_plugin_method";
    private static final String SEC_GUARD = "com.edu.et.tangyuan/sec_guard_plugin";
    private static final String SHARE = "com.et.tangyuan/share_plugin";

    /**
     * Pairs arguments as key, value, key, value, so map("a", 1, "b", 2) gives {a=1, b=2}. Keys
     * must be Strings, and a later duplicate key overwrites an earlier one. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Sends a call that may get no answer at once; the list holds the answers that came. */
    static List<ByteBuffer> send(FlutterView view, String channel, String method, Object arguments) {
        // The callback appends raw encoded envelopes to this list. Callers compare them with
        // StandardMethodCodec's encode*Envelope output.
        List<ByteBuffer> replies = new ArrayList<>();
        view.dispatchFromDart(channel, StandardMethodCodec.INSTANCE.encodeMethodCall(
                new MethodCall(method, arguments)), replies::add);
        // Idling lets replies posted to the main looper reach the list before it is returned.
        ShadowLooper.idleMainLooper();
        return replies;
    }

    @Test
    public void accountAnswersTheRefusedSignIn() {
        FlutterView view = AppLauncher.start().getFlutterView();
        Map<String, Object> phone = map("areaCode", "86", "phoneNum", "13800000000", "authCode", "1234");
        Map<String, Object> refused = map("code", 1, "errorMsg", "no account server");
        // All four auth-code calls with full phone fields get the same refusal map with code 1.
        assertEquals(refused, invoke(view, ACCOUNT, "sendLoginAuthCode", phone));
        assertEquals(refused, invoke(view, ACCOUNT, "sendNormalAuthCode", phone));
        assertEquals(refused, invoke(view, ACCOUNT, "loginWithAuthCode", phone));
        assertEquals(refused, invoke(view, ACCOUNT, "verifyNormalAuthCode", phone));
        // With no arguments, verifyNormalAuthCode answers a different errorMsg but keeps code 1.
        assertEquals(map("code", 1, "errorMsg", "请输入验证码"), invoke(view, ACCOUNT, "verifyNormalAuthCode", null));
        // With no signed-in user, isLogin answers false, the phone number is empty and logout
        // answers false.
        assertEquals(false, invoke(view, ACCOUNT, "isLogin", null));
        assertEquals("", invoke(view, ACCOUNT, "getUserPhoneNum", null));
        assertEquals(false, invoke(view, ACCOUNT, "logout", null));
        String noCarrier = "errorType:no_carrier platformErrorCode:null platformErrorMsg:no carrier found rawResult:null";
        // getPhoneInfo answers only errMsg, while oneKeyLogin adds code 1 to the same text.
        assertEquals(map("errMsg", noCarrier), invoke(view, ACCOUNT, "getPhoneInfo", null));
        assertEquals(map("code", 1, "errMsg", noCarrier), invoke(view, ACCOUNT, "oneKeyLogin", null));
        assertEquals(DartSide.NOT_IMPLEMENTED, invoke(view, ACCOUNT, "unknown", null));

        // WeChat is not installed: the login is not sent, and the call waits for an answer that
        // only WeChat's callback or a resume after WeChat gives.
        assertTrue(send(view, ACCOUNT, "wechatLogin", null).isEmpty());
        // The unanswered Result is kept in a static field of LoginPlugin for a later callback to
        // answer. Nothing here clears it.
        assertNotNull(LoginPlugin.wxLoginMethodResult);
        assertFalse(WXEntryActivity.waitingWxLogin);
    }

    @Test
    public void secGuardShowsTheCaptchaAndChecksTheCode() throws Exception {
        FlutterView view = AppLauncher.start().getFlutterView();
        // errorCode must arrive as an Integer. Here it opens the BdTuring dialog and sets 1105 as
        // the challenge code, with no reply until the dialog ends.
        List<ByteBuffer> replies = send(view, SEC_GUARD, "showVerificationView", map("errorCode", 1105));
        assertTrue(BdTuring.getInstance().getDialog().isShowing());
        assertEquals(1105, BdTuring.getInstance().getConfig().getChallengeCode());
        // The user closes the captcha.
        BdTuring.getInstance().getDialog().cancel();
        ShadowLooper.idleMainLooper();
        // Cancelling the dialog gives exactly one reply, a success envelope holding false.
        assertEquals(1, replies.size());
        assertEquals(StandardMethodCodec.INSTANCE.encodeSuccessEnvelope(false), replies.get(0));

        // The page reports that the user passed.
        replies = send(view, SEC_GUARD, "showVerificationView", map("errorCode", 1105));
        // The captcha page is the first child of the dialog's content view. Its "bdturing"
        // JavaScript interface comes from the WebView shadow.
        WebView page = (WebView) ((ViewGroup) BdTuring.getInstance().getDialog().findViewById(android.R.id.content)).getChildAt(0);
        Object bridge = shadowOf(page).getJavascriptInterface("bdturing");
        Method call = bridge.getClass().getMethod("call", String.class);
        // getMethod finds the public call method, but the bridge class itself may not be public,
        // so access is opened before invoking it.
        call.setAccessible(true);
        // The same message the page's script would send. A verifyResult with result 0 makes the
        // reply a success envelope holding true.
        call.invoke(bridge, "{\"func\":\"bytedcert.verifyResult\",\"data\":{\"result\":0}}");
        ShadowLooper.idleMainLooper();
        assertEquals(StandardMethodCodec.INSTANCE.encodeSuccessEnvelope(true), replies.get(0));

        try {
            // StandardMethodCodec sends a Long as a 64-bit value and decodes it as a Long, so the
            // plugin gets a Long, not an Integer. It answers the error "invalid error code", which
            // invoke throws as PlatformException.
            invoke(view, SEC_GUARD, "showVerificationView", map("errorCode", 1105L));
            fail();
        } catch (DartSide.PlatformException e) {
            assertEquals("invalid error code", e.code);
        }
        assertEquals(DartSide.NOT_IMPLEMENTED, invoke(view, SEC_GUARD, "unknown", null));
    }

    @Test
    public void shareCopiesTheLinkAndFindsNoApps() {
        FlutterView view = AppLauncher.start().getFlutterView();
        // With no share apps installed on the Robolectric device, both checks answer false.
        assertEquals(false, invoke(view, SHARE, "checkIfAppInstalled", map("name", "wechat")));
        assertEquals(false, invoke(view, SHARE, "checkIfAppInstalled", map("name", "qq")));
        Map<String, Object> content = map("shareType", 1, "title", "t", "targetUrl", "https://a.example/x");
        assertEquals(0, invoke(view, SHARE, "share", content));
        // The same map is changed in place, so each later share keeps the title and URL and only
        // the type differs.
        content.put("shareType", 3);
        assertEquals(0, invoke(view, SHARE, "share", content));
        content.put("shareType", 4);
        // shareType 4 answers 1 and puts targetUrl on the clipboard, as the next assertion reads
        // back.
        assertEquals(1, invoke(view, SHARE, "share", content));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://a.example/x", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Arguments that are not a map answer 2.
        assertEquals(2, invoke(view, SHARE, "share", "not a map"));
        assertEquals(DartSide.NOT_IMPLEMENTED, invoke(view, SHARE, "unknown", null));
    }
}
