// Stands in for TTNet's ITTNetDepend: what the app supplies to the network stack.
package com.bytedance.ttnet;

import android.content.Context;
import android.location.Address;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public interface ITTNetDepend {
    Context getContext();

    void monitorLogSend(String serviceName, JSONObject param);

    void mobOnEvent(Context context, String tag, String label, JSONObject json);

    String[] getConfigServers();

    void saveMapToProvider(Context context, Map<String, ?> map);

    int getProviderInt(Context context, String key, int defValue);

    String getProviderString(Context context, String key, String defValue);

    boolean isCronetPluginInstalled();

    String executeGet(int retryTime, String url) throws Exception;

    void onAppConfigUpdated(Context context, JSONObject config);

    void onColdStartFinish();

    Map<String, String> getHostReverseMap();

    String getHostSuffix();

    String getApiIHostPrefix();

    String getCdnHostSuffix();

    String getShareCookieMainDomain();

    ArrayList<String> getCookieFlushPathList();

    int checkHttpRequestException(Throwable e, String[] outIpAddr);

    int getAppId();

    void onNetConfigUpdate(JSONObject netConfig, boolean cookieChanged);

    Address getLocationAdress(Context context);

    boolean isPrivateApiAccessEnabled();
}
