/*
 * Configures the account library and token handling for the application. init builds a
 * TTAccountConfig whose network object adapts the account library's requests and responses to
 * AccountNetworkUtils, and whose monitor forwards events and user identity to AppLog. It then adds
 * the token interceptor to Retrofit, builds a token config and adds extra token hosts read from a
 * JSON settings string in the Flutter shared preferences. Finally it initializes TTTokenManager
 * and starts a user info update, which doOnDestroy stops.
 */
package com.android.et.english.help;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.sdk.account.INetWork;
import com.bytedance.sdk.account.impl.BDAccountDelegate;
import com.bytedance.sdk.account.utils.IMonitor;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.TTAccountConfig;
import com.ss.android.TTHeader;
import com.ss.android.TTResponse;
import com.ss.android.account.TTAccountInit;
import com.ss.android.account.dbtring.IBdTruing;
import com.ss.android.account.sec.IAccountSec;
import com.ss.android.account.token.TTTokenInterceptor;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.http.legacy.Header;
import com.ss.android.http.legacy.message.BasicHeader;
import com.ss.android.http.legacy.message.BasicNameValuePair;
import com.ss.android.token.TTTokenConfig;
import com.ss.android.token.TTTokenManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class AccountHelper {

    public static void init(@NotNull Application application) {
        TTAccountConfig accountConfig = new TTAccountConfig() {
            @Override
            public Context getApplicationContext() {
                return application.getApplicationContext();
            }

            @Override
            public String host() {
                return "et.service.example";
            }

            @Override
            public INetWork getNetwork() {
                return new INetWork() {
                    @Override
                    public TTResponse executeGet(int timeout, String url, List<TTHeader> headers) throws Exception {
                        // Headers are converted to the legacy Header type on the way in, and the
                        // SsResponse is converted back to a TTResponse on the way out.
                        return convertResponse(AccountNetworkUtils.executeGet(timeout, url, convertHeader(headers)));
                    }

                    @Override
                    public TTResponse executePost(
                        int timeout, String url, Map<String, String> param, List<TTHeader> headers
                    ) throws Exception {
                        // Each map entry becomes one name-value pair, in the map's iteration
                        // order.
                        List<BasicNameValuePair> paramList = new ArrayList<>();
                        for (Map.Entry<String, String> entry : param.entrySet()) {
                            paramList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                        }
                        return convertResponse(AccountNetworkUtils.executePost(timeout, url, paramList, convertHeader(headers)));
                    }

                    @Override
                    public int checkResponseException(Context context, Throwable throwable) {
                        // Only HTTP status failures get a nonzero code: 503 maps to -19, any other
                        // status maps to -16, and any other throwable maps to 0.
                        if (throwable instanceof HttpResponseException) {
                            int statusCode = ((HttpResponseException) throwable).getStatusCode();
                            if (statusCode == 503) {
                                return -19;
                            } else {
                                return -16;
                            }
                        }
                        return 0;
                    }

                    @Override
                    public TTResponse postFile(
                        int timeout,
                        String url,
                        Map<String, String> param,
                        String fileName,
                        String fileContent,
                        List<TTHeader> headers
                    ) throws Exception {
                        return convertResponse(
                            AccountNetworkUtils.postFile(timeout, url, fileName, fileContent, param, null, convertHeader(headers))
                        );
                    }

                    private List<Header> convertHeader(List<TTHeader> headers) {
                        List<Header> converter = new ArrayList<>();
                        // A null or empty list yields an empty list rather than null; null entries
                        // inside the list are skipped.
                        if (headers == null || headers.isEmpty()) {
                            return converter;
                        }
                        for (TTHeader header : headers) {
                            if (header != null) {
                                converter.add(new BasicHeader(header.getName(), header.getValue()));
                            }
                        }
                        return converter;
                    }

                    private TTResponse convertResponse(SsResponse<String> response) {
                        // A null response gives null. Without a raw response the URL stays empty
                        // and the status stays -1, but the headers and body are still copied.
                        if (response != null) {
                            String url = "";
                            int statusCode = -1;
                            if (response.raw() != null) {
                                url = response.raw().getUrl();
                                statusCode = response.raw().getStatus();
                            }
                            List<TTHeader> converter = new ArrayList<>();
                            List<com.bytedance.retrofit2.client.Header> headers = response.headers();
                            if (headers != null && headers.size() > 0) {
                                for (com.bytedance.retrofit2.client.Header header : headers) {
                                    if (header != null) {
                                        converter.add(new TTHeader(header.getName(), header.getValue()));
                                    }
                                }
                            }
                            return new TTResponse(url, statusCode, converter, response.body());
                        }
                        return null;
                    }
                };
            }

            @Override
            public IMonitor getMonitor() {
                return new IMonitor() {
                    @Override
                    public void onEvent(String eventName, JSONObject jsonObject) {
                        // Events are passed unchanged to AppLog's V3 event call.
                        AppLogNewUtils.onEventV3(eventName, jsonObject);
                    }

                    @Override
                    public void setAppLogInfo(long userId, String sessionKey) {
                        AppLog.setUserId(userId);
                        AppLog.setSessionKey(sessionKey);
                    }
                };
            }

            @Override
            public IBdTruing getIBdTruing() {
                return null;
            }

            @Override
            public IAccountSec getISec() {
                // Returns a check that answers true for any context.
                return context -> true;
            }

            @Override
            public boolean isSecureCaptchaEnabled() {
                return false;
            }

            @Override
            public boolean isSaveLoginInfo() {
                return true;
            }

            @Override
            public boolean isSupportMultiLogin() {
                return true;
            }
        };
        try {
            // A RuntimeException from account initialization is swallowed, so the token setup
            // below still runs.
            TTAccountInit.init(accountConfig);
        } catch (RuntimeException e) {
            //ignore.
        }

        RetrofitUtils.addInterceptor(new TTTokenInterceptor());
        // 600000 ms is a ten-minute update interval.
        TTTokenConfig config = new TTTokenConfig()
                .setUpdateInterval(600000L)
                .setTokenSign(true)
                .addHostList(Collections.singletonList("service.example"));
        // The Flutter shared_preferences plugin keeps its values in this file under keys prefixed
        // with flutter., so this reads a setting written on the Flutter side.
        SharedPreferences networkSp = application.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        if (networkSp.contains("flutter.et_settings")) {
            String settingsJson = networkSp.getString("flutter.et_settings", null);
            if (settingsJson != null) {
                try {
                    // For a stored value such as
                    // {"common_config":{"additional_token_domains":["h1",""]}} only h1 is added,
                    // because empty entries are dropped. A missing object or an empty array adds
                    // nothing.
                    JSONObject settings = new JSONObject(settingsJson);
                    JSONObject common = settings.optJSONObject("common_config");
                    if (common != null) {
                        JSONArray domains = common.optJSONArray("additional_token_domains");
                        if (domains != null && domains.length() > 0) {
                            List<String> list = new ArrayList<>();
                            int size = domains.length();
                            for (int i = 0; i < size; i++) {
                                String host = domains.optString(i, null);
                                if (host != null && !host.isEmpty()) {
                                    list.add(host);
                                }
                            }
                            if (!list.isEmpty()) {
                                TTTokenManager.addConfigHost(list);
                            }
                        }
                    }
                } catch (Exception e) {
                    //ignore.
                }
            }
        }
        // Any extra hosts are registered before the manager is initialized with the config.
        TTTokenManager.initialize(application, config);
        // Starts a user info refresh tagged boot, which doOnDestroy stops.
        BDAccountDelegate.instance(application.getApplicationContext()).tryUpdateUserInfo("boot");
    }

    public static void doOnDestroy(Context context) {
        BDAccountDelegate.instance(context).stopUpdateUserInfo();
    }
}
