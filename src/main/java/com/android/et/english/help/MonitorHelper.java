/*
 * Starts crash and performance monitoring. The crash SDK gets a parameter provider that pulls the
 * device id and user id from AppLog and common network params from NetUtil. Then the ANR, Java
 * crash and native crash monitors are switched on. The APM SDK is then initialized, given a config
 * with app id, device id, version, channel, a cloud-message widget and a dynamic parameter source,
 * and started last.
 */
package com.android.et.english.help;

import android.content.Context;

import com.android.et.english.AppConstants;
import com.bytedance.apm.Apm;
import com.bytedance.apm.config.ApmStartConfig;
import com.bytedance.apm.core.IDynamicParams;
import com.bytedance.crash.ICommonParams;
import com.bytedance.crash.Npth;
import com.monitor.cloudmessage.CloudMessageWidget;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.NetUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MonitorHelper {

    public static void init(Context context) {
        // 初始化nPth SDK
        // 通过ICommonParams, 可以提供给NPTH获取 did / uid 等
        Npth.init(context, new ICommonParams() {
            @Override
            public Map<String, Object> getCommonParams() {
                // Built fresh on each call from NetUtil's common params and copied into an
                // Object-valued map to fit the interface.
                Map<String, Object> params = new HashMap<String, Object>();
                HashMap<String, String> netCommonParams = new HashMap<>();
                NetUtil.putCommonParams(netCommonParams, false);
                params.putAll(netCommonParams);
                return params;
            }

            //通过Applog获取did
            @Override
            public String getDeviceId() {
                return AppLog.getServerDeviceId();
            }

            //通过Applog获取uid
            @Override
            public long getUserId() {
                try {
                    // A user id that is null or not numeric makes Long.valueOf throw, and 0 is
                    // returned instead.
                    return Long.valueOf(AppLog.getUserId());
                } catch (Exception e) {
                    return 0;
                }
            }

            @Override
            public List<String> getPatchInfo() {
                return null;
            }

            @Override
            public Map<String, Integer> getPluginInfo() {
                return null;
            }

            @Override
            public String getSessionId() {
                return null;
            }

        }, true, true, true);

        //ANR
        Npth.openANRMonitor();

        //JAVA监控
        Npth.openJavaCrashMonitor();

        //Native监控
        Npth.openNativeCrashMonitor();

        Apm.getInstance().init(context);

        // 第一步，创建监控参数配置
        ApmStartConfig.Builder builder = ApmStartConfig.builder();
        // The device id and version are read once while the config is built, whereas the uid and
        // common params below are fetched again on every call.
        builder.aid(AppConstants.APP_ID) // 设置aid;
                .deviceId(AppLog.getServerDeviceId()) // 如果使用Applog sdk，需要设置did;
                .appVersion(AppConstants.APP_VERSION) // App versionName;
                .widget(new CloudMessageWidget()) //集成cloudmessage组件
                .channel(AppInfoHelper.getChannel()) // 设置渠道
                .dynamicParams(new IDynamicParams() {
                    @Override
                    public Map<String, String> getCommonParams() {
                        HashMap<String, String> map = new HashMap<>();
                        NetUtil.putCommonParams(map, false);
                        return map;
                    }

                    @Override
                    public long getUid() {
                        try {
                            return Long.valueOf(AppLog.getUserId());
                        } catch (Exception e) {
                            return 0;
                        }
                    }

                    @Override
                    public String getSessionId() {
                        return null;
                    }
                });
        // 第二步，开启监控
        Apm.getInstance().start(builder.build());
    }
}
