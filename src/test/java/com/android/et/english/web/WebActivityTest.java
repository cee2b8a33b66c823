/*
 * Opens WebActivity the way the webview plugin does and checks what it shows and how it reacts. A
 * FlutterActivity hosts the plugin, a Dart-side "openUrl" call starts WebActivity, and the started
 * intent then builds the activity itself. WebActivity keeps its WebView in the static field
 * mWebView, which each check reads through its Robolectric shadow to see loaded URLs, JavaScript
 * interfaces, history and the WebViewClient. Messages from page scripts travel back on the same
 * method channel that carried "openUrl".
 */
package com.android.et.english.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.et.english.DartSide;
import com.android.et.english.R;
import com.android.et.english.plugins.webview.JavaScriptChannel;
import com.android.et.english.plugins.webview.WebViewFlutterPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.MethodCall;

/** WebActivity opened by the webview plugin: title, page, JS channels and the back key. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * One channel serves both ways: Dart sends "openUrl" on it and WebActivity sends
     * "javascriptChannelMessage" back on it.
     */
    private static final String CHANNEL = "com.edu.et.tangyuan/webview_plugin";

    @Test
    public void pluginOpensThePageWhoseMessagesReachDartAndBackWalksHistoryThenCloses() {
        FlutterActivity flutter = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        // The plugin must be registered on this FlutterActivity's view before DartSide can reach
        // its channel.
        WebViewFlutterPlugin.registerWith(flutter.registrarFor(WebViewFlutterPlugin.PLUGIN_KEY));
        Map<String, Object> args = new HashMap<>();
        args.put("url", "https://example.com/help");
        args.put("title", "Help");
        args.put("methods", Arrays.asList("Native"));
        // "methods" lists the JavaScript interface names to install; openUrl answers true once it
        // has started WebActivity.
        assertEquals(true, DartSide.invoke(flutter.getFlutterView(), CHANNEL, "openUrl", args));

        Intent started = shadowOf(flutter).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, started).setup().get();
        assertEquals("Help", ((TextView) web.findViewById(R.id.title)).getText().toString());
        // mWebView is static, so it points at the view of the WebActivity built just above.
        assertEquals("https://example.com/help", shadowOf(WebActivity.mWebView).getLastLoadedUrl());

        List<MethodCall> calls = DartSide.calls(flutter.getFlutterView(), CHANNEL);
        ((JavaScriptChannel) shadowOf(WebActivity.mWebView).getJavascriptInterface("Native")).postMessage("done");
        assertEquals("javascriptChannelMessage", calls.get(0).method);
        assertEquals("Native", calls.get(0).argument("channel"));
        assertEquals("done", calls.get(0).argument("message"));

        // The page was opened, then a link on it.
        shadowOf(WebActivity.mWebView).pushEntryToHistory("https://example.com/help");
        shadowOf(WebActivity.mWebView).pushEntryToHistory("https://example.com/help/2");
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(WebActivity.mWebView).getGoBackInvocations());
        assertFalse(web.isFinishing());
        // After one goBack only the first entry remains behind the current position, so this back
        // key closes the page.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isFinishing());
    }

    @Test
    public void linksOfAnotherOriginOpenInTheBrowserAwayFromTheNativeMethods() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(WebActivity.KEY_URL, "https://example.com/help")
                .putStringArrayListExtra(WebActivity.KEY_METHODS, new ArrayList<>(Arrays.asList("Native")));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        WebViewClient client = shadowOf(WebActivity.mWebView).getWebViewClient();
        // A link on the opened page's own origin is loaded in this WebView and no activity is
        // started.
        assertTrue(client.shouldOverrideUrlLoading(WebActivity.mWebView, link("https://example.com/help/2")));
        assertEquals("https://example.com/help/2", shadowOf(WebActivity.mWebView).getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());
        // A link to another origin is still reported as handled, but it is not loaded here; a view
        // intent for it is started instead, so the page's native methods never see that site.
        assertTrue(client.shouldOverrideUrlLoading(WebActivity.mWebView, link("https://other.example/x")));
        assertEquals("https://example.com/help/2", shadowOf(WebActivity.mWebView).getLastLoadedUrl());
        assertEquals(Uri.parse("https://other.example/x"), shadowOf(web).getNextStartedActivity().getData());
    }

    /**
     * Every method of this proxy returns the parsed Uri, so it serves only calls to getUrl; a call
     * to a method with another return type would throw ClassCastException.
     */
    private static WebResourceRequest link(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void withoutAUrlNothingIsLoaded() {
        // Built with no extras at all: no URL is loaded and the title stays empty.
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        assertNull(shadowOf(WebActivity.mWebView).getLastLoadedUrl());
        assertEquals("", ((TextView) web.findViewById(R.id.title)).getText().toString());
    }
}
