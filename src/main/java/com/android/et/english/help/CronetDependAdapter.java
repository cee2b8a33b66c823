/*
 * Supplies the networking stack with the app's identity, version, A/B and debug details by
 * registering one shared adapter with two managers. Ids come from AppLog and the other values from
 * the AbsApplication instance, with numbers turned into strings. Monitor events coming back from
 * the stack are parsed as JSON and forwarded to the monitor logger.
 */
package com.android.et.english.help;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.ttnet.cronet.AbsCronetDependAdapter;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.applog.AppLog;

import java.util.HashMap;
import java.util.Map;

import org.chromium.CronetAppProviderManager;
import org.chromium.CronetDependManager;
import org.json.JSONObject;

public class CronetDependAdapter extends AbsCronetDependAdapter {
    /**
     * Created eagerly, and the private constructor keeps it the only instance, so both managers
     * share this object.
     */
    public static CronetDependAdapter INSTANCE = new CronetDependAdapter();

    private CronetDependAdapter() {
    }

    /**
     * Catches Throwable, so errors as well as exceptions raised while registering are only logged
     * as a warning and startup continues.
     */
    public static void inject() {
        try {
            CronetDependManager.inst().setAdapter(INSTANCE);
            CronetAppProviderManager.inst().setAdapter(INSTANCE);
        } catch (Throwable e) {
            Logger.w("CronetDependAdapter", "load CronetDependManager exception: " + e);
        }
    }

    @Override
    public void sendAppMonitorEvent(String json, String logType) {
        try {
            if (Logger.debug()) {
                Logger.d("CronetDependAdapter", "Get monitor json = " + json + " logType = " + logType);
            }
            // Malformed JSON makes the JSONObject constructor throw; the catch below then drops
            // that event.
            MonitorToutiao.monitorLogSend(logType, new JSONObject(json));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean loggerDebug() {
        // Debug output is also on for the local_test channel, even when the logger itself is not
        // in debug mode.
        return Logger.debug() || "local_test".equals(AbsApplication.getInst().getChannel());
    }

    @Override
    public String getIId() {
        return AppLog.getInstallId();
    }

    @Override
    public String getDeviceId() {
        return AppLog.getServerDeviceId();
    }

    @Override
    public String getUserId() {
        return AppLog.getUserId();
    }

    @Override
    public String getAppId() {
        return String.valueOf(AppLog.getAppId());
    }

    @Override
    public String getAppName() {
        return AbsApplication.getInst().getAppName();
    }

    @Override
    public String getChannel() {
        return AbsApplication.getInst().getChannel();
    }

    @Override
    public String getVersionCode() {
        return String.valueOf(AbsApplication.getInst().getVersionCode());
    }

    @Override
    public String getVersionName() {
        return AbsApplication.getInst().getVersion();
    }

    @Override
    public String getUpdateVersionCode() {
        return String.valueOf(AbsApplication.getInst().getUpdateVersionCode());
    }

    @Override
    public String getManifestVersionCode() {
        return String.valueOf(AbsApplication.getInst().getManifestVersionCode());
    }

    @Override
    public String getAbVersion() {
        return AbsApplication.getInst().getAbVersion();
    }

    @Override
    public String getAbClient() {
        return AbsApplication.getInst().getAbClient();
    }

    @Override
    public String getAbFlag() {
        return String.valueOf(AbsApplication.getInst().getAbFlag());
    }

    @Override
    public String getAbFeature() {
        return AbsApplication.getInst().getAbFeature();
    }

    @Override
    public String getUUID() {
        return AbsApplication.getInst().getDeviceId_2();
    }

    /**
     * AppLog fills the supplied map. An absent or empty openudid entry is returned as an empty
     * string, so callers never receive null.
     */
    @Override
    public String getOpenUdid() {
        Map<String, String> ssIDs = new HashMap<>();
        AppLog.getSSIDs(ssIDs);
        String result = ssIDs.get("openudid");

        if (StringUtils.isEmpty(result)) {
            result = "";
        }

        return result;
    }
}
