/*
 * The constructor wires up the WebView: the JavaScript bridge, touch reporting, page-load
 * callbacks, sizing and cancel handling. Calls from the page arrive on the bridge's thread and are
 * posted to the main thread into onPageCall. onPageCall answers data requests through EventReport
 * or ends the verification with finish. finish clears mCallback before dismissing, so whichever
 * comes first of a verify result, a load error or a cancel reaches the callback, and anything
 * later is dropped. Messages to the page go out only after it has finished loading while the
 * dialog is showing.
 */
package com.bytedance.bdturing;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.bdturing.domain.AbsSettingsData;
import com.bytedance.bdturing.methods.JsCallParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the verification page in a WebView and reports the outcome to the callback once: the
 * page's verifyResult (result 0 is a success), a page that fails to load (the WebView's error
 * code), or the user closing the dialog (CODE_CLOSED).
 */
public class VerifyDialog extends Dialog {
    /** The page calls the SDK through window.bdturing.call(message). */
    private static final String BRIDGE = "bdturing";
    /** The SDK calls the page through window.bdturingOnMessage(message). */
    private static final String PAGE_RECEIVER = "window.bdturingOnMessage";
    /**
     * Failure code for a user cancel; it is not 0, so a cancel never counts as a success.
     */
    private static final int CODE_CLOSED = -1000;

    private final int mType;
    private final WebView mWebView;
    /**
     * Bound to the main looper so that bridge calls, which the WebView delivers off the main
     * thread, run where the dialog and WebView can be touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Not final because finish sets it to null after the first outcome.
     */
    private BdTuringCallback mCallback;
    /**
     * Becomes true at the first onPageFinished while the dialog is showing, and gates callJsCode.
     */
    private boolean mLoaded;

    VerifyDialog(Activity activity, int type, AbsSettingsData data, BdTuringCallback callback) {
        super(activity);
        mType = type;
        mCallback = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mWebView = new WebView(activity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new Bridge(), BRIDGE);
        OnTouchReportListener touchListener = new OnTouchReportListener();
        // Every touch event is reported, with a flag for ACTION_UP; returning false lets the
        // WebView still handle the touch itself.
        mWebView.setOnTouchListener((v, event) -> {
            touchListener.onTouch(event.getAction() == MotionEvent.ACTION_UP, event);
            return false;
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A page that finishes after the dialog was dismissed neither marks the page
                // loaded nor sends events.
                if (!isShowing()) {
                    return;
                }
                mLoaded = true;
                EventReport.statisticLoadPageSuccess(mType);
                // Each call sends at most one stored event and returns false once none is left;
                // the queued in-memory events follow after that.
                while (EventReport.reportSingleDbEventToJs()) {
                    // Hands on the events kept from earlier dialogs, one at a time.
                }
                EventReport.reportEventToJs();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                EventReport.statisticLoadPageFail(mType, errorCode, description);
                // The WebView's error code becomes the failure code, and the description becomes
                // the "msg" field.
                finish(errorCode, message(description));
            }
        });
        // Sizes from the settings are in dp; a width of 300 at density 2.0 becomes 600 px, and
        // zero or a negative value fills the parent.
        float density = activity.getResources().getDisplayMetrics().density;
        setContentView(mWebView, new ViewGroup.LayoutParams(
                data.mWidth > 0 ? (int) (data.mWidth * density) : ViewGroup.LayoutParams.MATCH_PARENT,
                data.mHeight > 0 ? (int) (data.mHeight * density) : ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs only on a cancel, such as the back key, and not on a plain dismiss; it ends the
        // verification with CODE_CLOSED.
        setOnCancelListener(d -> {
            EventReport.statisticFeedbackCloseByReason(EventReport.DIALOG_CLOSE_FB_SYSTEM);
            finish(CODE_CLOSED, message("closed"));
        });
    }

    void load(String url) {
        mWebView.loadUrl(url);
    }

    /** Sends a message to the page; false when no page is loaded. */
    public boolean callJsCode(String message) {
        // A null message, a page not yet loaded or a hidden dialog each return false without
        // evaluating anything.
        if (message == null || !mLoaded || !isShowing()) {
            return false;
        }
        // The message is placed as a raw JavaScript argument, so it must be a valid expression;
        // the JSON text {"a":1} becomes window.bdturingOnMessage({"a":1}).
        mWebView.evaluateJavascript(PAGE_RECEIVER + "(" + message + ")", null);
        return true;
    }

    private void onPageCall(JsCallParser parser) {
        EventReport.statisticJsBridgeCall(true, parser.getFunc());
        switch (parser.getFunc()) {
            case "bytedcert.getData":
                EventReport.responseGetDataToJs(parser);
                break;
            case "bytedcert.getTouch":
                EventReport.responseGetTouchToJs(parser);
                break;
            case "bytedcert.verifyResult":
                // A missing "result" reads as -1 and so counts as a failure; only 0 succeeds in
                // finish.
                int result = parser.getData().optInt("result", -1);
                EventReport.statisticVerifyResult(result, parser.getData().optString("mode"),
                        BdTuring.getInstance().getConfig().getChallengeCode());
                finish(result, parser.getData());
                break;
            default:
                break;
        }
    }

    private void finish(int code, JSONObject data) {
        // Taking the callback and clearing the field before anything else makes the outcome
        // one-shot: a later error or cancel finds null and only dismisses.
        BdTuringCallback callback = mCallback;
        mCallback = null;
        dismiss();
        if (callback == null) {
            return;
        }
        // Only code 0 goes to onSuccess; every other code, including WebView error codes and
        // CODE_CLOSED, goes to onFail.
        if (code == 0) {
            callback.onSuccess(code, data);
        } else {
            callback.onFail(code, data);
        }
    }

    /**
     * Wraps the text as {"msg": text}; if put throws, the exception is only logged and the JSON
     * object is returned anyway.
     */
    private static JSONObject message(String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);
        } catch (JSONException e) {
            LogUtil.printException(e);
        }
        return json;
    }

    private final class Bridge {
        @JavascriptInterface
        public void call(String message) {
            // Called on the WebView's JavaScript thread; posting to mHandler moves the parsing and
            // handling onto the main thread.
            mHandler.post(() -> onPageCall(new JsCallParser(message)));
        }
    }
}
