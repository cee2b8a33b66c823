package com.bytedance.sso.lark;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;

public class LarkSSOActivity extends AppCompatActivity {

    private static final String TAG = "ByteDanceSSO";
    private static final String LARK_PACKAGE_NAME = "com.ss.android.lark";
    private static final String SSO_LOGIN_URL = "https://sso.bytedance.com/cas/login";

    private WebView mWebView;
    /**
     * Stays empty until shouldInterceptRequest sees a matching request; while it is empty, the
     * go-Lark button only shows an error toast.
     */
    private String mGoLarkUrl = "";
    /**
     * Both are taken once, when the activity object is built, so a later init call does not reach
     * a page that already exists.
     */
    private BaseSSOCallback mCallback = LarkSSOHelper.getInstance().getCallback();
    private BaseSSODepend mDepend = LarkSSOHelper.getInstance().getDepend();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lark_sso);
        // Checked after setContentView so the layout exists; only the callback is checked here,
        // and mDepend is used later without a check.
        if (mCallback == null) {
            finish();
            return;
        }
        initViews();
    }

    private void initViews() {
        // 初始化webview
        mWebView = (WebView) findViewById(R.id.lark_sso_webview);
        // Script is on because the login page reports the signed-in user through console output,
        // which onConsoleMessage reads.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.32 Safari/537.36 SSOMobileTest");
        mWebView.setWebViewClient(new LarkSSOWebViewClient());
        mWebView.setWebChromeClient(new LarkSSOChromeClient());
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                mCallback.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
        try {
            // LoadUrlUtil already swallows load failures; this catch covers anything else thrown
            // on the way.
            LoadUrlUtil.loadUrl(mWebView, SSO_LOGIN_URL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.lark_sso_go_lark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(mGoLarkUrl)) {
                    Toast.makeText(LarkSSOActivity.this, R.string.lark_sso_error_unknown, Toast.LENGTH_LONG).show();
                } else {
                    goLark(mGoLarkUrl);
                }
            }
        });

        findViewById(R.id.lark_sso_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(LarkSSOActivity.this)
                        .setTitle(R.string.lark_sso_dialog_title)
                        .setMessage(R.string.lark_sso_dialog_desc)
                        .setPositiveButton(R.string.lark_sso_dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setCancelable(true)
                        .create()
                        .show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        try {
            // With history the WebView steps back; with none, or if the check throws, the method
            // returns without calling super, so back does not close this page.
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return;
            }
        } catch (Exception e) {
        }
    }

    class LarkSSOChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String consoleMessageStr = consoleMessage.message();
            // Acts only while the current page shares scheme and host with the login URL, so the
            // same text logged by another site is ignored.
            if (consoleMessageStr.contains("bytedance://sso user:") && isOnSSOPage()) {
                int sp = consoleMessageStr.lastIndexOf(":") + 1;
                String userName = consoleMessageStr.substring(sp, consoleMessageStr.length()).trim();
                mCallback.printLog(TAG, "SSO Success with user " + userName);
                mCallback.onUserInfoAcquired(userName);
                mCallback.printLog(TAG, "saveSSOTimestamp");
                // When true, the current time is saved, the no-argument success hook fires and the
                // page closes; when false, the host gets the name and this activity, must close it
                // itself, and no timestamp is saved here.
                if (mDepend.finishSSOActivityAfterAcquired()) {
                    mCallback.saveSSOTimestamp(System.currentTimeMillis());
                    mCallback.onSSOSuccess();
                    finish();
                } else {
                    mCallback.onSSOSuccess(userName, LarkSSOActivity.this);
                }
            }
            return super.onConsoleMessage(consoleMessage);
        }
    }

    class LarkSSOWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("lark://")) {
                mCallback.printLog(TAG, "receive Lark url, try go Lark now");
                goLark(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (url.contains("dingtalk")) {
                String validateUrl = url.replace("check", "validate");
                mGoLarkUrl = "lark://client/web?url=" + validateUrl;
            }
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Compares only scheme and host, so any path on the login host counts; a null WebView or an
     * empty URL means not on the page.
     */
    private boolean isOnSSOPage() {
        String pageUrl = mWebView != null ? mWebView.getUrl() : null;
        if (TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri login = Uri.parse(SSO_LOGIN_URL);
        return TextUtils.equals(page.getScheme(), login.getScheme())
                && TextUtils.equals(page.getHost(), login.getHost());
    }

    private void goLark(String url) {
        // Without the Lark package the user gets a toast and no intent is sent.
        if (!hasPackageInstalled(this, LARK_PACKAGE_NAME)) {
            Toast.makeText(this, R.string.lark_sso_start_lark_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The suffix is added only when the page closes itself after success. The pair is
        // percent-encoded as one string, so scheme "myapp" appends "%26schema%3Dmyapp" to the url.
        if (!TextUtils.isEmpty(mDepend.getCallbackScheme()) && mDepend.finishSSOActivityAfterAcquired()) {
            url += URLEncoder.encode("&schema=" + mDepend.getCallbackScheme());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra("internal", true);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // A failed start, such as no activity that can handle the url, is ignored without any
        // feedback.
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    private static boolean hasPackageInstalled(Context context, String packgeName) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws when the package is not found, which leaves packageInfo null
            // and the result false.
            packageInfo = context.getPackageManager().getPackageInfo(packgeName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }
}
