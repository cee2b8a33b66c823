/*
 * Bridges the Flutter "monitor" method channel to a MonitorProtocol that ProtocolProvider returns
 * under "protocol_monitor". Each call first resolves the protocol. If none is registered, the
 * first such call tries, by reflection, to build and register a default factory, and answers
 * notImplemented if that still yields nothing. The call is then dispatched by method name. A
 * MonitorParam is built from the arguments, with JSON-text arguments parsed into JSONObjects and
 * malformed ones left out. Most methods reply null straight away. reportDartError and uploadAlog
 * reply later with a boolean, delivered on the main thread.
 */
package com.android.plugin.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.valneren.flutter.commonprotocol.ExecutionResult;
import com.valneren.flutter.em.ProtocolFactory;
import com.valneren.flutter.em.ProtocolProvider;
import com.valneren.flutter.monitorprotocol.MonitorParam;
import com.valneren.flutter.monitorprotocol.MonitorProtocol;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MonitorPlugin implements MethodChannel.MethodCallHandler {
    private static final String KEY_LOG_TYPE = "logType";
    private static final String KEY_EXTRA_LOG = "extraLog";
    private static final String KEY_SERVICE_NAME = "serviceName";
    private static final String KEY_STATUS = "status";
    private static final String KEY_EXTRA_VALUES = "extraValues";
    private static final String KEY_EXTRA_STATUS = "extraStatus";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_BEGIN_TIME = "beginTime";
    private static final String KEY_END_TIME = "endTime";
    private static final String KEY_SCENE = "scene";
    private static final String KEY_METRIC_SWITCH_NAME = "metricSwitchName";
    private static final String KEY_EXT_VALUE = "extValue";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_METRIC = "metric";
    private static final String KEY_DART_ERROR_DETAILS = "dartErrorDetails";

    /**
     * Set before the fallback is tried, so the reflection runs at most once per plugin instance
     * even if it fails. After a failure, every call without a protocol ends in notImplemented.
     */
    private volatile boolean mResolveDefault = false;


    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "monitor");
        channel.setMethodCallHandler(new MonitorPlugin(registrar.context()));
    }

    private Context mApplicationContext;

    public MonitorPlugin(Context context) {
        // Only the application context is kept, so the plugin does not hold an activity. It is
        // passed to the default factory's constructor.
        mApplicationContext = context.getApplicationContext();
    }

    /**
     * Used to post asynchronous replies back to the main thread, because Flutter's Result must be
     * answered there.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Looked up on every call, so a protocol registered after this plugin is still picked up.
        MonitorProtocol monitor = (MonitorProtocol) ProtocolProvider.getInstance().getProtocol("protocol_monitor");
        if (monitor == null) {
            // 初始化失败的话降级为defaultMonitor
            if (!mResolveDefault) {
                // Double-checked: the volatile flag is read without the lock, then read again
                // inside it, so two concurrent first calls cannot both run the reflection.
                synchronized (this) {
                    if (!mResolveDefault) {
                        mResolveDefault = true;
                        try {
                            // The default factory needs a public constructor that takes a Context.
                            // A missing class, constructor or cast failure is caught and printed,
                            // which leaves monitor null.
                            Class<?> defaultMonitor = Class.forName("com.valneren.flutter.defaultmonitor.DefaultMonitorFactory");
                            Constructor<?> constructor = defaultMonitor.getConstructor(Context.class);
                            ProtocolFactory factory = (ProtocolFactory) constructor.newInstance(mApplicationContext);
                            ProtocolProvider.getInstance().registerProtocolFactory("protocol_monitor", factory);
                            monitor = (MonitorProtocol) ProtocolProvider.getInstance().getProtocol("protocol_monitor");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (monitor == null) {
                Log.e("flutter", "MonitorProtocol is null");
                // With no protocol, every method name gets notImplemented, whether or not it is
                // known.
                result.notImplemented();
                return;
            }
        }
        if (call.method.equals("monitorCommonLog")) {
            String logType = call.argument(KEY_LOG_TYPE);
            String extraLog = call.argument(KEY_EXTRA_LOG);
            MonitorParam.Builder monitorParam = MonitorParam.newMonitorParam();
            // A null or empty extraLog is skipped. Malformed JSON is swallowed and the log is
            // still sent without it. For example, "{\"a\":1}" becomes ext {"a":1}, and "abc" is
            // dropped.
            if (!TextUtils.isEmpty(extraLog)) {
                try {
                    monitorParam.extJson(new JSONObject(extraLog));
                } catch (Exception e) {
                }
            }
            monitor.monitorCommonLog(monitorParam.logType(logType).build());
            result.success(null);
        } else if (call.method.equals("monitorStatusRate")) {
            String serviceName = call.argument(KEY_SERVICE_NAME);
            Integer status = call.argument(KEY_STATUS);
            String extraLog = call.argument(KEY_EXTRA_LOG);
            // A missing status is sent as 0.
            MonitorParam.Builder monitorParam = MonitorParam.newMonitorParam().serviceName(serviceName).status(status != null ? status : 0);
            if (!TextUtils.isEmpty(extraLog)) {
                try {
                    monitorParam.extJson(new JSONObject(extraLog));
                } catch (Exception e) {
                }
            }
            monitor.monitorStatusRate(monitorParam.build());
            result.success(null);
        } else if (call.method.equals("monitorDuration")) {
            String serviceName = call.argument(KEY_SERVICE_NAME);
            String duration = call.argument(KEY_DURATION);
            String extraLog = call.argument(KEY_EXTRA_LOG);
            MonitorParam.Builder monitorParam = MonitorParam.newMonitorParam().serviceName(serviceName);
            // duration arrives as JSON text, not as a number, and is parsed the same way as the
            // log extras.
            if (!TextUtils.isEmpty(duration)) {
                try {
                    monitorParam.duration(new JSONObject(duration));
                } catch (Exception e) {
                }
            }
            if (!TextUtils.isEmpty(extraLog)) {
                try {
                    // Here extraLog fills the extraLog field, while monitorCommonLog and
                    // monitorStatusRate put the same argument into extJson.
                    monitorParam.extraLog(new JSONObject(extraLog));
                } catch (Exception e) {
                }
            }
            monitor.monitorDuration(monitorParam.build());
            result.success(null);
        } else if (call.method.equals("monitorStatusAndDuration")) {
            String serviceName = call.argument(KEY_SERVICE_NAME);
            Integer status = call.argument(KEY_STATUS);
            String duration = call.argument(KEY_DURATION);
            String extraLog = call.argument(KEY_EXTRA_LOG);
            MonitorParam.Builder monitorParam = MonitorParam.newMonitorParam().serviceName(serviceName).status(status != null ? status : 0);
            if (!TextUtils.isEmpty(duration)) {
                try {
                    monitorParam.duration(new JSONObject(duration));
                } catch (Exception e) {
                }
            }
            if (!TextUtils.isEmpty(extraLog)) {
                try {
                    monitorParam.extraLog(new JSONObject(extraLog));
                } catch (Exception e) {
                }
            }
            monitor.monitorStatusAndDuration(monitorParam.build());
            result.success(null);
        } else if (call.method.equals("monitorPerformance")) {
            String serviceName = call.argument(KEY_SERVICE_NAME);
            String extraValues = call.argument(KEY_EXTRA_VALUES);
            String extraStatus = call.argument(KEY_EXTRA_STATUS);
            String extValue = call.argument(KEY_EXT_VALUE);
            String metricSwitchName = call.argument(KEY_METRIC_SWITCH_NAME);
            MonitorParam.Builder monitorParam = MonitorParam.newMonitorParam().serviceName(serviceName).metricSwitchName(metricSwitchName);
            if (!TextUtils.isEmpty(extraValues)) {
                try {
                    monitorParam.extraValue(new JSONObject(extraValues));
                } catch (Exception e) {
                }
            }
            if (!TextUtils.isEmpty(extraStatus)) {
                try {
                    monitorParam.extraStatus(new JSONObject(extraStatus));
                } catch (Exception e) {
                }
            }
            if (!TextUtils.isEmpty(extValue)) {
                try {
                    // The extValue argument fills the extraLog field, not a separate one.
                    monitorParam.extraLog(new JSONObject(extValue));
                } catch (Exception e) {
                }
            }
            monitor.monitorPerformance(monitorParam.build());
            result.success(null);
        } else if (call.method.equals("reportDartError")) {
            Map<String, Object> dartErrorDetails = new HashMap<>();
            String errorString = call.argument("errorString");
            // An empty or missing errorString gets a success reply holding a map with code -1, not
            // the boolean the normal path returns, and nothing is reported.
            if (TextUtils.isEmpty(errorString)) {
                Map<Object, Object> errMap = new HashMap<>();
                errMap.put("code", -1);
                errMap.put("errMsg", "errorString is empty");
                result.success(errMap);
                return;
            }
            dartErrorDetails.put("errorString", errorString);
            // customData and customLongData are passed through as received and may be null.
            dartErrorDetails.put("customData", call.argument("customData"));
            dartErrorDetails.put("customLongData", call.argument("customLongData"));
            monitor.reportDartError(MonitorParam.newMonitorParam().dartErrorDetails(dartErrorDetails).result(new ExecutionResult() {
                @Override
                public void onResult(final Map res) {
                    // The protocol may call back on any thread, so the reply is moved to the main
                    // looper when needed. The map must hold an Integer under "code": {"code":0}
                    // answers true, and any other value answers false.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                int code = (int) res.get("code");
                                result.success(code == 0);
                            }
                        });
                    } else {
                        int code = (int) res.get("code");
                        result.success(code == 0);
                    }
                }
            }).build());
        } else if ("monitorEvent".equals(call.method)) {
            String serviceName = call.argument("serviceName");
            String category = call.argument("category");
            String metric = call.argument("metric");
            String extraLog = call.argument("extraLog");
            MonitorParam.Builder monitorParam = MonitorParam.newMonitorParam().serviceName(serviceName);
            if (!TextUtils.isEmpty(category)) {
                try {
                    monitorParam.category(new JSONObject(category));
                } catch (Exception e) {
                }
            }
            if (!TextUtils.isEmpty(metric)) {
                try {
                    monitorParam.metric(new JSONObject(metric));
                } catch (Exception e) {
                }
            }
            if (!TextUtils.isEmpty(extraLog)) {
                try {
                    monitorParam.extraLog(new JSONObject(extraLog));
                } catch (Exception e) {
                }
            }
            monitor.monitorEvent(monitorParam.build());
            result.success(null);
        } else if ("uploadAlog".equals(call.method)) {
            String scene = call.argument("scene");
            Number beginTime = call.argument("beginTime");
            Number endTime = call.argument("endTime");
            // A missing begin or end time is sent as 0. Any Number from Dart, int or long, is
            // widened with longValue.
            monitor.uploadAlog(MonitorParam.newMonitorParam().beginTime(beginTime != null ? beginTime.longValue() : 0).endTime(endTime != null ? endTime.longValue() : 0).scene(scene).result(new ExecutionResult() {
                @Override
                public void onResult(final Map res) {
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                int code = (int) res.get("code");
                                result.success(code == 0);
                            }
                        });
                    } else {
                        int code = (int) res.get("code");
                        result.success(code == 0);
                    }
                }
            }).build());
        } else {
            // Method names that match none of the branches above are logged and answered with
            // notImplemented.
            Log.e("flutter", "MonitorPlugin can not find method");
            result.notImplemented();
        }
    }
}
