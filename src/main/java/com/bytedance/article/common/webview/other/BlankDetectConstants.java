/*
 * Shared string constants for blank detection. They hold the URL scheme and action used to get the
 * page DOM back from JavaScript, plus key names for detection and WebView state values.
 */
package com.bytedance.article.common.webview.other;

public class BlankDetectConstants {

    public static final String SCHEMA = "blank_detect";

    public static final String GET_DOM = "javascript:(function(){\n" +
            "var tmpInnerHtml  = encodeURIComponent(document.documentElement.innerHTML);\n" +
            "var tmpNewLocation = '%s://" + BlankDetectConstants.DOM_ACTION + "?token=%s&result=' + tmpInnerHtml;\n" +
            "window.location.href = tmpNewLocation;" +
            "})();";
    /**
     * GET_DOM refers to this constant before its declaration. That is allowed because it is a
     * compile-time constant read by its qualified name.
     */
    public static final String DOM_ACTION = "getHtmlDom";
    public static final String KEY_DOM = "webView_dom";

    public static final String DETECT_DURATION = "detect_duration";
    public static final String DETECT_FAIL_COUNT = "detect_fail_count";
    public static final String DETECT_TYPE = "detect_type";

    public static final String WEBVIEW_ORIGIN_URL = "webView_original_url";
    public static final String WEBVIEW_WIDTH = "webView_width";
    public static final String WEBVIEW_HEIGHT = "webView_height";
    public static final String WEBVIEW_CONTENT_HEIGHT = "webView_content_height";
    public static final String WEBVIEW_URL = "webView_url";
    public static final String WEBVIEW_PROGRESS = "webView_progress";
    public static final String WEBVIEW_JAVASCRIPT_ENABLE = "webView_javascript_enable";
    public static final String WEBVIEW_HAS_SETTINGS = "webView_hasSettings";

    public static final String ACTIVITY_NAME = "activity_name";
}
