/*
 * Routes the share SDK's three kinds of reports to the host app's tooling. Analytics events go to
 * the app-log V3 call unchanged. Monitor events are unpacked field by field into the APM agent.
 * Log lines go to TLog at the level the SDK passes.
 */
package com.android.et.english.plugins.share.config;

import com.bytedance.apm.ApmAgent;
import com.bytedance.article.common.monitor.TLog;
import com.bytedance.ug.sdk.share.api.depend.IShareEventConfig;
import com.bytedance.ug.sdk.share.api.entity.ShareMonitorEvent;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONObject;

public class ShareEventConfigImpl implements IShareEventConfig {
    @Override
    public void onAppLogEvent(String eventName, JSONObject logData) {
        AppLogNewUtils.onEventV3(eventName, logData);
    }

    @Override
    public void onMonitorEvent(ShareMonitorEvent monitorEvent) {
        // A null monitor event is dropped without any report.
        if (monitorEvent != null) {
            ApmAgent.monitorStatusAndEvent(monitorEvent.getServiceName(), monitorEvent.getStatus(),
                    monitorEvent.getCategory(), monitorEvent.getMetric(), monitorEvent.getLogExtra());
        }
    }

    @Override
    public void onALogEvent(int level, String tag, String msg) {
        // Levels 2 to 6 match android.util.Log's VERBOSE through ERROR, so each maps to the same
        // TLog level; any other level, such as 7 (ASSERT), logs nothing.
        switch (level) {
            case 2:
                TLog.v(tag, msg);
                break;
            case 3:
                TLog.d(tag, msg);
                break;
            case 4:
                TLog.i(tag, msg);
                break;
            case 5:
                TLog.w(tag, msg);
                break;
            case 6:
                TLog.e(tag, msg);
                break;
        }
    }
}
