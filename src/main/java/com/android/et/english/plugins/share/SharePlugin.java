/*
 * Serves a Flutter method channel that lets Dart code start a share or ask whether a target app is
 * installed. registerWith builds one instance per registrar, and its constructor runs init to set
 * up the settings manager and register an AppCommonContext service before any call arrives. A
 * "share" call first checks that the app behind the chosen channel is installed. parseData then
 * turns the argument map into a ShareContent whose event callback holds that call's Result, and
 * doShare opens the share panel. That share outcome reaches Dart later, when the callback maps the
 * error code to one of the SHARE_* integers; every other path replies at once.
 */
package com.android.et.english.plugins.share;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.android.et.english.AppConstants;
import com.android.et.english.wxapi.WXEntryActivity;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.news.common.settings.LazyConfig;
import com.bytedance.news.common.settings.SettingsConfig;
import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.news.common.settings.api.RequestService;
import com.bytedance.news.common.settings.api.Response;
import com.bytedance.services.app.common.context.api.AppCommonContext;
import com.bytedance.ug.sdk.share.ShareSdk;
import com.bytedance.ug.sdk.share.api.callback.ExposedPanelActionCallback;
import com.bytedance.ug.sdk.share.api.callback.ShareEventCallback;
import com.bytedance.ug.sdk.share.api.entity.DialogEventType;
import com.bytedance.ug.sdk.share.api.entity.DialogType;
import com.bytedance.ug.sdk.share.api.entity.DownloadStatus;
import com.bytedance.ug.sdk.share.api.entity.PermissionType;
import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.api.entity.ShareContentType;
import com.bytedance.ug.sdk.share.api.entity.ShareExtra;
import com.bytedance.ug.sdk.share.api.entity.ShareResult;
import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;
import com.bytedance.ug.sdk.share.api.panel.exposure.ExposedPanelContent;
import com.bytedance.ug.sdk.share.channel.wechat.model.WXExtra;
import com.bytedance.ug.sdk.share.impl.model.ShareTokenType;
import com.ss.android.agilelogger.ALog;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.applog.AppLog;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class SharePlugin implements MethodCallHandler {
    private final String TAG = "SharePlugin";
    public static String PLUGIN_KEY = "com.android.et.english.plugins.share.SharePluginPlugin";
    /**
     * Used by parseData whenever imgUrl is absent, not a string, or empty.
     */
    public static final String DEFAULT_SHARE_IMAGE = "https://cdn.example/share/default_image";
    private static final String PACKAGE_QQ = "com.tencent.mobileqq";
    /**
     * The same id is passed to getPanelItems and to the panel builder in doShare.
     */
    private static final String PANEL_ID = "1555_tangyuan_1";
    /**
     * A Flutter method channel only connects when the Dart side opens a channel with this exact
     * name.
     */
    private static final String SHARE_METHOD_CHANNEL = "com.et.tangyuan/share_plugin";
    /**
     * These integers are the only share outcomes Dart receives, so changing a value changes the
     * channel contract with the Dart side.
     */
    private static final int SHARE_NOT_INSTALL = 0;
    private static final int SHARE_SUCCEED = 1;
    private static final int SHARE_FAILED = 2;
    private static final int SHARE_CANCEL = 3;
    /**
     * Holds the Result of the latest "share" call and is overwritten by each new one, so parseData
     * copies it into its own AtomicReference instead of reading this field later.
     */
    Result mResult;

    /**
     * Plugin registration.
     */
    public static void registerWith(Registrar registrar) {
        // Creates one handler per registration; it keeps the registrar for later context and
        // activity lookups.
        final SharePlugin instance = new SharePlugin(registrar);
        final MethodChannel channel = new MethodChannel(registrar.messenger(), SHARE_METHOD_CHANNEL);
        channel.setMethodCallHandler(instance);
    }

    private SharePlugin(Registrar registrar) {
        // Set before init runs, because the service registered there reads mRegistrar when its
        // version and context getters are called.
        this.mRegistrar = registrar;
        init();
    }

    Registrar mRegistrar;

    private void init() {
        // LazyConfig defers building the SettingsConfig until create is called; the config takes
        // the application instance as its context.
        SettingsManager.init(new LazyConfig() {
            @Override
            public SettingsConfig create() {
                return new SettingsConfig.Builder()
                        .context(AbsApplication.getInst())
                        .requestService(new RequestService() {
                            @Override
                            public Response request() {
                                return null;
                            }
                        }).build();
            }
        });
        //需要接入方注册的服务
        ServiceManager.registerService(AppCommonContext.class, new AppCommonContext() {
            // Only the device id, version, aid and context getters return real values here; every
            // other getter returns null or 0.
            @Override
            public String getDeviceId_2() {
                return AppLog.getServerDeviceId();
            }

            @Override
            public String getStringAppName() {
                return null;
            }

            @Override
            public int getUpdateVersionCode() {
                return 0;
            }

            @Override
            public String getVersion() {
                // Reads the version through the registrar's context, so mRegistrar must be set
                // whenever this getter runs.
                return AppLog.getVersion(mRegistrar.context());
            }

            @Override
            public int getVersionCode() {
                return 0;
            }

            @Override
            public int getManifestVersionCode() {
                return 0;
            }

            @Override
            public String getManifestVersion() {
                return null;
            }

            @Override
            public String getFeedbackAppKey() {
                return null;
            }

            @Override
            public String getChannel() {
                return null;
            }

            @Override
            public int getAid() {
                return AppConstants.APP_ID;
            }

            @Override
            public String getAbClient() {
                return null;
            }

            @Override
            public String getAbVersion() {
                return null;
            }

            @Override
            public String getAbGroup() {
                return null;
            }

            @Override
            public String getAbFeature() {
                return null;
            }

            @Override
            public long getAbFlag() {
                return 0;
            }

            @Override
            public String getSdkAppId() {
                return null;
            }

            @Override
            public String getTweakedChannel() {
                return null;
            }

            @Override
            public Context getContext() {
                return mRegistrar.context();
            }

            @Override
            public String getAppName() {
                return null;
            }
        });
    }

    /**
     * @param call   调用
     * @param result 回调
     */
    @Override
    public void onMethodCall(MethodCall call, Result result) {
        // Dispatches on the method name; any name other than "share" or "checkIfAppInstalled" gets
        // notImplemented.
        switch (call.method) {
            case "share":
                //参数检查
                if (call.arguments instanceof Map) {

                    Map<String, Object> args = (Map<String, Object>) call.arguments;
                    // shareType picks the name for the install check: 0 or 1 give "wechat", 2 or 3
                    // give "qq", and anything else gives "", which isAppInstalled treats as
                    // installed.
                    int shareChannel = (int) args.get("shareType");
                    if (!isAppInstalled(getShareChannelName(shareChannel))) {
                        // Replies at once with SHARE_NOT_INSTALL and opens no panel, leaving
                        // mResult as it was.
                        result.success(SHARE_NOT_INSTALL);
                        return;
                    }
                    // The Result is stored before the content is built, so the share event
                    // callback created in parseData keeps this call's own Result.
                    mResult = result;
                    ShareContent content = parseData(args);
                    // When content is built and a registrar exists, no reply is sent here; Dart
                    // waits until onShareResultEvent answers.
                    if (mRegistrar != null && content != null) {
                        doShare(content);
                    } else {
                        result.success(SHARE_FAILED);
                    }
                } else {
                    result.success(SHARE_FAILED);
                }

                break;
            case "checkIfAppInstalled":
                // A missing or non-string name becomes "", which isAppInstalled reports as
                // installed.
                String name = call.argument("name") instanceof String ? call.argument("name") : "";
                boolean installed = isAppInstalled(name);
                result.success(installed);
                break;
            default:
                result.notImplemented();
                break;

        }
    }

    private void doShare(ShareContent shareContent) {
        // Panel items are requested for the same PANEL_ID before the panel is shown.
        ShareSdk.getPanelItems(PANEL_ID);
        // The panel is attached to the registrar's current activity, and the action callback
        // returns false from both loading hooks.
        ShareSdk.share(new ExposedPanelContent.PanelContentBuilder(mRegistrar.activity())
                .withPanelId(PANEL_ID).
                        withShareContent(shareContent).
                        withPanelActionCallback(new ExposedPanelActionCallback() {
                            @Override
                            public boolean showLoading() {
                                return false;
                            }

                            @Override
                            public boolean dismissLoading() {
                                return false;
                            }
                        }).
                        build()
        );
    }

    /**
     * @param appName 根据包名检测本地是否安装该应用
     * @return 是否安装
     */
    private boolean isAppInstalled(String appName) {
        // Only "qq" and "wechat" are actually checked; every other name returns true.
        if (appName.equals("qq")) {
            // QQ counts as installed only when its version is at least 4.1, as decided by
            // supportShareToQQ.
            return supportShareToQQ(mRegistrar.context());
        } else if (appName.equals("wechat")) {
            return WXEntryActivity.isWXInstalled();
        }
        return true;
    }

    /**
     * @param args args
     * @return 分享内容
     */
    private ShareContent parseData(Map<String, Object> args) {
        String title = "";
        String description = "";
        String url = "";
        String imgUrl = "";
        String path = "";
        // Always created, so setExtraParams receives an empty ShareExtra when no path is given.
        ShareExtra shareExtra = new ShareExtra();
        int shareType = 0;
        // Each field keeps its default when absent or of the wrong type, so parseData always
        // returns content; for example a shareType sent as the string "1" leaves shareType at 0.
        if (args.get("shareType") instanceof Integer) {
            shareType = (int) args.get("shareType");
        }

        if (args.get("title") instanceof String)
            title = (String) args.get("title");
        if (args.get("description") instanceof String)
            description = (String) args.get("description");
        if (args.get("targetUrl") instanceof String)
            url = (String) args.get("targetUrl");
        if (args.get("imgUrl") instanceof String)
            imgUrl = (String) args.get("imgUrl");
        // Any string path, even an empty one, attaches a WXExtra with the mini app id and that
        // path; the content type chosen below decides whether it becomes a mini app share.
        if (args.get("path") instanceof String) {
            path = (String) args.get("path");
            WXExtra wxEx = new WXExtra();
            wxEx.setMiniAppId("YOUR_MINI_APP_ID");
            wxEx.setMiniAppPath(path);
            shareExtra.setWXExtra(wxEx);
        }

        if (imgUrl == null || imgUrl.equals("")) {
            imgUrl = DEFAULT_SHARE_IMAGE;
        }
        ALog.i(TAG, "share url:" + url + " imageUrl:" + imgUrl + " title:" + title);
        // Example: shareType 1 with path "pages/a" gives WX and MINI_APP, while shareType 0 with
        // the same path gives WX_TIMELINE and H5, though the WXExtra is still attached.
        ShareChannelType shareChannelType = getShareChannelType(shareType);
        //脚本分享
        ShareContentType shareContentType = (shareChannelType == ShareChannelType.WX && !path.isEmpty()) ? ShareContentType.MINI_APP : ShareContentType.H5;
        // Captures this call's Result, so a later share that overwrites mResult does not change
        // which Result this callback answers.
        final AtomicReference<Result> pendingResult = new AtomicReference<>(mResult);

        return new ShareContent.Builder().
                setTitle(title).
                setText(description).
                setTargetUrl(url).
                setImageUrl(imgUrl).
                setShareChannelType(shareChannelType).
                setShareContentType(shareContentType).
                setExtraParams(shareExtra).
                setEventCallBack(new ShareEventCallback() {
                    @Override
                    public void onPermissionEvent(PermissionType type, ShareContent shareContent, String msg) {

                    }

                    @Override
                    public void onTokenDialogEvent(DialogType dialogType, DialogEventType eventType,
                                                   ShareTokenType shareTokenType, ShareContent shareContent) {

                    }

                    @Override
                    public void onDownloadEvent(DownloadStatus status, String message, ShareContent shareContent) {

                    }

                    @Override
                    public void onShareResultEvent(ShareResult shareResult) {
                        ALog.i(TAG, "share result:" + shareResult.errorCode);
                        // getAndSet(null) lets only the first result event reply, since Flutter
                        // rejects a second reply on the same Result; any later event just logs and
                        // returns.
                        final Result reply = pendingResult.getAndSet(null);
                        if (reply == null) {
                            ALog.i(TAG, "result is null");
                            return;
                        }
                        // The reply is posted to the UI thread because Flutter channel results
                        // must be sent on the platform main thread; mRegistrar.activity() must
                        // still be non-null when the event arrives.
                        mRegistrar.activity().runOnUiThread(() -> {
                            // Codes 10000, 10001 and 10002 map to SHARE_SUCCEED, SHARE_CANCEL and
                            // SHARE_FAILED; for example 10001 sends 3 back to Dart.
                            switch (shareResult.errorCode) {
                                case 10000:
                                    reply.success(SHARE_SUCCEED);
                                    break;
                                case 10001:
                                    reply.success(SHARE_CANCEL);
                                    break;
                                case 10002:
                                    reply.success(SHARE_FAILED);
                                    break;
                                default:
                                    reply.success(SHARE_SUCCEED); //默认处理，避免错误
                            }
                        });
                    }
                }).
                build();
    }

    /**
     * Maps the Dart shareType to a channel; unknown values such as 7 fall back to WX_TIMELINE,
     * while getShareChannelName returns "" for them, so they pass the install check without a
     * lookup.
     */
    private ShareChannelType getShareChannelType(int type) {
        switch (type) {
            case 0:
                return ShareChannelType.WX_TIMELINE;
            case 1:
                return ShareChannelType.WX;
            case 2:
                return ShareChannelType.QZONE;
            case 3:
                return ShareChannelType.QQ;
            case 4:
                return ShareChannelType.COPY_LINK;
            default:
                return ShareChannelType.WX_TIMELINE;
        }
    }

    /**
     * Must stay aligned with getShareChannelType: 0 and 1 are the WX channels, 2 and 3 the QQ
     * ones, and 4 (COPY_LINK) needs no app check.
     */
    private String getShareChannelName(int type) {
        switch (type) {
            case 0:
            case 1:
                return "wechat";
            case 2:
            case 3:
                return "qq";
            default:
                return "";
        }
    }

    /**
     * Returns false when the package is absent or has no version name; for example "8.2.10"
     * against "4.1" returns 1 at the first part, so the result is true.
     */
    public static boolean supportShareToQQ(Context ctx) {
        String qqVersion = getQQVersion(ctx);
        if (StringUtils.isEmpty(qqVersion)) {
            return false;
        }
        return compareVersion(qqVersion, "4.1") >= 0;
    }

    /**
     * 获取QQ版本
     * 返回null表示未安装，否则表示installed
     */
    private static String getQQVersion(Context ctx) {
        try {
            // Flag 0 asks for no extra package data; a missing package throws
            // NameNotFoundException, which the catch turns into null like any other failure.
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(PACKAGE_QQ, 0);
            if (packageInfo == null) {
                return null;
            }
            return packageInfo.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Compares the dot-separated numeric parts from left to right and returns -1, 0 or 1; a null
     * version sorts below any string.
     */
    private static int compareVersion(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return 0;
        } else if (s1 != null && s2 == null) {
            return 1;
        } else if (s1 == null && s2 != null) {
            return -1;
        }
        String[] vals1 = s1.split("\\.");
        String[] vals2 = s2.split("\\.");
        int i = 0;
        try {
            while (i < vals1.length && i < vals2.length) {
                int ver1 = Integer.parseInt(vals1[i]);
                int ver2 = Integer.parseInt(vals2[i]);
                if (ver1 < ver2) {
                    return -1;
                } else if (ver1 > ver2) {
                    return 1;
                }
                i++;
            }

            // With all shared parts equal, the string with more parts is greater: "4.1.0" against
            // "4.1" returns 1, and "4.1" against "4.1" returns 0.
            if (vals1.length > vals2.length) {
                return 1;
            } else if (vals1.length < vals2.length) {
                return -1;
            } else {
                return 0;
            }
        } catch (NumberFormatException e) {
            // Any non-numeric part, such as in "4.1a", falls back to lexicographic
            // String.compareTo, whose result supportShareToQQ reads only by its sign.
            return s1.compareTo(s2);  //使用比较字符串
        }
    }

}
