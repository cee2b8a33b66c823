/*
 * Shows a web page in a WebView under a simple title bar, taking the URL, the title and an
 * optional list of native method names from the launching intent. Each method name is exposed to
 * the page's JavaScript as a JavaScriptChannel built on WebViewFlutterPlugin's method channel and
 * a main-looper handler. The WebView sits in a public static field from onCreate until onDestroy.
 * Links stay in the WebView unless native methods were registered and the link leaves the first
 * page's scheme and authority. The back key walks the page history before the activity closes.
 */
package com.android.et.english.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.et.english.R;
import com.android.et.english.plugins.webview.JavaScriptChannel;
import com.android.et.english.plugins.webview.WebViewFlutterPlugin;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.common.util.ToolUtils;

import java.util.ArrayList;

public class WebActivity extends Activity implements View.OnClickListener{
    public static final String KEY_URL                 = "key_url";
    public static final String KEY_TITLE               = "key_title";
    public static final String KEY_METHODS            = "key_methods";

    /**
     * Public and static, so other classes can reach it. A second WebActivity overwrites it, and
     * destroying either instance sets it to null.
     */
    public static WebView mWebView;
    /**
     * Handed to every JavaScriptChannel so that calls from the page are handled on the main
     * looper.
     */
    private Handler platformThreadHandler;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Status bar colouring only runs from Lollipop on; older devices keep the default bar.
            ToolUtils.trySetStatusBar(this, getWindow(), R.color.white, false);

        }
        //设置webview在platform线程里运行
        platformThreadHandler = new Handler(getMainLooper());
        setContentView(R.layout.web_activity);
        findViewById(R.id.btn_back).setOnClickListener(this);
        TextView titleTv = findViewById(R.id.title);
        String url = getIntent().getStringExtra(KEY_URL);
        String title = getIntent().getStringExtra(KEY_TITLE);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Returning false lets the WebView load the request itself.
                if (TextUtils.isEmpty(url)) {
                    return false;
                } else if (url.startsWith("http")) {
                    // The native methods are only for the opened page's origin: a page of another
                    // origin opens in the browser.
                    Uri page = Uri.parse(getIntent().getStringExtra(KEY_URL));
                    if (getIntent().hasExtra(KEY_METHODS) && !(TextUtils.equals(page.getScheme(), request.getUrl().getScheme())
                            && TextUtils.equals(page.getAuthority(), request.getUrl().getAuthority()))) {
                        startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                        return true;
                    }
                    view.loadUrl(request.getUrl().toString());
                    return true;
                } else {
                    // Any other scheme, such as mailto: or intent:, is swallowed: it is neither
                    // loaded nor handed to another app.
                    return true;
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView webView, String url ,String message, JsResult result) {
                //弹窗方法
                ToastUtils.showToastWithDuration(WebActivity.this, message, 1500);
                // Confirming lets the page's alert() call return. Returning true stops the WebView
                // from showing its own dialog as well.
                result.confirm();
                return true;
            }
        });
        ArrayList<String> methods = getIntent().getStringArrayListExtra(KEY_METHODS);
        if(methods != null) {
            //注册native方法
            for(String method: methods) {
                // The object is injected as a global under the method's name. Registering before
                // loadUrl ensures the first page already sees it.
                mWebView.addJavascriptInterface(new JavaScriptChannel(WebViewFlutterPlugin.mMethodChannel, method, platformThreadHandler), method);
            }
        }
        if (!TextUtils.isEmpty(url)) {
            //加载URL
            mWebView.loadUrl(url);
        }

        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }

    }



    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            exit();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first steps through the WebView history and only closes the activity when there
            // is nothing left to go back to.
            if(mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                exit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    void exit() {

        super.finish();
        // Must follow finish directly. It uses no enter animation and slides this screen out.
        overridePendingTransition(0, R.anim.slide_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the static reference keeps the destroyed activity's WebView, and the context it
        // holds, from being retained.
        mWebView = null;
    }
}
