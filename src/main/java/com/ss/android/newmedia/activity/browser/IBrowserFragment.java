/*
 * Contract between a browser host and its web fragment: download behaviour on app links, liveness
 * checks, loading and reloading URLs, deciding whether back or close is intercepted, going back in
 * web history, and exposing the WebView. It also holds the string keys used in the argument Bundle
 * that configures the page, covering the URL, sharing, downloads, ad source, display and request
 * options. Host and fragment must use the same stored key strings for a value to arrive.
 */
package com.ss.android.newmedia.activity.browser;

import android.webkit.WebView;

public interface IBrowserFragment {
    /**
     * @param finishOnDownload 下载APP时是否需要finish当前浏览页面，true - finish当前页面
     *                         false - 当前页面不finish，附加下载进度条
     */
    void setFinishOnDownload(boolean finishOnDownload);

    /**
     * 判断Fragment是否存活
     *
     * @return true - 此Fragment存活，false - 此Fragment不存活
     */
    boolean isActive();

    /**
     * 加载URL在当前浏览器中
     * @param url 需要加载的URL
     */
    void loadUrl(String url);

    /**
     * 刷新一下当前浏览器显示
     */
    void refreshWeb();

    /**
     * 浏览器当前是否需要拦截中间页
     * @return true - 拦截，false - 不拦截
     */
    boolean isInterceptBackOrClose(int backType);

    /**
     * Called when the web view should step back in its own history instead of leaving the page.
     */
    void onWebViewGoBack();

    /**
     * Gives direct access to the underlying WebView, for example to run script or read its state.
     */
    WebView getWebView();

    /**
     * Interface fields are implicitly public static final, so these act as shared Bundle key
     * constants.
     */
    String BUNDLE_URL = "bundle_url";
    String BUNDLE_DOWNLOAD_URL = "bundle_download_url";
    String BUNDLE_SUPPORT_DOWNLOAD = "bundle_support_download";
    String BUNDLE_APP_PACKAGE_NAME = "bundle_app_package_name";
    String BUNDLE_MODEL_TYPE = "bundle_model_type";
    String BUNDLE_SHARE_TITLE = "bundle_share_title";
    String BUNDLE_SHARE_TARGET_URL = "bundle_share_target_url";
    String BUNDLE_SHARE_ICON_URL = "bundle_share_icon_url";
    String BUNDLE_SHARE_DESC = "bundle_share_description";
    String BUNDLE_LINK_MODE = "bundle_link_mode";
    String BUNDLE_SOURCE = "bundle_source";
    String BUNDLE_AB_EXTRA = "bundle_ab_extra";
    String BUNDLE_EXT_DATA_JSON = "bundle_ext_data_json";
    // 下载相关
    String BUNDLE_DOWNLOAD_APP_EXTRA = "bundle_download_app_extra";
    String BUNDLE_DOWNLOAD_APP_LOG_EXTRA = "bundle_download_app_log_extra";
    String BUNDLE_DOWNLOAD_APP_NAME = "bundle_download_app_name";
    String BUNDLE_DOWNLOAD_MODE = "bundle_download_mode";
    String BUNDLE_LOAD_NO_CACHE = "bundle_load_no_cache";
    String BUNDLE_HIDE_PROGRESSBAR = "bundle_hide_progressbar";
    String BUNDLE_NO_HW_ACCELERATION = "bundle_no_hw_acceleration";
    String BUNDLE_USE_DAY_NIGHT = "bundle_use_day_night";
    String BUNDLE_APP_AD_EVENT = "bundle_app_ad_event";
    String BUNDLE_PICTURE_DETAIL_AD_EVENT = "bundle_picture_detail_ad_event";
    String BUNDLE_APP_AD_FROM = "bundle_app_ad_from";
    String BUNDLE_IS_FROM_APP_AD = "bundle_is_from_app_ad";
    String BUNDLE_IS_FROM_PICTURE_DETAIL_AD = "bundle_is_from_picture_detail_ad";
    /**
     * Only the stored strings have to match. Several keys, such as this one and those for ad
     * preload, SSL errors and the header settings, do not carry the bundle_ prefix.
     */
    String BUNDLE_NIGHT_LOAD_ANIM_SLOGAN = "night_load_anim_slogan";
    String BUNDLE_IGNORE_SSL_ERROR = "bundle_ignore_ssl_error";
    String BUNDLE_NO_AD_PRELOAD = "no_ad_preload";
    String BUNDLE_ENABLE_APP_CACHE = "bundle_enable_app_cache";
    String BUNDLE_HIDE_CLOSE_BTN = "bundle_hide_close_btn";
    String BUNDLE_AD_INTERCEPT_FLAG = "bundle_ad_intercept_flag";
    String BUNDLE_DISABLE_DOWNLOAD_DIALOG = "bundle_disable_download_dialog";
    String BUNDLE_USE_SEARCH_TITLE = "bundle_use_search_title";
    //Used for Callback BUS Provider
    String BUNDEL_REQUEST_BUS_PROVIDER = "bundle_request_bus_provider";
    /**
     * The stored key spells "user", so readers must use this constant and not write the string out
     * by hand.
     */
    String BUNDLE_USE_WEBVIEW_TITLE = "bundle_user_webview_title";
    String BUNDLE_SHOW_LOAD_ANIM = "bundle_show_load_anim";
    String BUNDLE_SWIPE_CLOSE_IMAGE_DIALOG = "swipe_close_image_dialog";


    String BUNDLE_DEEPLINK_WEB_URL = "bundle_deeplink_web_url";
    String BUNDLE_DEEPLINK_WEB_TITLE = "bundle_deeplink_web_title";
    String BUNDLE_DEEPLINK_OPEN_URL = "bundle_deeplink_open_url";
    //支持多段下载
    String BUNDLE_SUPPORT_MULTIPLE_DOWNLOAD = "bundle_support_multiple_download";
    /**
     * Read together with the multiple-download flag above, giving how many chunks a download is
     * split into.
     */
    String BUNDLE_MULTIPLE_DOWNLOAD_CHUNK_COUNT = "bundle_multiple_download_chunk_count";
    String BUNDLE_SUPPORT_H5_AUDIO_AUTOPLAY = "bundle_support_h5_audio_autoplay";
    String BUNDLE_DISABLE_TT_REFERER = "disable_tt_referer";
    String BUNDLE_DISABLE_TT_UA = "disable_tt_ua";
    String BUNDLE_DISABLE_SHARE_JS = "bundle_disable_share_js";
    String BUNDLE_WAP_HEADERS = "wap_headers";

    /**
     * Key for a value that tags this web view for tracking.
     */
    String BUNDLE_WEBVIEW_TRACK_KEY = "webview_track_key";

    String BUNDLE_WAITING_FOR_HIDE_ANIM = "waiting_for_hide_anim";
}
